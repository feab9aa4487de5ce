/*
 * Shows one presentation of a session: its subject, its abstract in a WebView, a tappable row per
 * presenter and a header button for downloading slides. onCreate reads the session and
 * presentation from the intent extras and looks up the presenters. It builds the screen at once,
 * or first runs LoadingShowTask when any presenter photo file is missing from the image directory;
 * both paths end in generateView. The back key walks the WebView history before it leaves the
 * screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Talk;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class ProgramDetailPresentationWebActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProgramDetailPresentationWebActivity";
	private WebView webView = null;
	private Presentation presentation = null;
	private List<Attendee> presenters = null;
	private Session session = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stays false when there are no presenters, so an empty presenter list goes straight to
		// generateView.
		boolean needDialog = false;
		super.initialize(savedInstanceState, R.layout.program_presentation_detail, -1);
		webView = (WebView) this.findViewById(R.id.presentationAbstractWV);
		Intent thisIntent = this.getIntent();
		final Bundle b = thisIntent.getExtras();
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Presentation));
		// Without extras only the title is set: no content is built and the slides button is never
		// enabled.
		if (b != null) {
			// Only read here so it can be forwarded to LoginActivity if login is needed before a
			// slide download.
			final String presenterStr = b.getString("presenterStr");
			session = (Session) b.getSerializable("session");
			presentation = (Presentation) b.getSerializable("slide");
			presenters = Configuration.findPresenters(session.getId(), presentation.getId());
			if (presenters.size() > 0) {
				String[] fileNames = new String[presenters.size()];
				for (int i = 0; i < presenters.size(); i++) {
					fileNames[i] = presenters.get(i).getPhoto();
				}
				// A single missing photo among all presenters is enough to show the loading dialog
				// and defer building the view.
				needDialog = !DataLoader.filesAllExist(Configuration.DIR_IMAGE_IN_ROOT, fileNames);
			}
			if (needDialog) {
				loadingDialog = getNewLoadingDialog();
				loadingDialog.show();
				// The list is copied into an array because LoadingShowTask takes its presenters as
				// an Attendee array parameter.
				Attendee[] arr = new Attendee[presenters.size()];
				new LoadingShowTask().execute(presenters.toArray(arr));
			} else {
				generateView();
			}

			enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.txt_Slides),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Login is required only when the slideDownloadNeedLogin setting is on
							// and the current user id is not positive; otherwise the download
							// starts directly.
							if (Configuration.findBoolConfigByKey("slideDownloadNeedLogin")
									&& user.getId() <= 0) {
								AlertDialog.Builder selectTip = new AlertDialog.Builder(
										ProgramDetailPresentationWebActivity.this);
								selectTip.setTitle(null);
								selectTip.setMessage(I18nUtil.getStr(
										ProgramDetailPresentationWebActivity.this, R.string.txt_LoginToDownloadSlides));
								selectTip.setPositiveButton(R.string.btn_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int arg1) {
												dialog.dismiss();
												Intent intent = new Intent();
												// The redirect marker travels with the same slide,
												// session and presenterStr extras this screen
												// received, so LoginActivity gets everything needed
												// to come back to this download.
												intent.putExtra("redirect", "redirectDownLoadSlidesFromPresentation");
												intent.putExtra("slide", presentation);
												intent.putExtra("presenterStr", presenterStr);
												intent.putExtra("session", session);

												intent.setClass(ProgramDetailPresentationWebActivity.this,
														LoginActivity.class);
												startActivity(intent);
											}
										});
								selectTip.show();
							} else {
								slideDownload(presentation);
							}
						}
					});

			// The button is hidden when the presentation has no attachment list (id below 1), has
			// a show value of 0, or fails the permission check on that attachment list.
			if (presentation.getAttachmentlistId() < 1 || presentation.getShow() == 0
					|| !Configuration.hasPermission(presentation.getAttachmentlistId(), 9, 8)) {
				headerRightButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first steps through pages opened inside the abstract; only when there is no WebView
		// history does the key reach the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void generateView() {
		if (presentation != null) {

			TextView title = (TextView) findViewById(R.id.PresentationTitleTV);
			title.setText(presentation.getSubject());
			title.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));
			// The abstract comes from the presentation summary, and the title bar takes the
			// session colour so the header matches the session.
			loadWebViewContent(this.webView, presentation.getSummary());
			final TableLayout table = (TableLayout) this.findViewById(R.id.PresentationDetailTL);
			table.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddeIME(table);
				}
			});

			if (presenters != null && presenters.size() > 0) {
				android.widget.TableRow.LayoutParams lp = new android.widget.TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(0, 0, 0, 0);
				for (int i = 0; i < presenters.size(); i++) {
					final Attendee presenter = presenters.get(i);
					TableRow t = new TableRow(this);
					View v = LayoutInflater.from(this).inflate(R.layout.program_detail_speaker_line, null);

					LinearLayout ll = (LinearLayout) v;
					ll.setLayoutParams(lp);

					ImageView ivSpeaker = (ImageView) v.findViewById(R.id.programDetailSpeakerIV);

					try {
						// Any exception while resolving or loading the photo is dropped, so one
						// bad image does not stop the remaining presenter rows from being built.
						String filePath = DataLoader.sgetImagePathPeople(presenter);
						setImageBitmapFromSDCard(ivSpeaker, filePath);
					} catch (Exception e) {

					}
					TextView tvSpeaker = (TextView) v.findViewById(R.id.programDetailSpeakerTV);

					TextView tvSpeakerContent = (TextView) v.findViewById(R.id.programDetailSpeakerContentTV);
					// Builds "First Last", then appends the talk function in parentheses when a
					// Talk is found for this user in this session, e.g. "First Last (Function)".
					String txt = presenter.getFirstName() + " " + presenter.getLastName();
					Talk talk = Configuration.findTalkWithFunction(presenter.getUserId(), session.getId());
					if (talk != null) {
						txt += " (" + talk.getFunctionName() + ")";
					}

					// Name-first layout is used whenever companyFirst is off or the presenter has
					// no organization. Only when both hold is the organization on the top line.
					if (!Configuration.findBoolConfigByKey("companyFirst") || !StringUtil.isNotEmpty(presenter.getOrganization())) {
						// if user does not have an organization, use the old way (name first)
						// original way: agenda detail speaker name - you can click on it
						tvSpeaker.setText(txt);

						// original way: agenda detail speaker title and company - you can click on it
						txt = getUserTitles(presenter);
						tvSpeakerContent.setText(txt);
					} else {
						// if user has an organization set, switch to displaying company first, name second
						tvSpeaker.setText(presenter.getOrganization());

						// Company-first layout puts the name, optional function and job title
						// together on the second line, e.g. "First Last (Function), Title".
						txt = txt + ", " + presenter.getTitle();
						tvSpeakerContent.setText(txt);
					}

					ImageView ivSpeakerSurvey = (ImageView) v.findViewById(R.id.programDetailSpeakerSurveyIV);
					ivSpeakerSurvey.setVisibility(View.INVISIBLE);
					t.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("attendee", presenter);
							intent.setClass(ProgramDetailPresentationWebActivity.this, AttendeeDetailActivity.class);
							startActivity(intent);
						}
					});
					t.addView(v);
					table.addView(t);

				}
			}
		}

	}

	/**
	 * Runs DataLoader.sgetImagePathPeople for each presenter on a background thread, then builds
	 * the view on the UI thread. Exceptions are swallowed, so the dialog is still dismissed and
	 * the screen still built if a lookup fails.
	 */
	private class LoadingShowTask extends AsyncTask<Attendee[], Integer, String> {

		@Override
		protected String doInBackground(Attendee[]... params) {
			try {
				if (params != null && params.length > 0) {
					Attendee[] presenters = params[0];
					for (Attendee presenter : presenters) {
						DataLoader.sgetImagePathPeople(presenter);
					}
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			loadingDialog.dismiss();
			generateView();
		}
	}
}
