/*
 * Shows the splash layout, then after a delay decides where the app starts. It ends a stored
 * session idle longer than SESSION_TIMEOUT_MINUTES and keeps any alert text from the msg extra. It
 * then opens the disclaimer if not yet accepted, login if there is no session, or the home screen
 * after restoring the user and display names. The splash finishes itself on every route.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;

public class SplashActivity extends Activity
{
    /**
     * Delay in milliseconds before the routing below runs; the Handler is created on the main
     * thread, so the Runnable also runs there.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000; // 2 seconds
    Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        /**
         * Showing splash screen with a timer.
         */
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // **********************************************************
                // Verify Session Time Out on App Start up then Set Session ID to Blank if Timed out
                Long destroyedOnTime = RelianceACOApp.mPref.getLong("destroy_time", 0);
                Log.d("RACOTime DestroyedOn ", String.valueOf(destroyedOnTime));

                // destroy_time is compared in whole minutes since the epoch, so the current time
                // is divided by 60000 too: stored 1000 and now 1030 give 30. With nothing stored,
                // the default 0 makes a missing value count as a very long idle time.
                Long currentTimeInMinutes = System.currentTimeMillis() / 60000;
                String minutes = currentTimeInMinutes.toString();

                Log.d("RACOTime onCreate ", minutes);

                Long differenceInMinutes = currentTimeInMinutes - destroyedOnTime;
                Log.d("RACOTime Difference ", String.valueOf(differenceInMinutes));

                //If the difference is greater than 600 min(10 hours) then the session should end
                if(differenceInMinutes > RelianceACOApp.SESSION_TIMEOUT_MINUTES)
                {
                    // Both the stored and the in-memory session ids are blanked, which sends the
                    // user to LoginActivity below.
                    RelianceACOApp.mEditor.putString("sessionId", "");
                    RelianceACOApp.mEditor.apply();
                    RelianceACOApp.sessionID = "";
                }
                // **********************************************************

                // *************************************************************************
                if(SplashActivity.this.getIntent().hasExtra("msg"))
                {
                    Log.d("RACO Alerts ", SplashActivity.this.getIntent().getStringExtra("msg"));
                    // The alert text from the launching intent is kept in the shared latestAlert
                    // field.
                    RelianceACOApp.latestAlert = SplashActivity.this.getIntent().getStringExtra("msg");
                }
                // *************************************************************************

                // check whether the disclaimer was accepted
                boolean result = RelianceACOApp.mPref.getBoolean("agree", false);
                // agree defaults to false, so the disclaimer comes first until it has been
                // accepted.
                if(!result)
                {
                    mainIntent = new Intent(SplashActivity.this, DisclaimerActivity.class);
                    // Clearing the task means Back from the next screen leaves the app instead of
                    // returning to the splash.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                }
                else
                {
                    // verify session is blank or not
                    if(RelianceACOApp.sessionID.contentEquals(""))
                    {
                        // go to login page
                        mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    }
                    else
                    {
                        // Restore the logged-in user from preferences
                        RelianceACOApp.userName = RelianceACOApp.mPref.getString("pr_id","");
                        // pr_id becomes userName, which ScheduleMeetingActivity sends when it
                        // records a meeting.
                        RelianceACOApp.hostName = RelianceACOApp.mPref.getString("display_name","");

                        // go to home page
                        mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    }
                }

                // Runs after whichever of the three screens was started.
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }
}
