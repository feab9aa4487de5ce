/*
 * Lists exhibitors as logos, two per table row, and a tap on a logo, or on the name shown in its
 * place, opens ExhibitorDetailActivity for that exhibitor. onCreate reads the title and "tocType"
 * from the intent, shows a loading dialog and starts LoadingShowTask. The task walks every sponsor
 * level and requests each exhibitor's logo and membership-level logo in the background, and
 * onPostExecute then builds the table and dismisses the dialog. When tocType equals
 * TOC_TYPE_VENDORS, a single section is built from the category named in the "content" extra.
 * Otherwise each sponsor level gets a gray header row, followed by that level's exhibitors.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.SponsorLevel;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class HomeDetailSponsorsActivity extends BaseActivity {
    static final public String LOG_PREFIX_CONFPAL = HomeDetailSponsorsActivity.class.getSimpleName();
    /**
     * Maximum width passed to setImageBitmapFromSDCard when each logo is decoded.
     */
    private static final int iconMaxWidth = 192;

    /**
     * Read once in onCreate, with -1 when the extra is absent, and used by generateView to choose
     * between the category layout and the sponsor-level layout.
     */
    private int tocType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.home_sponsors, R.string.title_home_sponsors);
        String title = thisIntent.getStringExtra("title");
        tocType = thisIntent.getIntExtra("tocType", -1);

        if(StringUtil.isNotEmpty(title)) {
            titleView.setText(title);
        }

        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();
        // The argument 1 travels through doInBackground as its result; onPostExecute does not use
        // it.
        new LoadingShowTask().execute(1);
    }
    private void generateView() {
        TableLayout table = (TableLayout) findViewById(R.id.homeSponsorsView);

	    // Passing a null level makes generateOneSection read the category name from the intent
	    // instead.
	    if(tocType == Constants.TOC_TYPE_VENDORS) {
            generateOneSection(table, null);
        }
        else {

            // Each level gets a header row with two leading spaces and a dark gray background,
            // placed directly above that level's exhibitor rows.
            List<SponsorLevel> sponsorLevels = Configuration.loadSponsorLevels();

            for(int i=0; i<sponsorLevels.size(); i++) {
                SponsorLevel sponsorLevel = sponsorLevels.get(i);

                TableRow row2 = new TableRow(this);
                TextView tv = new TextView(this);
                tv.setTextColor(Color.BLACK);

                tv.setText("  " + sponsorLevel.getName());
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                row2.addView(tv);
                table.addView(row2);

                generateOneSection(table, sponsorLevel);
            }
        }
    }

    /**
     * Loads the exhibitors for one level, or for the intent's category when sponsorLevel is null,
     * and appends rows that each hold a left slot and a right slot.
     */
    private void generateOneSection(TableLayout table, SponsorLevel sponsorLevel) {

        List<Exhibitor> exhibitors;

        if(sponsorLevel == null) { // by category name from the intent
            String categoryName = thisIntent.getStringExtra("content");
            exhibitors = Configuration.loadSponsorsForCategory(categoryName);
        }
        else { // by sponsor level
            exhibitors = Configuration.loadSponsorsForLevelId(sponsorLevel.getId());
        }

        // This is the row count rounded up: 5 exhibitors give 5/2 + 5%2 = 2 + 1 = 3 rows, and the
        // last row has only its left slot filled. An empty list gives 0 rows.
        int length = exhibitors.size()/2 + exhibitors.size() % 2;
        for (int j = 0; j < length; j++) {

            // Row j takes index j*2 for its left slot and j*2+1 for its right slot.
            Exhibitor exhibitor1 = exhibitors.get(j*2);
            TableRow row = new TableRow(this);

            View v = LayoutInflater.from(this).inflate(R.layout.home_sponsors_images_line, null);
            ImageView iv = (ImageView) v.findViewById(R.id.homeSponsorsImageView1);
            String filePath = null;
            Bitmap bitmap = null;
            // Any exception while resolving the path or decoding the image leaves bitmap null,
            // which selects the text fallback below.
            try {
                filePath = DataLoader.sgetImagePathVendor(exhibitor1.getLogo());
                bitmap = setImageBitmapFromSDCard(iv, filePath, iconMaxWidth);
            } catch (Exception ee) {
            }

            // A missing or zero-height bitmap hides the image and shows the exhibitor's name in
            // its place, and the click listener is then attached to the text.
            if(bitmap == null || bitmap.getHeight() <= 0) {
                iv.setVisibility(View.GONE);
                TextView tv = (TextView)v.findViewById(R.id.homeSponsorsTv1);
                tv.setText(exhibitor1.getName());
                tv.setVisibility(View.VISIBLE);

                tv.setOnClickListener(getExhibitorClick(exhibitor1));
            }
            else {
                iv.setOnClickListener(getExhibitorClick(exhibitor1));
                // The content description uses getDisplayName, while the text fallback uses
                // getName.
                iv.setContentDescription(exhibitor1.getDisplayName());
            }
            // Only filled when an exhibitor exists at that index; with 5 exhibitors, row j=2 tests
            // 5 < 5, so the right slot keeps the state it has in the layout.
            if(((j*2)+1) < exhibitors.size()) {
                Exhibitor exhibitor2 = exhibitors.get(j*2+1);

                // iv, filePath and bitmap are reset so the left slot's result cannot leak into the
                // right slot's null check.
                iv = (ImageView) v.findViewById(R.id.homeSponsorsImageView2);
                filePath = null;
                bitmap = null;
                try {
                    filePath = DataLoader.sgetImagePathVendor(exhibitor2.getLogo());
                    bitmap = setImageBitmapFromSDCard(iv, filePath, iconMaxWidth);
                } catch (Exception ee) {
                }

                if(bitmap == null || bitmap.getHeight() <= 0) {
                    iv.setVisibility(View.GONE);
                    TextView tv = (TextView) v.findViewById(R.id.homeSponsorsTv2);
                    tv.setText(exhibitor2.getName());
                    tv.setVisibility(View.VISIBLE);

                    tv.setOnClickListener(getExhibitorClick(exhibitor2));

                }
                else {
                    iv.setOnClickListener(getExhibitorClick(exhibitor2));
                    iv.setContentDescription(exhibitor2.getDisplayName());
                }
            }

            row.addView(v);
            table.addView(row);

        }//for

    }

    /**
     * Each call returns a new listener bound to its exhibitor, which it sends under the
     * "exhibitor" extra.
     */
    private View.OnClickListener getExhibitorClick(final Exhibitor exhibitor) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("exhibitor", exhibitor);
                intent.setClass(HomeDetailSponsorsActivity.this, ExhibitorDetailActivity.class);
                startActivity(intent);
            }
        };
    }
    private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            // Walks every sponsor level's exhibitors whatever the value of tocType, and each
            // failed request is caught, so the remaining logos are still requested.
            List<SponsorLevel> sponsorLevels = Configuration.loadSponsorLevels();

            for(int i=0;i<sponsorLevels.size();i++) {
                SponsorLevel sponsorLevel = sponsorLevels.get(i);
                List<Exhibitor> exhibitors = Configuration.loadSponsorsForLevelId(sponsorLevel.getId());

                for(int j=0;j<exhibitors.size();j++) {
                    Exhibitor exhibitor = exhibitors.get(j);
                    try {
                        // Two requests are made per exhibitor, one for the logo and one for the
                        // membership-level logo, and their return values are discarded.
                        DataLoader.sgetImagePathVendor(exhibitor.getLogo());
                    }
                    catch(Exception ee) {}
                    try {
                        DataLoader.sgetImagePathVendor(exhibitor.getMembershipLevelLogo());
                    }
                    catch(Exception ee) {}
                }
            }
            return integers[0];
        }
        @Override
        protected void onPostExecute(Integer res) {
            // Runs on the main thread; the table is built first, then the dialog is dismissed.
            generateView();
            loadingDialog.dismiss();
        }

    }

}
