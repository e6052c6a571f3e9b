/*
 * Screen with three notification toggles that writes each change straight into the shared
 * preferences held by RelianceACOApp. On creation each checkbox is set from its stored boolean,
 * read as true when the key was never written, and each click listener stores the box's new state
 * under the same key. Creation and every user interaction call RelianceACOApp.startSession, and
 * the menu's sign-out item hands off to SignOutActivity with the current session id.
 */
package com.britevan.relianceacoalerts;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

public class SettingsActivity extends AppCompatActivity {

    private SeekBar volumeSeekbar = null;
    private CheckBox checkShowNotifications = null;
    private CheckBox checkVibrateWhenNotify = null;
    private CheckBox checkSound = null;

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Runs on every touch or key event reaching this activity, so startSession is called again
        // for each one.
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // While this screen is in front, the hardware volume keys adjust the notification stream,
        // not the default one.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setIcon(R.mipmap.ic_launcher);

        checkShowNotifications = (CheckBox) findViewById(R.id.check_show_notifications);
        checkVibrateWhenNotify = (CheckBox) findViewById(R.id.check_vibrate_on_notify);
        checkSound = (CheckBox) findViewById(R.id.check_sound);

        // A missing key reads as true, so notifications, vibration and sound all show as enabled
        // until the user first toggles them.
        if(RelianceACOApp.mPref.getBoolean("show_notifications", true))
            checkShowNotifications.setChecked(true);
        else
            checkShowNotifications.setChecked(false);

        if(RelianceACOApp.mPref.getBoolean("vibrate_when_notify",true))
            checkVibrateWhenNotify.setChecked(true);
        else
            checkVibrateWhenNotify.setChecked(false);

        if(RelianceACOApp.mPref.getBoolean("sound_on",true))
            checkSound.setChecked(true);
        else
            checkSound.setChecked(false);

        //store each checkbox state in preferences when clicked
        checkShowNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isChecked already holds the toggled state when onClick runs; apply writes the
                // change to disk asynchronously without blocking the UI thread.
                RelianceACOApp.mEditor.putBoolean("show_notifications",checkShowNotifications.isChecked());
                RelianceACOApp.mEditor.apply();
            }
        });

        checkVibrateWhenNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RelianceACOApp.mEditor.putBoolean("vibrate_when_notify",checkVibrateWhenNotify.isChecked());
                RelianceACOApp.mEditor.apply();
            }
        });

        checkSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RelianceACOApp.mEditor.putBoolean("sound_on",checkSound.isChecked());
                RelianceACOApp.mEditor.apply();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        // Handle sign out menu item click
        if (item.getItemId() == R.id.action_signout) {

            // The constructor itself starts the logout request on a background thread; the new
            // object is not kept.
            new SignOutActivity(getApplicationContext(),RelianceACOApp.sessionID,"sign_out");
            result=true;
        }else{
            // Every other item, including the home button, falls through to the default handling.
            result=super.onOptionsItemSelected(item);
        }

        return result;
    }
}
