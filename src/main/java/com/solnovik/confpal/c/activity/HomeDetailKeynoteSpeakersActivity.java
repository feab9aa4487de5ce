/*
 * Shows a table of speakers, one row per attendee with photo, full name, titles and bio, and
 * tapping a row opens AttendeeDetailActivity for that attendee. onCreate takes the list from
 * Configuration: badged attendees for the intent's "content" and the current user's id when that
 * extra is non-empty, otherwise the keynote speakers. It then checks whether every speaker's photo
 * file already exists in the image directory. If any is missing, a loading dialog is shown and
 * LoadingShowTask fetches the photos off the main thread before building the rows; otherwise the
 * rows are built at once. The keynoteSpeakers field is shared by onCreate, the task and
 * generateView, so it must be set before either of them builds the view.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class HomeDetailKeynoteSpeakersActivity extends BaseActivity {

    static final public String LOG_PREFIX_CONFPAL = HomeDetailKeynoteSpeakersActivity.class.getSimpleName();

    private List<Attendee> keynoteSpeakers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.home_keynote_speakers, R.string.title_home_keynote_speakers);

        // Stays false for an empty list, so an empty list goes straight to generateView, which
        // then adds no rows.
        boolean loading = false;

        String title = null;
        String content = null;
        // With no intent, title and content both stay null, so the title is left unchanged and the
        // keynote speaker list is used.
        if (thisIntent != null) {
            title = thisIntent.getStringExtra("title");
            content = thisIntent.getStringExtra("content");
        }

        if (StringUtil.isNotEmpty(title)) {
            titleView.setText(title);
        }
        if (StringUtil.isNotEmpty(content)) {
            keynoteSpeakers = Configuration.loadBadgedAttendees(content, user.getId());
        }
        else {
            keynoteSpeakers = Configuration.loadKeynoteSpeakers();
        }

        if (keynoteSpeakers.size() > 0) {
            // Builds one photo name per speaker at the same index; for example, three speakers
            // give three names, and one missing file is enough to set loading to true.
            String[] fileNames = new String[keynoteSpeakers.size()];
            for (int j = 0; j < keynoteSpeakers.size(); j++) {
                Attendee attendee = keynoteSpeakers.get(j);
                fileNames[j] = attendee.getPhoto();
            }
            if (DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, fileNames)) {
                loading = false;
            }
            else {
                loading = true;
            }
        }

        // loadingDialog is the BaseActivity field; LoadingShowTask dismisses it in onPostExecute
        // before building the rows.
        if (loading) {
            loadingDialog = getNewLoadingDialog();
            loadingDialog.show();
            new LoadingShowTask().execute("");
        }
        else {
            generateView();
        }
    }

    /**
     * Adds one table row per speaker, in list order, to the homeKeynoteSpeakersView table; it runs
     * on the main thread, from either onCreate or onPostExecute.
     */
    private void generateView() {
        TableLayout table = (TableLayout) findViewById(R.id.homeKeynoteSpeakersView);

        int length = keynoteSpeakers.size();
        for (int j = 0; j < length; j++) {
            final Attendee keynoteSpeaker = keynoteSpeakers.get(j);

            TableRow row = new TableRow(this);
            // A weight of 1.0 with MATCH_PARENT makes the inflated line fill the row's width.
            TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            // The line is inflated with no parent, so its layout params are set explicitly on the
            // next lines.
            View v = LayoutInflater.from(this).inflate(R.layout.home_keynote_speakers_line, null);
            LinearLayout ll = (LinearLayout) v;
            ll.setLayoutParams(fullWidth);

            ImageView iv = (ImageView) v.findViewById(R.id.homeKeynoteSpeakersIV);

            // The speaker and the target ImageView go to BaseActivity.SetUserPhotoBitmap as one
            // Object array, so each row's photo is set asynchronously.
            Object[] localParams = { keynoteSpeaker, iv };
            new BaseActivity.SetUserPhotoBitmap().execute(localParams);

            String txt = keynoteSpeaker.getFirstName() + " " + keynoteSpeaker.getLastName();
            TextView tv = (TextView) v.findViewById(R.id.homeKeynoteSpeakersTV);
            tv.setText(txt);

            TextView tv2 = (TextView) v.findViewById(R.id.homeKeynoteSpeakersTV2);
            String txt2 = getUserTitles(keynoteSpeaker);
            tv2.setText(txt2);

            TextView tv3 = (TextView) v.findViewById(R.id.homeKeynoteSpeakersTV3);

            // A bio that StringUtil.isHtml accepts is trimmed with myTrim and rendered through
            // Html.fromHtml; any other bio is shown as plain text.
            if (StringUtil.isHtml(keynoteSpeaker.getBio())) {
                tv3.setText(Html.fromHtml(StringUtil.myTrim(keynoteSpeaker.getBio())));
            } else {
                tv3.setText(keynoteSpeaker.getBio());
            }


            // keynoteSpeaker is final and declared per iteration, so each row's listener sends its
            // own attendee under the "attendee" extra.
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("attendee", keynoteSpeaker);
                    intent.setClass(HomeDetailKeynoteSpeakersActivity.this, AttendeeDetailActivity.class);
                    startActivity(intent);
                }
            });
            row.addView(v);
            table.addView(row);

        }// for
    }

    /**
     * Runs the photo requests in the background, then builds the view on the main thread once they
     * finish.
     */
    private class LoadingShowTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // A photo that fails is skipped and the rest are still fetched; onPostExecute builds
            // the view either way.
            try {
                // A null or empty list skips all requests, and the task still returns null so that
                // onPostExecute runs.
                if (HomeDetailKeynoteSpeakersActivity.this.keynoteSpeakers != null && HomeDetailKeynoteSpeakersActivity.this.keynoteSpeakers.size() > 0) {
                    for (Attendee attendee : HomeDetailKeynoteSpeakersActivity.this.keynoteSpeakers) {
                        try {
                            // Any return value is ignored here; the call is made only so the photo
                            // is in place before generateView runs.
                            DataLoader.sgetImagePathPeople(attendee);
                        } catch (Exception e) {
                        }
                    }
                }// if
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String noUsed) {
            // The dialog is dismissed first, then the rows are built, with or without the photos.
            loadingDialog.dismiss();
            generateView();
        }
    }

}
