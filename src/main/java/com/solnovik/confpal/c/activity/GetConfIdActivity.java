/*
 * Lets the user enter a conference ID and load it. onCreate requests a visible soft keyboard with
 * a resizing layout, then wires the load button to loadClick. loadClick trims the field, shows a
 * toast for empty input, and otherwise asks DataLoader for the conference before opening the home
 * screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class GetConfIdActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "GetConfIdActivity";
    private EditText confIdET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard opens with the screen, and the layout shrinks to stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.initialize(savedInstanceState, R.layout.enter_conference_id, -1);
        confIdET = (EditText) findViewById(R.id.conferenceId);

        Button loadBtn = (Button) findViewById(R.id.loadButton);
        loadBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                loadClick();
            }
        });
    }

    private void loadClick() {
        String confId = StringUtil.getTextStringTrim(confIdET);
        if (StringUtil.isNotEmpty(confId)) {
            // Runs synchronously in the click handler, so the screen waits for the result. A null
            // result means the conference was not found and the screen stays open; else its Home opens.
            Conference result = DataLoader.sloadConference(getDeviceInfo(), confId);
            if (result == null) {
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_ConferenceNotFound), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                // Finishing removes this screen from the back stack, so Back from Home does not
                // return to ID entry.
                finish();
            }
        } else {
            // Empty or whitespace-only input never reaches the loader.
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_EnterValidConfId), Toast.LENGTH_LONG).show();
        }
    }

}
