/*
 * Shows one conference session. It reloads the session and its speakers, caches any missing
 * speaker photos on a background task behind a loading dialog, and then builds the page: the
 * title, the date, the action icons, an HTML description and table rows for speakers,
 * presentations and surveys. Each action is also added to the inherited groupsAction list, so the
 * header action popup and the icons reach the same click handlers through actionItemClick.
 * Schedule and check-in state are bit flags in the session's interests value; the click handlers
 * change these flags on the local copy, save them through Configuration and then sync them in the
 * background. For actions that need an account, a user id of zero or less leads to LoginActivity
 * with a redirect extra instead. Twitter sharing fetches a message through AsyncRunner and gets
 * its result back, by reflection, in loadTwitterMsgCompleted or loadTwitterMsgFailed.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.Survey;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Detail screen for a single session. Fields such as user, conference, thisIntent, titleView,
 * loadingDialog, groupsAction and the check-in, note and Twitter action items are not declared
 * here; they are inherited from BaseActivity or its ancestors.
 */
public class ProgramDetailActivity extends BaseActivity {

	/**
	 * Tag used for the Log.e calls in the Twitter sharing path.
	 */
	public static final String LOG_PREFIX_CONFPAL = "ProgramDetailActivity";

	/**
	 * The session on display. onCreate replaces the object from the intent with a fresh load, and
	 * scheduleClick and checkinClick change its interests flags in place.
	 */
	private Session program = null;
	/**
	 * Speakers of the session. Filled in onCreate before any view is built, and read by
	 * generateView to decide whether a speaker section appears at all.
	 */
	private List<Attendee> attendees = null;
	private ImageView ivSchedule;
	/**
	 * Assigned only when disableMySchedule is off. In the other case the schedule icon is hidden
	 * and the item never joins groupsAction, so scheduleClick is not reached through either path.
	 */
	private Category scheduleActionItem;
	private ImageView ivCheckin;
	private ImageView ivNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates program_detail through the base class. This must run before any findViewById or
		// titleView use below.
		super.initialize(savedInstanceState, R.layout.program_detail, -1);
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Program));

		// The serialized session from the intent is used only for its id. The next line reloads it
		// from Configuration together with the current user's id, and that reloaded copy is the
		// one the page uses.
		program = (Session) thisIntent.getSerializableExtra("program");
		program = Configuration.loadSessionById(program.getId(), user.getId());

		// Becomes true only when the session has speakers and at least one of their photo files is
		// not yet on disk.
		boolean loading = false;

		long startMillis = System.currentTimeMillis();
		attendees = Configuration.loadSpeakersForProgram(program.getId(), -1);
		startMillis = System.currentTimeMillis();
		// With no speakers there are no photos to check, so loading stays false and the view is
		// built at once.
		if (attendees.size() > 0) {
			String[] fileNames = new String[attendees.size()];
			for (int j = 0; j < attendees.size(); j++) {
				Attendee attendee = attendees.get(j);
				fileNames[j] = attendee.getPhoto();
			}

			// Checks every speaker photo name under DIR_IMAGE_IN_ROOT. For example, with three
			// speakers and two cached photos the result is false and the background caching task
			// is started.
			if (DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT,
					fileNames)) {
				loading = false;
			} else {
				loading = true;
			}
		}
		startMillis = System.currentTimeMillis();

		// In the loading case, generateView does not run here. LoadingShowTask.onPostExecute calls
		// it on the UI thread once the photos are fetched and the dialog has been dismissed.
		if (loading) {
			// display loading
			loadingDialog = getNewLoadingDialog();
			loadingDialog.show();

			// The list is copied into an array of matching size and wrapped in a two-level array,
			// because execute takes varargs of Attendee[] and doInBackground reads only params[0].
			Attendee[] tmpArr = new Attendee[attendees.size()];
			new LoadingShowTask().execute(new Attendee[][] { attendees
					.toArray(tmpArr) });
		} else {
			generateView();
		}

		// The header button opens the action popup, whose entries come from groupsAction as filled
		// by generateView.
		enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_actions, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWindowAction(v);
					}
				});

	}

	private void generateView() {
		// Without a session nothing is rendered, and none of the click handlers are wired.
		if (program == null)
			return;

		TextView title = (TextView) findViewById(R.id.programDetailTitleTV);
		title.setText(program.getName());
		// The session's colour value is converted by StringUtil into an Android colour for the
		// title background.
		title.setBackgroundColor(StringUtil.convertToAndroidColor(program
				.getColor()));

		// A null date string leaves the date view with its layout text.
		String dateInfo = getSessionDateInfo(program, 1);
		if (dateInfo != null) {
			TextView dateTV = (TextView) findViewById(R.id.programDetailDateTV);
			dateTV.setText(dateInfo);
		}

		// add actions
		groupsAction.clear();
		
		// groupsAction is cleared just before this, so entries are not duplicated if generateView
		// runs again. Items are added in icon order: check-in, schedule, note, map or navigation,
		// question, Twitter. The check-in entry is added whether or not supportCheckIn is set;
		// only the check-in icon depends on that flag.
		checkinActionItem = getActionItem(Constants.ACTION_CHECKIN);
		groupsAction.add(checkinActionItem);
		
		ivCheckin = (ImageView) findViewById(R.id.programDetailIconCheckin);
		if (Configuration.findBoolConfigByKey("supportCheckIn")) {
			// Bit value 4 of interests marks the session as checked in. The yes or no label goes
			// both to the icon's content description and to the menu item's name.
			if ((program.getInterests() & 4) > 0) {
				ivCheckin.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ACTION_CHECKIN_TEXT_YES));
				checkinActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_CHECKIN_TEXT_YES)); 
			} else {
				checkinActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_CHECKIN_TEXT_NO));
				ivCheckin.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ACTION_CHECKIN_TEXT_NO));
			}
			ivCheckin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkinClick();
				}
			});
		} else {
			ivCheckin.setVisibility(View.GONE);
		}
		
		ivSchedule = (ImageView) findViewById(R.id.programDetailIconSchedule);
		// Bit value 2 of interests marks the session as being in the user's schedule. For example,
		// with interests = 6 both flags are set: the schedule icon shows schedule_cut and the
		// check-in label reads yes.
		if (!Configuration.findBoolConfigByKey("disableMySchedule")) {
			scheduleActionItem = getActionItem(Constants.ACTION_SCHEDULE);
			groupsAction.add(scheduleActionItem);
			ivSchedule = (ImageView) findViewById(R.id.programDetailIconSchedule);
			if ((program.getInterests() & 2) > 0) {
				ivSchedule.setImageResource(R.drawable.schedule_cut);
				ivSchedule.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ACTION_SCHEDULE_TEXT_YES));
				scheduleActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_SCHEDULE_TEXT_YES));
				// Menu icons are stored as the decimal text of a drawable resource id, not as the
				// id itself.
				scheduleActionItem.setIcon("" + R.drawable.schedule_cut);
			} else {
				scheduleActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_SCHEDULE_TEXT_NO));
				scheduleActionItem.setIcon("" + R.drawable.schedule_plus);
				ivSchedule.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_ACTION_SCHEDULE_TEXT_NO));
			}
			ivSchedule.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					scheduleClick();
				}
			});

		} else {
			ivSchedule.setVisibility(View.GONE);
		}

		noteActionItem = getActionItem(Constants.ACTION_NOTE);
		groupsAction.add(noteActionItem);
		ivNote = (ImageView) findViewById(R.id.programDetailIconNote);
		// Looks up this user's note for the session, using type 2, the same value passed to
		// NoteActivity and onActivityResultForNote. The filled note icon appears only when a note
		// exists and its body is not empty.
		Note note = Configuration
				.findNoteByObjectIdTypeAndUserId(program.getId(), 2, user.getId());
		if (note != null && StringUtil.isNotEmpty(note.getBody())) {
			ivNote.setImageResource(R.drawable.note);
			noteActionItem.setIcon("" + R.drawable.note);
		} else {
			noteActionItem.setIcon("" + R.drawable.note_blank);
		}
		ivNote.setContentDescription(I18nUtil.getStr(this,
				R.string.txt_WriteNotes));
		ivNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteClick();
			}
		});

		// The map icon starts hidden and is shown only when the session's location id resolves to
		// a Location.
		Location location = Configuration.findLocationById(program
				.getLocationId());
		ImageView ivMap = (ImageView) findViewById(R.id.programDetailIconMap);
		ivMap.setVisibility(View.GONE);
		if (location != null) {
			ivMap.setVisibility(View.VISIBLE);
			String address = Configuration.findMapAddressByLocationId(program
					.getLocationId());
			Category action = null;
			// An address counts as present when it is non-null, non-empty and not the literal text
			// null in any letter case. mapClick repeats this same test to choose its intent
			// extras.
			if (address != null && address.length() > 0
					&& !address.equalsIgnoreCase("null")) {//has address, it means gps map shall be supported
				action = getActionItem(Constants.ACTION_NAVIGATION);
				groupsAction.add(action); 
				ivMap.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_Navigation));
			} else {
				action = getActionItem(Constants.ACTION_MAP);
				groupsAction.add(action);
				ivMap.setContentDescription(I18nUtil.getStr(this,
						R.string.txt_Map));
			}

			ivMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapClick();
				}
			});
		}

		// The question action has no config switch and is always offered.
		groupsAction.add(getActionItem(Constants.ACTION_QUESTION));
		ImageView ivQuestion = (ImageView) findViewById(R.id.programDetailIconQuestion);
		ivQuestion.setContentDescription(I18nUtil.getStr(this,
				R.string.txt_AskQuestions));
		ivQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				questionClick();
			}

		});

		ImageView ivTwitter = (ImageView) findViewById(R.id.programDetailIconTwitter);

		// Sharing is offered unless disableSocialSharing is set. Both the menu item and the icon
		// lead to twitterClick.
		if (!Configuration.findBoolConfigByKey("disableSocialSharing")) {
			shareOnTwitterActionItem = getActionItem(Constants.ACTION_SHARE_ON_TWITTER);
			groupsAction.add(shareOnTwitterActionItem);
			shareOnTwitterActionItem.setDname(I18nUtil.getStr(this,
					R.string.txt_ShareonTwitter));
			shareOnTwitterActionItem.setIcon(""
					+ R.drawable.twitter);
			ivTwitter.setContentDescription(I18nUtil.getStr(this,
					R.string.txt_ShareonTwitter));

			ivTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					twitterClick();
				}
			});
		} else {
			ivTwitter.setVisibility(View.GONE);
		}

		WebView webView = (WebView) findViewById(R.id.programDetailContentWV);
		// An empty description is replaced by a single line break, so the WebView still receives
		// markup to load.
		String desc = program.getDescription();
		if (desc.length() == 0)
			desc = "<br>";
		loadWebViewContent(webView, desc);

		TableLayout table = (TableLayout) findViewById(R.id.programDetailTL);
		// hide keyboard
		table.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddeIME(table);
			}
		});

		// The speaker section needs speaker listing to be enabled and at least one speaker loaded.
		if (!Configuration.findBoolConfigByKey("disableSpeakerListing")
				&& attendees != null && attendees.size() > 0) {

			TableRow rowSpeakerTitle = new TableRow(this);

			TextView tv = new TextView(this);
			// These full-width row parameters are shared by the section title and by every
			// inflated speaker line below.
			TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			tv.setPadding(0, 10, 0, 10);
			fullWidth.setMargins(0, 0, 0, 0);

			tv.setLayoutParams(fullWidth);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(15);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
			String sessionSpeakerLabel = Configuration
					.findStringConfigByKey("sessionSpeakerLabel");
			String sessionSpeakersLabel = Configuration
					.findStringConfigByKey("sessionSpeakersLabel");
			// The plural label is chosen for more than one speaker. For example, two speakers use
			// sessionSpeakersLabel and one speaker uses sessionSpeakerLabel.
			String speakerLabel = (attendees.size() > 1) ? sessionSpeakersLabel
					: sessionSpeakerLabel;

			rowSpeakerTitle.addView(tv);
			table.addView(rowSpeakerTitle);

			// Both labels must be non-empty for the title text to be set. Otherwise the title row
			// stays as a 10-pixel grey bar that separates the sections.
			if (sessionSpeakerLabel != null && sessionSpeakersLabel != null
					&& sessionSpeakersLabel.length() > 0
					&& sessionSpeakerLabel.length() > 0) {
				tv.setText(speakerLabel); // from configuration
			} else {
				tv.setHeight(10);
			}

			for (int j = 0; j < attendees.size(); j++) {
				final Attendee attendee = attendees.get(j);
				TableRow row = new TableRow(this);
				// The line is inflated with no parent, so its layout parameters are set by hand
				// before it goes into the row.
				View v = LayoutInflater.from(ProgramDetailActivity.this)
						.inflate(R.layout.program_detail_speaker_line, null);
				LinearLayout ll = (LinearLayout) v;
				ll.setLayoutParams(fullWidth);

				ImageView ivSpeaker = (ImageView) v
						.findViewById(R.id.programDetailSpeakerIV);

				// Any error while resolving or decoding the photo is swallowed, and the image view
				// keeps whatever the layout gives it.
				try {
					String filePath = DataLoader.sgetImagePathPeople(attendee);
					setImageBitmapFromSDCard(ivSpeaker, filePath);
				} catch (Exception e) {
				}

				TextView tvSpeaker = (TextView) v
						.findViewById(R.id.programDetailSpeakerTV);
				TextView tvSpeakerContent = (TextView) v
						.findViewById(R.id.programDetailSpeakerContentTV);

				String speakerName = attendee.getFirstName() + " "
						+ attendee.getLastName();
				// When a talk record links this speaker to the session, its function name is
				// appended, giving text such as First Last (function name).
				Talk talk = Configuration.findTalkWithFunction(
						attendee.getUserId(), program.getId());
				if (talk != null) {
					speakerName += " (" + talk.getFunctionName() + ")";
				}

				// With companyFirst on and an organization present, the top line shows the
				// organization and the second line shows name, title. In every other case the name
				// is on top and getUserTitles fills the second line.
				if (Configuration.findBoolConfigByKey("companyFirst")
						&& StringUtil.isNotEmpty(attendee.getOrganization())) {
					String txt = attendee.getOrganization();
					tvSpeaker.setText(txt);

					txt = speakerName + ", " + attendee.getTitle();
					tvSpeakerContent.setText(txt);
				} else {
					String txt = speakerName;
					tvSpeaker.setText(txt);

					txt = getUserTitles(attendee);
					tvSpeakerContent.setText(txt);
				}

				ImageView ivSpeakerSurvey = (ImageView) v
						.findViewById(R.id.programDetailSpeakerSurveyIV);
				// The speaker survey is looked up per session, so every speaker row gets the same
				// survey id. The icon appears only for a positive id when surveySpeakerInSession
				// is also enabled.
				final int speakerSurveyId = Configuration
						.getSurveyId(Configuration.findSurveyForSpeakerInSession(
								program.getId()));
				if (speakerSurveyId > 0 && Configuration.findBoolConfigByKey("surveySpeakerInSession")) {
					ivSpeakerSurvey.setVisibility(View.VISIBLE);
					ivSpeakerSurvey.setContentDescription(I18nUtil.getStr(this,
							R.string.txt_SpeakerSurvey));
					ivSpeakerSurvey.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When login is required and the user id is zero or less, a dialog is
							// shown instead of the survey. Its OK button opens LoginActivity with
							// redirect extras that name this survey, this speaker as object with
							// type 2, and the speaker's full name. The return stops the survey
							// from opening directly.
							if(Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0){
								AlertDialog.Builder selectTip = new AlertDialog.Builder(ProgramDetailActivity.this);
								selectTip.setTitle(null);
								selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
								selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
										Intent intent = new Intent();
										intent.putExtra("redirect", "redirectSurvey");
										intent.putExtra("survey_id", speakerSurveyId);
										intent.putExtra("survey_obj_id", attendee.getId());
										intent.putExtra("survey_obj_type", 2);
										intent.putExtra("survey_title", BaseActivity.getUserFullName(attendee));
										intent.putExtra("no_title_prefix", false);
										intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
										startActivity(intent);
									}
								});
								selectTip.show();
								return;
							}
							
							// The scorecard is keyed by survey, user, object and object type. If
							// DataLoader finds one already stored, that stored scorecard is sent
							// instead, so earlier answers are carried into SurveyPageActivity.
							Scorecard scorecard = new Scorecard();
							scorecard.setSurveyId(speakerSurveyId);
							scorecard.setUserId(user.getId());
							scorecard.setObjectId(attendee.getId());
							scorecard.setObjectType(2);
							Scorecard scorecardInDb = DataLoader
									.findScorecard(scorecard);
							if (scorecardInDb != null) {
								scorecard = scorecardInDb;
							}

							Intent intent = new Intent();
							intent.putExtra("scorecard", scorecard);
							intent.putExtra("title",
									BaseActivity.getUserFullName(attendee));
							intent.setClass(ProgramDetailActivity.this,
									SurveyPageActivity.class);
							startActivity(intent);
						}

					});

				} else {
					// INVISIBLE rather than GONE keeps the icon's space in the speaker line.
					ivSpeakerSurvey.setVisibility(View.INVISIBLE);
				}

				// Tapping anywhere on the speaker row opens that speaker's detail page.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("attendee", attendee);
						intent.setClass(ProgramDetailActivity.this,
								AttendeeDetailActivity.class);
						startActivity(intent);
					}

				});

				row.addView(v);
				table.addView(row);
			}

		}

		List<Presentation> slides = Configuration
				.loadPresentationsBySessionId(program.getId());
		String presentationsLabel = Configuration
				.findStringConfigByKey("sessionPresentationsLabel");
		// The section title row is added before it is known whether any presentation passes the
		// filter below; it is hidden afterwards when none does.
		if (slides.size() > 0) {

			TableRow rowSlideTitle = new TableRow(this);
			TextView tvPresentationTitle = new TextView(this);
			TableRow.LayoutParams presentationLayoutParams = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			presentationLayoutParams.setMargins(0, 0, 0, 0);
			tvPresentationTitle.setLayoutParams(presentationLayoutParams);
			tvPresentationTitle.setPadding(0, 10, 0, 10);
			tvPresentationTitle.setTextColor(Color.BLACK);
			tvPresentationTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvPresentationTitle.setTextSize(15);
			tvPresentationTitle.setBackgroundColor(getResources().getColor(
					R.color.tsdarkgray));

			rowSlideTitle.addView(tvPresentationTitle);
			table.addView(rowSlideTitle);

			if (presentationsLabel != null && presentationsLabel.length() > 0) {
				tvPresentationTitle.setText(presentationsLabel);
			} else {
				tvPresentationTitle.setHeight(10);
			}

			int numPresentations = 0;
			for (int j = 0; j < slides.size(); j++) {
				final Presentation slide = slides.get(j);
				
				final String txt = slide.getSubject();
				
				// A presentation is skipped when its subject is empty and it has no attachment
				// list or its show flag is 0. For example, empty subject, attachment list 12 and
				// show 1 is kept; empty subject with attachment list 0 is skipped.
				if ( !StringUtil.isNotEmpty(txt) && (slide.getAttachmentlistId() <= 0 || slide.getShow() == 0) ) {
					//jump the one with empty data
					continue;
				}

				// Counts only the rows that are actually added, for the visibility check on the
				// section title.
				numPresentations++;

				TableRow row = new TableRow(this);
				View v = LayoutInflater.from(ProgramDetailActivity.this)
						.inflate(R.layout.program_detail_slide_line, null);
				LinearLayout ll = (LinearLayout) v;
				ll.setLayoutParams(presentationLayoutParams);

				TextView tvIn = (TextView) v
						.findViewById(R.id.programDetailSlideTV);
				ImageView ivIn = (ImageView) v
						.findViewById(R.id.programDetailSlideIV);
				TextView tvContentIn = (TextView) v
						.findViewById(R.id.programDetailSlideContentTV);

				// The download marker is hidden when there is no attachment list, the show flag is
				// 0, or Configuration.hasPermission refuses the attachment list.
				if (slide.getAttachmentlistId() < 1 ||
					slide.getShow() == 0 ||
					!Configuration.hasPermission(slide.getAttachmentlistId(), 9, 8)) {
					ivIn.setVisibility(View.INVISIBLE);
				}

				tvIn.setText(txt);

				String presenterStr = "";
				// Presenter names are each prefixed with a comma and a space, and substring(2)
				// then drops the first prefix. For example, the built text for two presenters
				// reads "A B, C D" after the leading comma and space are removed.
				List<Attendee> presenters = Configuration.findPresenters(
						program.getId(), slide.getId());
				if (presenters.size() > 0) {
					String tmp = "";
					for (Attendee presenter : presenters) {
						tmp += ", " + presenter.getFirstName() + " "
								+ presenter.getLastName();
					}
					presenterStr += tmp.substring(2);
				}
				tvContentIn.setText(presenterStr);
				final String presenterStrFinal = presenterStr;
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A non-empty summary, or speaker listing turned off, opens the
						// presentation web page with the slide, session and presenter text.
						// Otherwise the tap is treated as a download request.
						if (slide.getSummary().length() != 0 ||
								Configuration.findBoolConfigByKey("disableSpeakerListing")) {
							Intent intent = new Intent();
							intent.putExtra("slide", slide);
							intent.putExtra("session", program);
							intent.putExtra("presenterStr", presenterStrFinal);
							intent.setClass(
									ProgramDetailActivity.this,
									ProgramDetailPresentationWebActivity.class);

							startActivity(intent);
						} else {
							// download file
							if(Configuration.findBoolConfigByKey("slideDownloadNeedLogin") &&
									user.getId() <= 0){
								// The download login gate works like the survey gate: OK opens
								// LoginActivity with a redirect back to slide download for this
								// session, and the return skips the download.
								AlertDialog.Builder selectTip = new AlertDialog.Builder(ProgramDetailActivity.this);
								selectTip.setTitle(null);
								selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToDownloadSlides));
								selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
										Intent intent = new Intent();
										intent.putExtra("redirect", "redirectDownloadSlidesFromSession");
										intent.putExtra("program", program);
										intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
										startActivity(intent);
									}
								});
								selectTip.show();
								return;				
							}
							
							// The download starts only when an attachment list exists and
							// permission is granted; otherwise the tap does nothing.
							if (slide.getAttachmentlistId() > 0 &&
								Configuration.hasPermission(slide.getAttachmentlistId(), 9, 8)) {
								slideDownload(slide);
							}
						}
					}
				});

				ImageView ivPresentationSurvey = (ImageView) v
						.findViewById(R.id.programDetailPresentationSurveyIV);
				
				// Each presentation has its own survey lookup, keyed by slide id and session id.
				// Its scorecards use object type 5 with the slide id.
				final int presentationSurveyId = Configuration.getSurveyId(Configuration
						.findSurveyForPresentation(slide.getId(), program.getId()));
				if (presentationSurveyId > 0) {
					ivPresentationSurvey.setVisibility(View.VISIBLE);
					ivPresentationSurvey.setContentDescription(I18nUtil.getStr(
							this, R.string.txt_PresentationSurvey));
					ivPresentationSurvey.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0){
								AlertDialog.Builder selectTip = new AlertDialog.Builder(ProgramDetailActivity.this);
								selectTip.setTitle(null);
								selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
								selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
										Intent intent = new Intent();
										intent.putExtra("redirect", "redirectSurvey");
										intent.putExtra("survey_id", presentationSurveyId);
										intent.putExtra("survey_obj_id", slide.getId());
										intent.putExtra("survey_obj_type", 5);
										intent.putExtra("survey_title", txt);
										intent.putExtra("no_title_prefix", false);
										intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
										startActivity(intent);
									}
								});
								selectTip.show();
								return;
							}							
							
							Scorecard scorecard = new Scorecard();
							scorecard.setSurveyId(presentationSurveyId);
							scorecard.setUserId(user.getId());
							scorecard.setObjectId(slide.getId());
							scorecard.setObjectType(5);
							Scorecard scorecardInDb = DataLoader
									.findScorecard(scorecard);
							if (scorecardInDb != null) {
								scorecard = scorecardInDb;
							}

							Intent intent = new Intent();
							intent.putExtra("scorecard", scorecard);
							intent.putExtra("title", txt);
							intent.setClass(ProgramDetailActivity.this,
									SurveyPageActivity.class);
							startActivity(intent);
						}

					});
				} else {
					ivPresentationSurvey.setVisibility(View.INVISIBLE);
				}

				row.addView(v);
				table.addView(row);
			}

			// When every presentation was skipped, the already-added section title is hidden so
			// that no empty header remains.
			if (numPresentations == 0) {
				rowSlideTitle.setVisibility(View.GONE);
			}
		}

		// survey begins:
		Survey sessionSurvey = Configuration.findSurveyForSession(program.getId());
		// A zero id means the session has no main survey.
		final int sessionSurveyId = Configuration.getSurveyId(sessionSurvey);
		
		List<Survey> adHocSurveys = Configuration.findAdHocSurveyForSession(program.getId());
		
		// A null ad-hoc list is counted as zero surveys.
		final int numAdHocSurvey = adHocSurveys != null ? adHocSurveys.size() : 0;
		
		// Adds one for the session survey, if any, to the ad-hoc count. For example, a session
		// survey plus two ad-hoc surveys gives 3, which selects the plural section title below.
		int numSurvey = (sessionSurveyId != 0 ? 1 : 0) + numAdHocSurvey;

		if (numSurvey > 0) {

			TableRow rowSurveyTitle = new TableRow(this);
			TextView tvSurveyTitle = new TextView(this);
			TableRow.LayoutParams surveyLayoutParams = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			surveyLayoutParams.setMargins(0, 0, 0, 0);
			tvSurveyTitle.setLayoutParams(surveyLayoutParams);
			tvSurveyTitle.setPadding(0, 10, 0, 10);
			tvSurveyTitle.setTextColor(Color.BLACK);
			
			if((sessionSurveyId != 0 ? 1 : 0) + numAdHocSurvey == 1){
				tvSurveyTitle.setText(I18nUtil.getStr(this, R.string.txt_SessionSurvey));
			}else{
				tvSurveyTitle.setText(I18nUtil.getStr(this, R.string.txt_SessionSurveys));
			}
			
			tvSurveyTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvSurveyTitle.setTextSize(15);
			tvSurveyTitle.setBackgroundColor(getResources().getColor(
					R.color.tsdarkgray));

			rowSurveyTitle.addView(tvSurveyTitle);
			table.addView(rowSurveyTitle);

			// This row and its inflated line are created even without a session survey, but they
			// are added to the table only inside the branch below.
			TableRow row = new TableRow(this);
			View v = LayoutInflater.from(ProgramDetailActivity.this).inflate(
					R.layout.program_detail_survey_line, null);
			LinearLayout ll = (LinearLayout) v;
			ll.setLayoutParams(surveyLayoutParams);

			TextView tvSurvey = (TextView) v
					.findViewById(R.id.surveyTitle);
			
			if (sessionSurveyId != 0) {
				TableRow rowSurvey = new TableRow(this);
				rowSurvey.setGravity(Gravity.CENTER);
				tvSurvey.setText(sessionSurvey.getDescription());
				tvSurvey.setPadding(10, 10, 10, 10);

				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same login gate as the other surveys. The object here is the session
						// itself with type 1, and the title prefix is kept.
						if(Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId() <= 0){
							AlertDialog.Builder selectTip = new AlertDialog.Builder(ProgramDetailActivity.this);
							selectTip.setTitle(null);
							selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
							selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Intent intent = new Intent();
									intent.putExtra("redirect", "redirectSurvey");
									intent.putExtra("survey_id", sessionSurveyId);
									intent.putExtra("survey_obj_id", program.getId());
									intent.putExtra("survey_obj_type", 1);
									intent.putExtra("survey_title", sessionSurvey.getDescription());
									intent.putExtra("no_title_prefix", false);
									intent.setClass(ProgramDetailActivity.this, LoginActivity.class);	
									startActivity(intent);
								}
								
							});
							selectTip.show();
							return;
						}
						
						Scorecard scorecard = new Scorecard();
						scorecard.setSurveyId(sessionSurveyId);
						scorecard.setUserId(user.getId());
						scorecard.setObjectId(program.getId());
						scorecard.setObjectType(1);
						Scorecard scorecardInDb = DataLoader
								.findScorecard(scorecard);
						if (scorecardInDb != null) {
							scorecard = scorecardInDb;
						}

						Intent intent = new Intent();	
						intent.putExtra("scorecard", scorecard);
						intent.putExtra("title",
								sessionSurvey.getDescription());
						intent.putExtra("no_title_prefix", false);
						intent.setClass(ProgramDetailActivity.this,
								SurveyPageActivity.class);
						startActivity(intent);
					}

				});

				row.addView(v);
				table.addView(row);
			}
			
			
			// Each ad-hoc survey gets its own row and click handler. These use
			// adHocSurveyRequireLogin instead of surveyRequireLogin, pass no_title_prefix as true,
			// and record the session as object with type 1 under the ad-hoc survey's own id.
			for(int i = 0; i < numAdHocSurvey; i++){
				TableRow adHocRow = new TableRow(this);
				View adHocView = LayoutInflater.from(ProgramDetailActivity.this).inflate(R.layout.program_detail_survey_line, null);
				LinearLayout adHocLayout = (LinearLayout) adHocView;
				adHocLayout.setLayoutParams(surveyLayoutParams);

				TextView adHocTitle = (TextView) adHocView.findViewById(R.id.surveyTitle);
				
				
				TableRow rowSurvey = new TableRow(this);
				rowSurvey.setGravity(Gravity.CENTER);
				adHocTitle.setText(adHocSurveys.get(i).getDescription());
				adHocTitle.setPadding(10, 10, 10, 10);

				// Captured as final so that each row's listener keeps its own survey rather than
				// reading the loop index later.
				final Survey adHocSurvey = adHocSurveys.get(i);
				adHocRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && user.getId() <= 0){
							AlertDialog.Builder selectTip = new AlertDialog.Builder(ProgramDetailActivity.this);
							selectTip.setTitle(null);
							selectTip.setMessage(I18nUtil.getStr(ProgramDetailActivity.this, R.string.txt_LoginToFillSurvey));
							selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Intent intent = new Intent();
									intent.putExtra("redirect", "redirectSurvey");
									intent.putExtra("survey_id", adHocSurvey.getSurveyId());
									intent.putExtra("survey_obj_id", program.getId());
									intent.putExtra("survey_obj_type", 1);
									intent.putExtra("survey_title", adHocSurvey.getDescription());
									intent.putExtra("no_title_prefix", true);
									intent.setClass(ProgramDetailActivity.this, LoginActivity.class);
									startActivity(intent);
								}
								
							});
							selectTip.show();
							return;
						}
						
						Scorecard scorecard = new Scorecard();
						scorecard.setSurveyId(adHocSurvey.getSurveyId());
						scorecard.setUserId(user.getId());
						scorecard.setObjectId(program.getId());
						scorecard.setObjectType(1);
						Scorecard scorecardInDb = DataLoader
								.findScorecard(scorecard);
						if (scorecardInDb != null) {
							scorecard = scorecardInDb;
						}

						Intent intent = new Intent();
						intent.putExtra("scorecard", scorecard);
						intent.putExtra("title",
								adHocSurvey.getDescription());
						intent.putExtra("no_title_prefix", true);
						intent.setClass(ProgramDetailActivity.this,
								SurveyPageActivity.class);
						startActivity(intent);
					}

				});
				adHocRow.addView(adHocView);
				table.addView(adHocRow);
			}
		}

		// survey ends
	}

	/**
	 * Builds a bold, grey, full-width title row with the same styling as the section titles above.
	 * It returns the row without adding it to any table.
	 */
	private TableRow getTitleRow(String surveyTitle) {
		TableRow rowSlideTitle = new TableRow(this);
		TextView tvTitle = new TextView(this);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		layoutParams.setMargins(0, 0, 0, 0);
		tvTitle.setLayoutParams(layoutParams);
		tvTitle.setPadding(0, 10, 0, 10);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setText(surveyTitle);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setTextSize(15);
		tvTitle.setBackgroundColor(getResources().getColor(
				R.color.tsdarkgray));

		rowSlideTitle.addView(tvTitle);
		return rowSlideTitle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Note results are handled by the base class, which is given the note icon, the session id
		// and the same note type 2 used for the lookup in generateView.
		super.onActivityResultForNote(requestCode, resultCode, "Session",
				ivNote, program.getId(), 2);
	}

	/**
	 * A signed-in user opens NoteActivity for a result, so onActivityResult can update the icon
	 * afterwards. Otherwise LoginActivity gets the same extras plus redirect noteView and the
	 * clear-top flag.
	 */
	private void noteClick() {
		if (user.getId() > 0) {
			Intent intent = new Intent();
			intent.putExtra("objectId", program.getId());
			intent.putExtra("type", 2);
			intent.putExtra("noteAuthorId", user.getId());
			intent.putExtra("title", program.getName());
			intent.setClass(this, NoteActivity.class);
			startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("redirect", "noteView");
			intent.putExtra("objectId", program.getId());
			intent.putExtra("type", 2);
			intent.putExtra("noteAuthorId", user.getId());
			intent.putExtra("title", program.getName());
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void mapClick() {
		Intent i = new Intent();
		// A location id of 0 skips the address lookup and goes straight to the Location fallback.
		if (program.getLocationId() != 0) {
			String mapAddress = Configuration
					.findMapAddressByLocationId(program.getLocationId());
			if (mapAddress != null && mapAddress.length() > 0
					&& !mapAddress.equalsIgnoreCase("null")) {
				i.putExtra("address", mapAddress);
				i.putExtra("title", program.getLocName());
				i.setClass(this, MapActivity.class);
				startActivity(i);
				return;
			}
		}

		// The fallback opens MapActivity with the Location when one is found, and with no location
		// extra when none is found.
		Location location = Configuration.findLocationById(program
				.getLocationId());
		if (location != null) {
			i.putExtra("location", location);
		}
		i.setClass(this, MapActivity.class);
		startActivity(i);
	}

	private void scheduleClick() {
		// Only signed-in users can toggle the schedule. Removal subtracts 2, which is correct only
		// because the branch has already confirmed that bit is set. For example, interests 6
		// becomes 4. Adding uses OR and saves the full interests value, while removal passes only
		// the flag 2.
		if (user.getId() > 0) {
			// Save the program
			if ((program.getInterests() & 2) > 0) { // already favorite
																// program
				program.setInterests(program.getInterests()
						- 2);

				Configuration.removeFavoriteSession(user.getId(),
						program.getId(), 2);

				Toast.makeText(
						this,
						I18nUtil.getStr(this,
								R.string.txt_RemovedFromMySchedule),
						Toast.LENGTH_LONG).show();
				ivSchedule.setImageResource(R.drawable.schedule_plus);

				scheduleActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_SCHEDULE_TEXT_NO));
				scheduleActionItem.setIcon("" + R.drawable.schedule_plus);
			} else {
				program.setInterests(program.getInterests()
						| 2);
				Configuration.saveFavoriteSession(user.getId(),
						program.getId(), program.getInterests());
				Toast.makeText(
						this,
						I18nUtil.getStr(this, R.string.txt_AddedMySchedule),
						Toast.LENGTH_LONG).show();
				ivSchedule.setImageResource(R.drawable.schedule_cut);

				scheduleActionItem.setDname(I18nUtil.getStr(this,
						R.string.txt_ACTION_SCHEDULE_TEXT_YES));
				scheduleActionItem.setIcon("" + R.drawable.schedule_cut);
			}
			
			// Runs after either local change. The user id is boxed into an Object array for
			// SynchFavoriteSessions, which reads it back as an Integer.
			Object[] localParams = { user.getId() };
			new SynchFavoriteSessions().execute(localParams);
		} else {
			// Jump to login page
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("redirect", "programDetail");
			intent.putExtra("program", program);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	private void checkinClick() {
		if (user.getId() > 0) {
			// With QR check-in enabled and the session not yet checked in, CaptureActivity gets
			// the user and session ids, and no local state changes here. Removing a check-in
			// always goes through the local path below, even when QR check-in is on.
			if (Configuration.findBoolConfigByKey("checkinUsingQRCode") &&
				(program.getInterests() & 4) == 0) {
				Intent intent = new Intent();
				intent.putExtra("user_id", user.getId());
				intent.putExtra("session_id", program.getId());
				intent.setClass(this, CaptureActivity.class);
				startActivity(intent);
			} else {
				// Mirrors the schedule toggle with bit value 4: subtract to remove, OR to add.
				// Only the menu label is updated here; the check-in icon image is not changed.
				if ((program.getInterests() & 4) > 0) { // already checked in
	
					program.setInterests(program.getInterests()
							- 4);
	
					Configuration.removeFavoriteSession(user.getId(),
							program.getId(), 4);
	
					Toast.makeText(
							this,
							I18nUtil.getStr(this,
									R.string.txt_CheckinRemoved),
							Toast.LENGTH_LONG).show();
	
					checkinActionItem.setDname(I18nUtil.getStr(this,
							R.string.txt_ACTION_CHECKIN_TEXT_NO));
				} else {
					program.setInterests(program.getInterests()
							| 4);
					Configuration.saveFavoriteSession(user.getId(),
							program.getId(), program.getInterests());
					Toast.makeText(
							this,
							I18nUtil.getStr(this,
									R.string.txt_CheckinRecorded),
							Toast.LENGTH_LONG).show();
	
					checkinActionItem.setDname(I18nUtil.getStr(this,
							R.string.txt_ACTION_CHECKIN_TEXT_YES));
				}
	
				Object[] localParams = { user.getId() };
				new SynchFavoriteSessions().execute(localParams);
			}
		} else {//not login yet
			// Jump to login page
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("redirect", "programDetail");
			intent.putExtra("program", program);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void questionClick() {
		// Login is demanded for questions only when questionRequireLogin is set. Otherwise
		// anonymous users reach QuestionBoardActivity directly.
		if (user.getId() <= 0 && Configuration.findBoolConfigByKey("questionRequireLogin")) {
			Intent intent = new Intent();
			intent.putExtra("redirect", "questionBoard");
			intent.putExtra("program", program);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent i = new Intent();
			i.putExtra("program", program);
			i.setClass(this, QuestionBoardActivity.class);
			startActivity(i);
		}
	}

	// load twitter message
	private static Method loadTwitterMsgCompletedMethod = null;
	/**
	 * Finds the callback by reflection once and caches it in a static field that all instances
	 * share. If loadTwitterMsgCompleted is renamed or its Object parameter changes,
	 * getDeclaredMethod throws NoSuchMethodException, which twitterClick catches and logs.
	 */
	public static Method loadTwitterMsgCompletedMethod()
			throws NoSuchMethodException {
		if (loadTwitterMsgCompletedMethod != null) {
			return loadTwitterMsgCompletedMethod;
		} else {
			Class<ProgramDetailActivity> c = ProgramDetailActivity.class;
			Class[] cArg = new Class[1];
			cArg[0] = java.lang.Object.class;
			loadTwitterMsgCompletedMethod = c.getDeclaredMethod(
					"loadTwitterMsgCompleted", cArg);
			return loadTwitterMsgCompletedMethod;
		}
	}

	private static Method loadTwitterMsgFailedMethod = null;
	/**
	 * Same cached reflective lookup, here for loadTwitterMsgFailed taking a ConfpalException; its
	 * signature must match exactly.
	 */
	public static Method loadTwitterMsgFailedMethod()
			throws NoSuchMethodException {
		if (loadTwitterMsgFailedMethod != null) {
			return loadTwitterMsgFailedMethod;
		} else {
			Class<ProgramDetailActivity> c = ProgramDetailActivity.class;
			Class[] cArg = new Class[1];
			cArg[0] = ConfpalException.class;
			loadTwitterMsgFailedMethod = c.getDeclaredMethod(
					"loadTwitterMsgFailed", cArg);
			return loadTwitterMsgFailedMethod;
		}
	}
	private void twitterClick() {
		int sessionId = program.getId();
		// Sharing is attempted only for a positive session id. Any exception from the lookups or
		// the request is logged, and nothing is shared.
		if (sessionId > 0) {
			try {
				loadTwitterMsg(sessionId, loadTwitterMsgCompletedMethod(),
						loadTwitterMsgFailedMethod());
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL,
						"laodTwitterMsg exception: " + e.getMessage());
			}
		}
	}

	private void loadTwitterMsg(int sessionId, Method successMethod,
			Method failMethod) {
		// Requests the share text from the post-info service for this conference using GET with
		// media and sessionid parameters. The listener reads the JSON message field and then
		// invokes one of the two reflected callbacks on this activity.
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();

		ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(
				this, Constants.JSON_RESPONSE_STRING,
				"message", SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod, failMethod);
		ConfpalParameters params = new ConfpalParameters();
		params.add("media", Constants.MEDIA_TWITTER);
		params.add("sessionid", sessionId);

		AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET",
				listener);
	}

	/**
	 * The result is cast to String, and a null message is turned into empty text. In either case
	 * sendToTwitter is called, so the share screen still opens.
	 */
	public void loadTwitterMsgCompleted(Object obj) {
		String msg = (String) obj;
		if (msg != null) {
			sendToTwitter(msg);
		} else {
			sendToTwitter("");
		}
	}

	/**
	 * Failure is logged, and sharing goes ahead with empty text rather than being dropped.
	 */
	public void loadTwitterMsgFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + e.getMessage());
		sendToTwitter("");
	}


	@Override
	protected void actionItemClick(Category cate) {
		// Routes popup items to the same handlers as the icons. Map and navigation both go to
		// mapClick, which re-checks the address itself, and the survey item is ignored.
		if(cate.getId() == Constants.ACTION_CHECKIN){
			checkinClick();
		} else if(cate.getId() == Constants.ACTION_NOTE){
			noteClick();
		}else if(cate.getId() == Constants.ACTION_SCHEDULE){
			scheduleClick();
		}else if(cate.getId() == Constants.ACTION_QUESTION){
			questionClick();
		}else if(cate.getId() == Constants.ACTION_MAP){
			mapClick();
		}else if(cate.getId() == Constants.ACTION_NAVIGATION){
			mapClick();
		}else if(cate.getId() == Constants.ACTION_SURVEY){
			// no action for this item
		}else if(cate.getId() == Constants.ACTION_SHARE_ON_TWITTER){
			twitterClick();
		}
	}

	@Override
	public void onBackPressed() {
		// Edit-text focus is cleared before the default back handling runs.
		clearEditTextFocus();
		super.onBackPressed();
	}
	/**
	 * Fire-and-forget sync of favourite sessions: params[0] must be the user id as an Integer. It
	 * returns null and has no onPostExecute, so the UI is not told when the sync finishes.
	 */
	public class SynchFavoriteSessions extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			int userId = (Integer) params[0];
			DataLoader.syncFavoriteSessions(userId);
			
			return null;
		}
	}
	/**
	 * Background Async Task that caches the speaker images
	 * */
	private class LoadingShowTask extends AsyncTask<Attendee[], Integer, String> {

		@Override
		protected String doInBackground(Attendee[]... params) {
			// Calls sgetImagePathPeople for each speaker, which fetches and caches the photo. Any
			// exception ends the loop early and is swallowed, but onPostExecute still runs, so the
			// page is built with whatever photos were cached.
			try{
				if (params != null && params.length > 0) {
					Attendee[] attendees = params[0];
					for(Attendee attendee : attendees){
						DataLoader.sgetImagePathPeople(attendee);
					}
				}
			}catch(Exception e){
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after the file was cached
			loadingDialog.dismiss();

			// Builds the page on the UI thread only after the photos are cached, so
			// setImageBitmapFromSDCard can find them.
			generateView();
		}

	}
	
	
	@Override
	public void onResume() {
		// Logs a session-detail view, with the session id, its name and device info, on every
		// resume, including the first one after onCreate.
		Configuration.logAction("session detail", ""+program.getId(), program.getName(), this
				.getDeviceInfo());
		
		super.onResume();
	}

}
