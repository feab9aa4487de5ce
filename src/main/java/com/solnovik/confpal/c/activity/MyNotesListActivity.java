/*
 * Shows the current user's notes of one type (session, person or exhibitor) in a list, and emails
 * all of them as one HTML body. onCreate reads the type from the intent and wires both the row
 * click handler and the header email button. onResume calls display, which loads the notes through
 * Configuration and builds a HomeTocLVAdapter over them. The adapter's html method renders one
 * note as a header, looked up by the note's object id, followed by its body. The email button
 * calls that same method for every note, so list rows and the mailed text share one format; it
 * needs display to have run first, since it reads both datas and adapter.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's notes of one type and offers to email all of them as one HTML body.
 */
public class MyNotesListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL  = "MyNotesListActivity";

	////////////////////
	// Class Variables
	////////////////////
	// note type: 1 = session, 2 = attendee, 3 = exhibitor
	private int			type		= MyNotesActivity.TYPE_NOTES_FOR_SESSION;
	/**
	 * List view filled by the adapter that display builds.
	 */
	private ListView homeTocListView = null;
	/**
	 * Created in display. The email button calls its html method, so it is null until the first
	 * onResume.
	 */
	private HomeTocLVAdapter  adapter 		= null;

	/**
	 * Stays empty until display loads it. Because display reloads only while this is empty, later
	 * resumes keep the same list and adapter; an empty result is fetched again on each resume.
	 */
	List<Note> 		datas 		= new ArrayList<Note>();

	////////////////////
	// Main Methods
	////////////////////
	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState,R.layout.mynotes_list,-1);
		
		String name =I18nUtil.getStr(this,R.string.txt_MyNotes);
		// Falls back to session notes when the intent carries no type extra.
		this.type   = thisIntent.getIntExtra("type",MyNotesActivity.TYPE_NOTES_FOR_SESSION);
		// A title passed by the caller replaces the localized default.
		if (paramTitle!=null)name=paramTitle;
		this.titleView.setText(name);
		////////////////////////////////////////////////////////////
		// Set Notes List View
		////////////////////////////////////////////////////////////
		homeTocListView              = (ListView) this.findViewById(R.id.myNotesListLV);

		// Passes the tapped row position on to onClickItem.
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MyNotesListActivity.this.onClickItem(arg2);
			}
		};
		homeTocListView.setOnItemClickListener(mLeftListOnItemClick);

		// Resizes the header button to getDp(22) high and getDp(28) wide before it becomes the
		// email action.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.headerRightButton.getLayoutParams();
		lp.height = getDp(22);
		lp.width  = getDp(28);
		enableHeaderRightButton(R.drawable.action_intitle, -1, R.string.txt_EmailNotes, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setType("text/html");
				String email="";
				// Only a user with a positive id gets their own address filled in as the
				// recipient.
				if(user.getId()>0){
					 email=user.getEmail();
				}
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
				// The subject is the localized template with the conference name substituted.
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(I18nUtil.getStr(MyNotesListActivity.this, R.string.txt_MyNotesFrom),
						conference.getName()));
				// Joins every note's HTML in list order; each note ends in <br>, which keeps
				// consecutive notes apart.
				StringBuffer sb=new StringBuffer();
				for (Note note : datas) {
					sb.append(adapter.html(note));
				}
				// Html.fromHtml turns the notes' markup into styled text for mail clients that
				// take EXTRA_TEXT.
				i.putExtra(android.content.Intent.EXTRA_TEXT,   Html.fromHtml(sb.toString()));
				// The chooser lets the user pick which app sends the mail.
				startActivity(Intent.createChooser(i,I18nUtil.getStr(MyNotesListActivity.this, R.string.txt_SendEmail)));
			}
		});
	}


	@Override
	public void onResume(){
		super.onResume();

		display();

	}




	////////////////////
	// Local Methods
	////////////////////
	private void display(){

		// load new data and set it
		if (datas.size() == 0){
			// Notes are selected by the current type and the current user's id.
			datas = Configuration.loadNotes(this.type, this.user.getId());
			// The adapter reads this same datas list by position.
			this.adapter = new HomeTocLVAdapter(MyNotesListActivity.this, datas);
			this.homeTocListView.setAdapter(adapter);
		}
	}


	private void onClickItem(int arg2){
	}
	////////////////////
	// Classes
	////////////////////
	/**
	 * ListView Adapter
	 */
	public class HomeTocLVAdapter extends MyBaseAdapter {

		/**
		 * The row count is fixed from datas.size() at construction, while fillDataToView reads the
		 * activity's datas field. Both refer to the list that display has just loaded.
		 */
		public HomeTocLVAdapter(Context ctx, List<Note> datas) {
			super(ctx,datas.size(),"MyNotesListT");
			setUseCachedView(false);//don't use cached views
		}

		@Override
		protected View buildView(int i) {
			// Inflated without a parent; with cached views off, a fresh view is built for every
			// row.
			View itemView = inflater.inflate(R.layout.listview_notes_item, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {

		}

		@Override
		protected void fillDataToView(View v, int position){

			TextView tv=((TextView)v.findViewById(R.id.homeNameTV));
			// Clears any previous text before appending the styled note.
			tv.setText("");
			tv.append(Html.fromHtml(html(datas.get(position))));
		}

		/** A note as HTML: a header by type, then its body. */
		String html(Note data) {
			// For a session note whose session exists, the result is like <b>Name</b><div
			// ...>date, start - end</div> followed by the body. If the referenced object is not
			// found, or the type matches none of the three branches, only the body is returned.
			String content="";
			if(type==MyNotesActivity.TYPE_NOTES_FOR_SESSION){
				Session obj=Configuration.findSessionById(data.getObjectId());
				if(obj!=null)
					content = String.format("<b>%s</b><div style='font-size:10pt;'>%s, %s - %s</div>",
							obj.getName(),obj.getDateStr(),TimeUtil.getStringForTime(obj.getStartTime()),TimeUtil.getStringForTime(obj.getEndTime()));
			}else if(type==MyNotesActivity.TYPE_NOTES_FOR_PEOPLE){
				User obj=Configuration.findUserById(data.getObjectId());
				if(obj!=null)
					content= String.format("<b>%s %s</b><div style='font-size:10pt;'>%s, %s</div>",
							obj.getFirstName(),obj.getLastName(),obj.getTitle(),obj.getOrganization());
			}else if(type==MyNotesActivity.TYPE_NOTES_FOR_EXHIBITOR){
				Exhibitor obj = Configuration.findExhibitorById(data.getObjectId());
				if (obj!=null)
					content=String.format("<b>%s</b><div style='font-size:10pt;'>%s</div>",
							obj.getName(),obj.getPhone());
			}

			// Turns newlines into <br> so that line breaks survive Html.fromHtml. For example, a
			// body of "a\nb" becomes "a<br>b<br>".
			content+=data.getBody().replaceAll("\n", "<br>")+"<br>";
			return content;
		}
	}
}
