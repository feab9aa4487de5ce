/*
 * Shows the detail screen for one exhibitor that arrives as a serialized intent extra. onCreate
 * reloads the exhibitor by id. If either logo file is missing, it hides the content and runs
 * LoadingShowTask; otherwise it calls generateView directly. generateView fills the text, icon
 * row, description and product list, and rebuilds groupsAction, the list shown in the header
 * action window. Icon taps and action-window taps (actionItemClick) lead to the same *Click
 * methods. The favorite state is bit 1 of the exhibitor's interests and is saved locally, then
 * synced in the background. The Twitter text is fetched through AsyncRunner, which calls back into
 * two public methods found by reflection.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Uses fields inherited from BaseActivity: thisIntent, titleView, user, conference, loadingDialog,
 * groupsAction, favoriteActionItem and noteActionItem. A user id of 0 or less is treated as not
 * logged in throughout.
 */
public class ExhibitorDetailActivity extends BaseActivity {
    /**
     * Log tag used by twitterClick and loadTwitterMsgFailed.
     */
    public static final String LOG_PREFIX_CONFPAL = "ExhibitorDetailActivity";

    /**
     * Starts as the intent copy and is then replaced by the reloaded instance, which every later
     * method reads. If the extra is absent it stays null, and onCreate builds nothing beyond the
     * default title.
     */
    private Exhibitor exhibitor = null;

    /**
     * Kept as a field so favoriteClick can swap the star image after the view is built.
     */
    private ImageView ivFavorite = null;
    /**
     * Handed to onActivityResultForNote when NoteActivity returns.
     */
    private ImageView ivNote = null;

    /**
     * Only read by qrcodeClick, which sends it as the "icon" extra.
     */
    private Bitmap mybitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.exhibitor_detail, -1);
        // The extra key "exhibitor" matches what favoriteClick and meetingClick put on their login
        // intents.
        exhibitor = (Exhibitor)thisIntent.getSerializableExtra("exhibitor");

        titleView.setText(I18nUtil.getStr(this, R.string.txt_Exibitor));

        if (exhibitor != null) {
            titleView.setText(exhibitor.getName());
            // Reloads using both the exhibitor id and the current user id, so per-user fields such
            // as interests come from storage rather than from the intent copy.
            exhibitor = Configuration.loadExhibitorById(exhibitor.getId(), user.getId());

            // Both image names are checked together. If either file is missing from the image
            // directory, the scroll view is hidden and a loading dialog is shown. LoadingShowTask
            // then fetches the images, and its onPostExecute calls generateView, which makes the
            // scroll view visible again at its end.
            if (!DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT,
                                                    exhibitor.getLogo(),
                                                    exhibitor.getMembershipLevelLogo())) {
                findViewById(R.id.exhibitorDetailSV).setVisibility(View.GONE);
                loadingDialog = getNewLoadingDialog();
                loadingDialog.show();
                new LoadingShowTask().execute(1);
            } else {
                String logo = exhibitor.getLogo();
                // The logo name may be the literal text "null" as well as a real null, and both
                // hide the logo view. generateView can still hide it later if the bitmap fails to
                // load.
                if (logo == null || logo.equals("null")) {
                    findViewById(R.id.exhibitorDetailIV).setVisibility(View.GONE);
                }
                generateView();
            }

            // AnalyticsLog
            Configuration.logAction("exhibitor view",
                                            "" + exhibitor.getId(),
                                            exhibitor.getName(),
                                            getDeviceInfo());

            // The header button opens the action window, whose entries are the groupsAction items
            // built in generateView. A selection there comes back through actionItemClick.
            enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_actions, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWindowAction(v);
                }
            });
        }
    }

    /**
     * Runs on the UI thread, either directly from onCreate or from LoadingShowTask.onPostExecute.
     * It reads images from disk, queries Configuration for notes, users, locations, surveys and
     * products, then wires one listener per visible icon. Each icon is added to groupsAction under
     * the same condition that keeps it visible, except Twitter, which is only skipped when sharing
     * is disabled.
     */
    private void generateView() {
        if (exhibitor != null) {
            ImageView ivPhoto = (ImageView)findViewById(R.id.exhibitorDetailIV);
            String filePath;
            try {
                // sgetImagePathVendor maps the logo name to a file path. The image view is hidden
                // both when no bitmap is returned and when either call throws.
                filePath = DataLoader.sgetImagePathVendor(exhibitor.getLogo());
                if (setImageBitmapFromSDCard(ivPhoto, filePath) == null) {
                    ivPhoto.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ivPhoto.setVisibility(View.GONE);
            }

            TextView name = (TextView)findViewById(R.id.exhibitorDetailNameTV);
            name.setText(StringUtil.myTrim(exhibitor.getName()));

            TextView sponsorLevel = (TextView)findViewById(R.id.exhibitorDetailSponsorLevelTV);
            sponsorLevel.setText(StringUtil.myTrim(exhibitor.getSponsorLevelName()));

            TextView booth = (TextView)findViewById(R.id.exhibitorDetailBoothTV);
            // An empty booth number is collapsed to a height of 1 and made INVISIBLE rather than
            // GONE, so it still keeps a one-pixel slot in the layout.
            if (StringUtil.isEmpty(exhibitor.getBoothNum())) {
                booth.setHeight(1);
                booth.setVisibility(View.INVISIBLE);
            } else {
                // The localized label and the number are joined with no separator added here.
                booth.setText(I18nUtil.getStr(this, R.string.txt_Booth) + exhibitor.getBoothNum());
            }

            TextView address = (TextView)findViewById(R.id.exhibitorDetailAddressTV);
            String url = StringUtil.myTrim(exhibitor.getUrl());
            if (StringUtil.isNotEmpty(url)) {
                String s;
                if (StringUtil.isAUrl(url))
                    s = url;
                else
                    s = "http://" + url;
                url = "<a href=\"" + s + "\">" + url + "</a>";

                // Address, phone and link are each on their own line, joined with <br /> and
                // parsed as HTML. LinkMovementMethod is what makes the anchor tappable.
                String addr = String.format("%s<br />%s<br />%s", StringUtil.myTrim(exhibitor.getAddress()), StringUtil.myTrim(exhibitor.getPhone()), url);
                address.setText(Html.fromHtml(addr));
                address.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                address.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                // Without a URL, only the address and phone lines are built, each followed by a
                // break.
                String addr = String.format("%s<br />%s<br />", StringUtil.myTrim(exhibitor.getAddress()), StringUtil.myTrim(exhibitor.getPhone()));
                address.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                address.setText(Html.fromHtml(addr));
            }

            // Unlike the main logo, a missing membership logo leaves this view visible. Any
            // failure is swallowed.
            ImageView ivMember = (ImageView)findViewById(R.id.exhibitorDetailATAIV);
            try {
                filePath = DataLoader.sgetImagePathVendor(exhibitor.getMembershipLevelLogo());
                setImageBitmapFromSDCard(ivMember, filePath);
            } catch (Exception ex) {
            }
            
            // action view //
            groupsAction.clear();

            favoriteActionItem = getActionItem(Constants.ACTION_FAVORITE);
            groupsAction.add(favoriteActionItem);

            ivFavorite = (ImageView)findViewById(R.id.exhibitorDetailIconFavorite);
            // Bit 1 of interests is the favorite flag. For example, interests 3 shows the filled
            // star and interests 2 shows the plus star. Action item icons are stored as the
            // drawable resource id turned into a string.
            if ((exhibitor.getInterests() & 1) > 0) {
                ivFavorite.setImageResource(R.drawable.star_cut);
                ivFavorite.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_YES));

                favoriteActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_YES));
                favoriteActionItem.setIcon(R.drawable.star_cut + "");
            } else {
                favoriteActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_NO));
                ivFavorite.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_NO));

                favoriteActionItem.setIcon(R.drawable.star_plus + "");
            }
            ivFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    favoriteClick();
                }

            });
            
            // Favorite and note items are always added; the remaining items depend on the data
            // checks below.
            noteActionItem = getActionItem(Constants.ACTION_NOTE);
            groupsAction.add(noteActionItem);

            ivNote = (ImageView)findViewById(R.id.exhibitorDetailIconNote);
            // Object type 3 is the note type used for exhibitors. The same value appears in
            // noteClick, actionItemClick and onActivityResult. The filled note icon needs a note
            // that exists and has a non-empty body.
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), 3, user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                ivNote.setImageResource(R.drawable.note);
                noteActionItem.setIcon(R.drawable.note + "");
            } else {
                noteActionItem.setIcon(R.drawable.note_blank + "");
            }
            ivNote.setContentDescription(I18nUtil.getStr(this, R.string.txt_WriteNotes));
            ivNote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    noteClick();
                }

            });

            // Looked up once and shared by the mail, contact and meeting icons. Each is shown only
            // when the contact id is positive and the user is found; otherwise each is hidden with
            // GONE.
            User contactUser = Configuration.findUserById(exhibitor.getContactUserId());
            ImageView ivMail = (ImageView)findViewById(R.id.exhibitorDetailIconMail);
            if (exhibitor.getContactUserId() > 0 && contactUser != null) {
                groupsAction.add(getActionItem(Constants.ACTION_EMAIL));
                ivMail.setContentDescription(I18nUtil.getStr(this, R.string.txt_SendEmail));
                ivMail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mailClick();
                    }

                });
            } else {
                ivMail.setVisibility(View.GONE);
            }

            ImageView ivContact = (ImageView)findViewById(R.id.exhibitorDetailIconContact);
            if (exhibitor.getContactUserId() > 0 && contactUser != null) {
                ivContact.setContentDescription(I18nUtil.getStr(this, R.string.txt_SendConnectionRequest));

                groupsAction.add(getActionItem(Constants.ACTION_CONTACT));
                ivContact.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactClick();
                    }

                });
            } else {
                ivContact.setVisibility(View.GONE);
            }

            Location location = Configuration.findLocationById(exhibitor.getLocationId());
            ImageView ivMap = (ImageView)findViewById(R.id.exhibitorDetailIconMap);
            // Hidden by default and shown only when the location record exists, so with no
            // location there is neither a map nor a navigation action.
            ivMap.setVisibility(View.GONE);
            if (location != null) {
                ivMap.setVisibility(View.VISIBLE);

                // next match item, either map or navigation
                String locationAddress = Configuration.findMapAddressByLocationId(exhibitor.getLocationId());
                // A usable map address selects the navigation item; a null, empty or "null" text
                // address selects the map item. Both call mapClick, which makes the same address
                // check again.
                if ( locationAddress == null
                        || locationAddress.length() <= 0
                        || locationAddress.equalsIgnoreCase("null")) {
                    groupsAction.add(getActionItem(Constants.ACTION_MAP));
                    ivMap.setContentDescription(I18nUtil.getStr(this, R.string.txt_Map));
                } else {
                    groupsAction.add(getActionItem(Constants.ACTION_NAVIGATION));
                    ivMap.setContentDescription(I18nUtil.getStr(this, R.string.txt_Navigation));
                }

                ivMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mapClick();
                    }

                });
            }

            ImageView ivSurvey = (ImageView)findViewById(R.id.exhibitorDetailIconSurvey);
            // A positive id means a survey exists for this exhibitor. It is captured as final for
            // the listener, while actionItemClick looks the id up again.
            final int exhibitSurveyId = Configuration.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT, exhibitor.getId()));
            if (exhibitSurveyId > 0) {
                groupsAction.add(getActionItem(Constants.ACTION_SURVEY));
                
                ivSurvey.setContentDescription(I18nUtil.getStr(this, R.string.txt_Survey));
                ivSurvey.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        surveyClick(exhibitSurveyId);
                    }

                });
            } else {
                ivSurvey.setVisibility(View.GONE);
            }

            ImageView ivMeeting = (ImageView)findViewById(R.id.exhibitorDetailIconMeeting);
            if (exhibitor.getContactUserId() > 0 && contactUser != null) {
                groupsAction.add(getActionItem(Constants.ACTION_MEETING));
                ivMeeting.setContentDescription(I18nUtil.getStr(this, R.string.txt_MeetingRequest));
                ivMeeting.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        meetingClick();
                    }

                });
            } else {
                ivMeeting.setVisibility(View.GONE);
            }

            // When social sharing is disabled, neither the action item nor the icon listener is
            // set up.
            if(!Configuration.findBoolConfigByKey("disableSocialSharing")) {
                groupsAction.add(getActionItem(Constants.ACTION_SHARE_ON_TWITTER));
                ImageView ivTwitter = (ImageView)findViewById(R.id.exhibitorDetailIconTwitter);
                ivTwitter.setContentDescription(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
                ivTwitter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        twitterClick();
                    }

                });
            }

            // The description is rendered as HTML in a WebView through the inherited
            // loadWebViewContent.
            WebView webView = (WebView)findViewById(R.id.exhibitorDetailDescWV);
            loadWebViewContent(webView, exhibitor.getDescription());

            // load related products
            List<Product> products = Configuration.loadProductsForExhibitor(exhibitor.getId());
            if ((products != null) && (products.size() > 0)) {
                TableLayout table = (TableLayout)findViewById(R.id.exhibitorDetailTL);

                // populate product title
                TableRow rowProductTitle = new TableRow(this);
                TextView tv = new TextView(this);
                // Full width with weight 1.0 lets the header text span the row on a dark gray
                // background.
                TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                tv.setPadding(0, 10, 0, 10);
                fullWidth.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(fullWidth);
                tv.setTextColor(Color.BLACK);

                tv.setText(I18nUtil.getStr(this, R.string.txt_ProductsServices));
                tv.setTextSize(15);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                rowProductTitle.addView(tv);
                table.addView(rowProductTitle);

                for (int j = 0; j < products.size(); ++j) {
                    final Product product = products.get(j);
                    TableRow row = new TableRow(this);

                    LayoutInflater vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.product_line, null);

                    View insert_point = findViewById(R.id.exhibitorDetailTL);    
                    WebView webViewIn = (WebView) v.findViewById(R.id.productLineWV);
                    // The product name is bolded above its summary in the row's WebView.
                    loadWebViewContent(webViewIn, String.format("<b>%s</b><br />%s", product.getName(), product.getSummary()));
                    
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The product is passed serialized under "product" to
                            // ProductDetailActivity.
                            intent.putExtra("product", product);
                            intent.setClass(ExhibitorDetailActivity.this, ProductDetailActivity.class);
                            startActivity(intent);
                        }
                    });

                    ((ViewGroup)insert_point).addView(v);

                    table.addView(row);
                }
            }

            // Reveals the scroll view that onCreate hid while images were loading.
            findViewById(R.id.exhibitorDetailSV).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on with no check of the request code here. The passed values are
        // the label "Exhibitor", ivNote, the exhibitor id and type 3, matching what noteClick
        // sends to NoteActivity under RQ_NOTE_UPDATE.
        super.onActivityResultForNote(requestCode, resultCode, "Exhibitor", ivNote, exhibitor.getId(), 3);
    }

    /**
     * For a logged-in user this toggles bit 1 of interests, stores the change locally, updates the
     * star image and the action item, and then starts a server sync. For anyone else it opens
     * LoginActivity with redirect "exhibitorDetail" and the exhibitor.
     */
    private void favoriteClick() {
        if (user.getId() > 0) {
            if ((exhibitor.getInterests() & 1) > 0) {
                exhibitor.setInterests(exhibitor.getInterests() - 1);
                Configuration.removeFavoriteExhibitor(user.getId(), exhibitor.getId(), 1);
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_RemovedFromMyFavorite), Toast.LENGTH_LONG).show();
                ivFavorite.setImageResource(R.drawable.star_plus);

                favoriteActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_NO));
                favoriteActionItem.setIcon(R.drawable.star_plus + "");
            } else {
                // OR sets the bit without touching the others; for example, 2 becomes 3.
                exhibitor.setInterests(exhibitor.getInterests() | 1);
                Configuration.saveFavoriteExhibitor(user.getId(), exhibitor.getId(), exhibitor.getInterests());
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_AddedToMyFavorite), Toast.LENGTH_LONG).show();
                ivFavorite.setImageResource(R.drawable.star_cut);

                favoriteActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_YES));
                favoriteActionItem.setIcon(R.drawable.star_cut + "");
            }

            // next update to server //
            (new SynchFavoriteExhibitor()).execute();
        } else {
            // EVENTS: exhibitorDetail -> loginView
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("redirect", "exhibitorDetail");
            intent.putExtra("exhibitor", exhibitor);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs DataLoader.syncFavoriteExhibitor off the UI thread for the current user. The result is
     * ignored and there is no onPostExecute.
     */
    private class SynchFavoriteExhibitor extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... noUse) {
            DataLoader.syncFavoriteExhibitor(user.getId());
            return null;
        }

    }

    /**
     * Both branches send the same extras: object id, type 3, author id and exhibitor name as
     * title. Logged-in users reach NoteActivity for a result that onActivityResult handles. Others
     * go to LoginActivity with redirect "noteView".
     */
    private void noteClick() {
        if (user.getId() > 0) {
            Intent intent = new Intent();
            intent.putExtra("objectId", exhibitor.getId());
            intent.putExtra("type", 3);
            intent.putExtra("noteAuthorId", user.getId());
            intent.putExtra("title", exhibitor.getName());
            intent.setClass(this, NoteActivity.class);
            startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
        } else {
            // EVENTS: noteView -> loginView
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("redirect", "noteView");
            intent.putExtra("objectId", exhibitor.getId());
            intent.putExtra("type", 3);
            intent.putExtra("noteAuthorId", user.getId());
            intent.putExtra("title", exhibitor.getName());
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Moves the image fetch off the UI thread. The return value of sgetImagePathVendor is
     * discarded here because generateView calls it again to get the paths.
     */
    private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // load exhibitor images
            try {
                DataLoader.sgetImagePathVendor(exhibitor.getLogo());
                DataLoader.sgetImagePathVendor(exhibitor.getMembershipLevelLogo());
            } catch (Exception ex) {
            }

            // Returns the argument given to execute (1 from onCreate), which onPostExecute
            // ignores.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer noUse) {
            // Runs on the UI thread. The view is built before the dialog is dismissed, so the
            // content is filled in when the dialog goes away.
            generateView();
            loadingDialog.dismiss();
        }

    }

    /**
     * Builds a send intent typed text/html addressed to the contact user. The recipient is an
     * empty string when the user or their email is missing, and the subject is "Hello " followed
     * by the exhibitor name. It is shown through a chooser.
     */
    private void mailClick() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setType("text/html");
        User contactUser = Configuration.findUserById(exhibitor.getContactUserId());
        String email = "";
        if ((contactUser != null) && StringUtil.isNotEmpty(contactUser.getEmail())) {
            email = contactUser.getEmail();
        }

        i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                email
        });
        i.putExtra(Intent.EXTRA_SUBJECT, "Hello " + exhibitor.getName());

        startActivity(Intent.createChooser(i, I18nUtil.getStr(this, R.string.txt_SendEmail)));
    }

    /**
     * When the inherited getDirectContacted flag is set, a connection request with the localized
     * greeting is sent at once to the contact user id. Otherwise a logged-in user opens
     * BizCardActivity for the contact, and a guest goes to LoginActivity with redirect
     * "contactAction" and the same attendee extra.
     */
    private void contactClick() {
        if (getDirectContacted()) {
            sendDirectConnRequest(null, exhibitor.getContactUserId(), I18nUtil.getStr(this, R.string.txt_NiceMeetingYou));
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            User toUser = Configuration.findUserById(exhibitor.getContactUserId());
            if (user.getId() > 0) {
                intent.putExtra("attendee", toUser);
                intent.setClass(this, BizCardActivity.class);
            } else {
                // EVENTS: contactAction -> loginView
                intent.putExtra("redirect", "contactAction");
                intent.putExtra("attendee", toUser);
                intent.setClass(this, LoginActivity.class);
            }
            startActivity(intent);
        }
    }

    /**
     * First choice: when the location id is non-zero and has a usable map address, MapActivity
     * gets that address and the exhibitor name, and the method returns. Fallback: a found location
     * is sent as "location". If no location is found but the exhibitor has an address, that
     * address and the name are sent. If there is neither, "location" is sent as null.
     */
    private void mapClick() {
        Intent i = new Intent();

        if (exhibitor.getLocationId() != 0) {
            String mapAddress = Configuration.findMapAddressByLocationId(exhibitor.getLocationId());
            if (!(mapAddress == null || mapAddress.length() <= 0 || mapAddress.equalsIgnoreCase("null"))) {
                i.putExtra("address", mapAddress);
                i.putExtra("title", exhibitor.getName());
                i.setClass(this, MapActivity.class);
                startActivity(i);
                return;
            }
        }

        Location location = Configuration.findLocationById(exhibitor.getLocationId());
        // Traces: location found gives the location; location missing with address "Hall A" gives
        // the address; location missing with an empty address gives a null location.
        if (location != null || exhibitor.getAddress() == null || exhibitor.getAddress().length() <= 0) {
            i.putExtra("location", location);
        } else {
            i.putExtra("address", exhibitor.getAddress());
            i.putExtra("title", exhibitor.getName());
        }
        i.setClass(this, MapActivity.class);
        startActivity(i);
    }

    /**
     * Guests are sent to LoginActivity with redirect "redirectExhibitorMeeting"; logged-in users
     * open MyMeetingActivity. Both carry the exhibitor, and neither sets CLEAR_TOP.
     */
    private void meetingClick() {
        if (user.getId() <= 0) {
            // EVENTS: redirectExhibitorMeeting -> loginView
            Intent intent = new Intent();
            intent.putExtra("exhibitor", exhibitor);
            intent.putExtra("redirect", "redirectExhibitorMeeting");
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent i = new Intent();
            i.putExtra("exhibitor", exhibitor);
            i.setClass(this, MyMeetingActivity.class);
            startActivity(i);
        }
    }

    /**
     * When the "surveyRequireLogin" config is on and no user is logged in, a dialog explains this.
     * Its OK button opens LoginActivity with the survey id, object id, object type and title as
     * extras. Otherwise a scorecard is keyed by survey, user, object and type and opened in
     * SurveyPageActivity.
     */
    private void surveyClick(final int exhibitSurveyId) {
        if (Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0) {
            // EVENTS: redirectSurvey
            AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
            selectTip.setTitle(null);
            selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));

            selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("redirect", "redirectSurvey");
                    intent.putExtra("survey_id", exhibitSurveyId);
                    intent.putExtra("survey_obj_id", exhibitor.getId());
                    intent.putExtra("survey_obj_type", Constants.OBJ_TYPE_EXHIBIT);
                    intent.putExtra("no_title_prefix", false);
                    intent.putExtra("survey_title", exhibitor.getName());

                    intent.setClass(ExhibitorDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            });

            selectTip.show();
        } else {
            // Without the login requirement the user id may be 0 or less here; it is still used as
            // part of the scorecard key.
            Scorecard scorecard = new Scorecard();
            scorecard.setSurveyId(exhibitSurveyId);
            scorecard.setUserId(user.getId());
            scorecard.setObjectId(exhibitor.getId());
            scorecard.setObjectType(Constants.OBJ_TYPE_EXHIBIT);

            // A stored scorecard that matches the key replaces the new one. If none is found, the
            // fresh scorecard is sent.
            Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
            if (scorecardInDb != null) {
                scorecard = scorecardInDb;
            }

            Intent intent = new Intent();
            intent.putExtra("scorecard", scorecard);
            intent.putExtra("title", exhibitor.getName());
            intent.setClass(this, SurveyPageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Dispatches action-window selections by category id to the same handlers the icons use. Map
     * and navigation both go to mapClick, and the survey id is looked up again here.
     */
    @Override
    protected void actionItemClick(Category cate) {
        if (cate.getId() == Constants.ACTION_FAVORITE) {
            // The icon set here is the state after the toggle, chosen from the bit before
            // favoriteClick flips it. For example, a favorite shows the plus star.
            if ((exhibitor.getInterests() & 1) > 0) {
                cate.setIcon(R.drawable.star_plus + "");
            } else {
                cate.setIcon(R.drawable.star_cut + "");
            }

            // trick, revert icon before calling function
            favoriteClick();
        } else if (cate.getId() == Constants.ACTION_NOTE) {
            // Sets the icon from the current note state before NoteActivity opens, using the same
            // type 3 lookup as generateView.
            Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), 3, user.getId());
            if (note != null && StringUtil.isNotEmpty(note.getBody())) {
                cate.setIcon(R.drawable.note + "");
            } else {
                cate.setIcon(R.drawable.note_blank + "");
            }
            noteClick();
        } else if (cate.getId() == Constants.ACTION_EMAIL) {
            mailClick();
        } else if (cate.getId() == Constants.ACTION_CONTACT) {
            contactClick();
        } else if (cate.getId() == Constants.ACTION_MAP) {
            mapClick();
        } else if (cate.getId() == Constants.ACTION_NAVIGATION) {
            mapClick();
        } else if (cate.getId() == Constants.ACTION_SURVEY) {
            int exhibitSurveyId = Configuration.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT, exhibitor.getId()));
            surveyClick(exhibitSurveyId);
        } else if (cate.getId() == Constants.ACTION_MEETING) {
            meetingClick();
        } else if (cate.getId() == Constants.ACTION_QRCODE) {
            qrcodeClick();
        } else if (cate.getId() == Constants.ACTION_SHARE_ON_TWITTER) {
            twitterClick();
        }
    }

    /**
     * The QR payload comes from generateQRCodeString with the exhibit type and the exhibitor id.
     * It is sent with the name and mybitmap to QrCodeActivity.
     */
    private void qrcodeClick() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("code", generateQRCodeString(Constants.TYPE_QRCODE_EXHIBIT, exhibitor.getId()));
        intent.putExtra("name", exhibitor.getName());
        intent.putExtra("icon", mybitmap);

        intent.setClass(this, QrCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Cached static reflection handle. It is filled on the first call and reused after that.
     */
    private static Method loadTwitterMsgCompletedMethod = null;

    /**
     * Resolves loadTwitterMsgCompleted by name with one Object parameter. Renaming that method or
     * changing its parameter type makes getDeclaredMethod throw NoSuchMethodException, which
     * twitterClick logs.
     */
    public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgCompletedMethod != null)
            return loadTwitterMsgCompletedMethod;

        Class[] cArg = new Class[1];
        cArg[0] = Object.class;

        loadTwitterMsgCompletedMethod = ExhibitorDetailActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", cArg);
        return loadTwitterMsgCompletedMethod;
    }

    private static Method loadTwitterMsgFailedMethod = null;

    /**
     * Same caching for loadTwitterMsgFailed. The parameter type must be exactly ConfpalException
     * for the lookup to match.
     */
    public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
        if (loadTwitterMsgFailedMethod != null)
            return loadTwitterMsgFailedMethod;

        Class[] cArg = new Class[1];
        cArg[0] = ConfpalException.class;

        loadTwitterMsgFailedMethod = ExhibitorDetailActivity.class.getDeclaredMethod("loadTwitterMsgFailed", cArg);
        return loadTwitterMsgFailedMethod;
    }

    /**
     * Does nothing for a non-positive exhibitor id. Reflection or request errors are only logged,
     * so the share screen never opens in that case.
     */
    private void twitterClick() {
        int exhibitorId = exhibitor.getId();
        if (exhibitorId > 0) {
            try {
                loadTwitterMsg(exhibitorId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
            } catch (Exception e) {
                Log.e(ExhibitorDetailActivity.LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
            }
        }
    }

    private void loadTwitterMsg(int exhibitorId, Method successMethod, Method failMethod) {
        // The endpoint is the post-info URL prefix plus the conference id. The listener reads the
        // "message" field of a JSON string response and calls the success or fail Method on this
        // activity.
        String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();
        ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(this, Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class, Constants.TS_ID_NO_NEED,
                    successMethod, failMethod);

        ConfpalParameters params = new ConfpalParameters();
        params.add("media", Constants.MEDIA_TWITTER);
        params.add("exhid", exhibitorId);

        // Sends a GET with media set to the Twitter constant and exhid set to the exhibitor id.
        AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
    }

    /**
     * Receives the message as an Object that is cast to String. A null message opens the Twitter
     * share with empty text.
     */
    public void loadTwitterMsgCompleted(Object obj) {
        String msg = (String)obj;

        if (msg != null)
            sendToTwitter(msg);
        else
            sendToTwitter("");
    }

    /**
     * A failed fetch is logged, and the Twitter share still opens with empty text.
     */
    public void loadTwitterMsgFailed(ConfpalException exception) {
        Log.e(ExhibitorDetailActivity.LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + exception.getMessage());
        sendToTwitter("");
    }

}
