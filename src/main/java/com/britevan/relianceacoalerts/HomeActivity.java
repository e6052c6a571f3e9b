/*
 * Home screen showing three alert categories with unread counts stored in SharedPreferences
 * through RelianceACOApp.mPref and mEditor. On create and on every resume, showAlert reads the
 * "emergencyMessages", "admitMessages" and "dischargeMessages" counts. It writes each positive
 * count beside its image and spins that image. Tapping an image zeroes its count and opens
 * AlertsListActivity for that category. The on-call switch mirrors the "show_notifications" flag,
 * and onDestroy records the time in minutes under "destroy_time".
 */
package com.britevan.relianceacoalerts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.AlertsListActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

public class HomeActivity extends AppCompatActivity {

    TextView textAdmittedCount,textEmergencyCount,textDischargedCount;
    ImageView imageAdmitted,imageEmergency,imageDischarged;
    Switch switchOnCall;

    /**
     * Runs on every touch, key or trackball event, so each interaction calls startSession again.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An empty stored session id means no saved login, so LoginActivity is started and this
        // activity is finished.
        if(RelianceACOApp.mPref.getString("sessionId","").contentEquals(""))
        {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setIcon(R.mipmap.ic_launcher);

        textAdmittedCount = (TextView) findViewById(R.id.text_admit_count);
        textEmergencyCount = (TextView) findViewById(R.id.text_emergency_count);
        textDischargedCount = (TextView) findViewById(R.id.text_discharge_count);



        imageAdmitted = (ImageView) findViewById(R.id.image_admitted);
        imageEmergency = (ImageView) findViewById(R.id.image_emergency);
        imageDischarged = (ImageView) findViewById(R.id.image_discharged);

        switchOnCall = (Switch) findViewById(R.id.switchOnCall);
        // setOnCall runs before the listener is attached, so setting the first switch state does
        // not write the preference back.
        setOnCall();
        switchOnCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store isChecked, so the flag always ends equal to the switch
                // state.
                if (isChecked) {
                    RelianceACOApp.mEditor.putBoolean("show_notifications", isChecked);
                } else {
                    RelianceACOApp.mEditor.putBoolean("show_notifications", isChecked);
                }
                RelianceACOApp.mEditor.apply();
            }
        });
        // calling on first time
        showAlert();

        imageAdmitted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is zeroed and the label is cleared here because showAlert only
                // writes positive counts and would otherwise leave the old number showing.
                RelianceACOApp.mEditor.putInt("admitMessages", 0);
                RelianceACOApp.mEditor.apply();

                textAdmittedCount.setText("");
                startIntent(v, getResources().getString(R.string.text_admitted));
            }

        });
        imageEmergency.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelianceACOApp.mEditor.putInt("emergencyMessages", 0);
                RelianceACOApp.mEditor.apply();

                textEmergencyCount.setText("");
                startIntent(v, getResources().getString(R.string.text_emergency));
            }
        });
        imageDischarged.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelianceACOApp.mEditor.putInt("dischargeMessages", 0);
                RelianceACOApp.mEditor.apply();

                textDischargedCount.setText("");
                startIntent(v,getResources().getString(R.string.text_discharged));
            }
        });

    }

    /**
     * Plays R.anim.clockwise once on the given view; showAlert uses it to mark categories with
     * unread alerts.
     */
    public void clockwise(View v){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
        v.startAnimation(anim);
    }

    /**
     * The category title from string resources reaches AlertsListActivity as the "alert_type"
     * extra.
     */
    private void startIntent(View v, String string) {
        Intent intent = new Intent();
          intent.setClass(HomeActivity.this, AlertsListActivity.class);
          intent.putExtra("alert_type",string);
            startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading preferences again on resume picks up counts and the notifications flag changed
        // while another screen was in front.
        setOnCall();
        showAlert();

    }
    private void showAlert() {

        // Resets the in-memory count, the latest alert (to the four-letter text "null", not a Java
        // null) and the stored "otherMessages" count whenever this screen shows.
        RelianceACOApp.numMessages=0;
        RelianceACOApp.latestAlert = "null";

        RelianceACOApp.mEditor.putInt("otherMessages", 0);
        RelianceACOApp.mEditor.apply();

        // A count of 0 leaves the label untouched. Example: emergencyMessages 3 sets the label to
        // "3" and spins the emergency image.
        if(RelianceACOApp.mPref.getInt("emergencyMessages", 0) > 0) {
          textEmergencyCount.setText(String.valueOf(RelianceACOApp.mPref.getInt("emergencyMessages", 0)));
            clockwise(imageEmergency);
        }
        if(RelianceACOApp.mPref.getInt("admitMessages", 0) > 0) {
           textAdmittedCount.setText(String.valueOf(RelianceACOApp.mPref.getInt("admitMessages", 0)));
            clockwise(imageAdmitted);
        }
        if(RelianceACOApp.mPref.getInt("dischargeMessages", 0) > 0) {
           textDischargedCount.setText(String.valueOf(RelianceACOApp.mPref.getInt("dischargeMessages", 0)));
            clockwise(imageDischarged);
        }
    }

    private void setOnCall() {

        // A missing key reads as true, so notifications count as on until the user switches them
        // off.
        if(RelianceACOApp.mPref.getBoolean("show_notifications", true))
            switchOnCall.setChecked(true);
        else
            switchOnCall.setChecked(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // Sign-out is handed to a SignOutActivity built with the application context, the
            // static session id and the mode "sign_out"; the object is not kept.
            new SignOutActivity(getApplicationContext(),RelianceACOApp.sessionID,"sign_out");
        }
        else if(id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
        else {
            // Items other than sign-out and settings get the default handling; the two handled
            // items return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Integer division by 60000 gives whole minutes since the epoch: 150000 ms stores 2.
        Long tsLong = System.currentTimeMillis()/60000;

        String ts = tsLong.toString();
        Log.d("RACOTime ondestroy ", ts);
        RelianceACOApp.mEditor.putLong("destroy_time", tsLong);
        RelianceACOApp.mEditor.apply();

    }
}
