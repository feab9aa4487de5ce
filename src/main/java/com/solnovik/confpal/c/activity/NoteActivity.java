/*
 * Edits one note and saves it. The note is identified by the object id, type and author id passed
 * in the intent. onCreate fills the text box with the existing body and enables the header save
 * button, which calls sendClick. sendClick stores the trimmed text under the current user, logs
 * the action, closes the screen and then posts a sync of the user's notes to the handler's queue.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class NoteActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL  = "NoteActivity";

	/////////////////////////////
	// Local Variables
	/////////////////////////////
	private EditText message;
	int objectId;
	int type;
	int authorId;
	String noteTitle;
	/////////////////////////////
	// Main Methods
	/////////////////////////////
	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//set keyboard to Adjust_resize mode
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.initialize(savedInstanceState,R.layout.note,-1);
		// Any missing extra defaults to 0.
		this.objectId  = this.thisIntent.getIntExtra("objectId", 0);
		this.type      = this.thisIntent.getIntExtra("type", 0);
		this.authorId  = this.thisIntent.getIntExtra("noteAuthorId", 0);
		this.noteTitle= this.thisIntent.getStringExtra("title");
		this.titleView.setText(I18nUtil.getStr(this,R.string.txt_Note));

		// Without a user or a title extra, onCreate stops here. The box is not filled, the save
		// button is not enabled, and the title stays the generic Note label.
		if (this.user == null || noteTitle==null){
			return;
		} else {
			this.titleView.setText(noteTitle);
		}

		// The lookup uses the author id from the intent, while sendClick saves under the current
		// user's id.
		Note note = Configuration.findNoteByObjectIdTypeAndUserId(this.objectId,this.type,this.authorId);

		this.message = (EditText)this.findViewById(R.id.noteBody);
		message.setText("");
		if (note!=null){
			message.setText( note.getBody());
		}
		////////////////////////////////////////////////////////////
		// Set Header Click
		////////////////////////////////////////////////////////////
		this.enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_save, 0, 
				new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendClick();
			}
		});

	}

	/////////////////////////////
	// Local Methods
	/////////////////////////////

	private void sendClick(){
		// Whitespace is trimmed before saving.
		String msg=StringUtil.getTextStringTrim(message);
		Configuration.saveNote(msg,user.getId(),objectId,type);
		Configuration.logAction("note saved",""+objectId,""+type,getDeviceInfo());

		Toast.makeText(this, I18nUtil.getStr(this,R.string.txt_NoteSaved), Toast.LENGTH_LONG).show();
		finish();
		// The post runs after the current click handling returns, so the toast and finish happen
		// before syncNotes starts.
		new Handler().post(new Runnable(){
			@Override
			public void run(){
				DataLoader.syncNotes(user.getId());
			}
		});

	}

}
