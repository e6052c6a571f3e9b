/*
 * Shows three notification preferences as checkboxes read from RelianceACOApp.mPref, each
 * defaulting to true, and writes a box's new state back through the shared mEditor as soon as it
 * is clicked. Volume keys act on the notification stream here, and each user interaction renews
 * the session.
 */
package com.britevan.relianceacoalerts.Activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;

public class SettingsActivity extends AppCompatActivity
{
    private SeekBar volumeSeekbar = null;
    private CheckBox checkShowNotifications = null;
    private CheckBox checkVibrateWhenNotify = null;
    private CheckBox checkSound = null;

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();

        RelianceACOApp.startSession(getApplicationContext());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Renews the session on creation and in onUserInteraction, as ScheduleMeetingActivity
        // does.
        RelianceACOApp.startSession(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // While this screen is in front, the volume keys change the notification volume.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

        checkShowNotifications = (CheckBox) findViewById(R.id.check_show_notifications);
        checkVibrateWhenNotify = (CheckBox) findViewById(R.id.check_vibrate_on_notify);
        checkSound = (CheckBox) findViewById(R.id.check_sound);

        // A missing key reads as true, so a box starts checked when nothing is stored for it yet.
        boolean showNotification = RelianceACOApp.mPref.getBoolean("show_notifications", true);

        if(showNotification)
            checkShowNotifications.setChecked(true);
        else
            checkShowNotifications.setChecked(false);

        boolean vibrateOnNotify = RelianceACOApp.mPref.getBoolean("vibrate_when_notify", true);

        if(vibrateOnNotify)
            checkVibrateWhenNotify.setChecked(true);
        else
            checkVibrateWhenNotify.setChecked(false);

        boolean soundOn = RelianceACOApp.mPref.getBoolean("sound_on", true);

        if(soundOn)
            checkSound.setChecked(true);
        else
            checkSound.setChecked(false);

        checkShowNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. Because mEditor is shared, it also applies any other edits pending
                // on it.
                RelianceACOApp.mEditor.putBoolean("show_notifications", checkShowNotifications.isChecked());
                RelianceACOApp.mEditor.apply();
            }
        });

        checkVibrateWhenNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                RelianceACOApp.mEditor.putBoolean("vibrate_when_notify", checkVibrateWhenNotify.isChecked());
                RelianceACOApp.mEditor.apply();
            }
        });

        checkSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                RelianceACOApp.mEditor.putBoolean("sound_on", checkSound.isChecked());
                RelianceACOApp.mEditor.apply();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            // Sign-out passes the stored sessionId, or "" if none is stored, to SignOutActivity;
            // this switch has no settings case.
            case R.id.action_signout:
            {
                new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId", ""), "sign_out");
                break;
            }

            default:
            {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }
}
