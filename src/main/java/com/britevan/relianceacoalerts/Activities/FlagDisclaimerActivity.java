/*
 * Shows the disclaimer. Accept opens the home screen as the root of a fresh task, and Decline only
 * closes this screen.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.britevan.relianceacoalerts.R;

/**
 * The disclaimer shown after each login: Accept goes on to the home screen, Decline closes it.
 */
public class FlagDisclaimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        final Button bttnAgree = (Button) findViewById(R.id.bttnAccept);
        bttnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(FlagDisclaimerActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task,
                // this one included, so Back from the home screen leaves the app instead of
                // returning here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        final Button bttnDecline = (Button) findViewById(R.id.bttnDecline);
        bttnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without starting another screen, so the user returns to whatever lies
                // below it in the task.
                finish();
            }
        });
    }
}
