/*
 * Shows the disclaimer with accept and decline buttons and stores the choice under the "agree"
 * preference: accepting opens the login screen as the start of a new task, and declining closes
 * this screen.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;

public class DisclaimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        mActionBar.setIcon(R.mipmap.ic_launcher);


        final Button bttnAgree = (Button) findViewById(R.id.bttnAccept);
        bttnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(DisclaimerActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and any others in the task, so
                // Back from login does not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                // Saved with apply, which writes to disk in the background; the decline path uses
                // commit, which writes before returning.
                RelianceACOApp.mEditor.putBoolean("agree", true);
                RelianceACOApp.mEditor.apply();
            }
        });

        final Button bttnDecline = (Button) findViewById(R.id.bttnDecline);
        bttnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelianceACOApp.mEditor.putBoolean("agree", false);
                RelianceACOApp.mEditor.commit();
                finish();
            }
        });
    }
}
