/*
 * Shows a splash layout for two seconds, then decides where the app starts. After the delay it
 * clears the stored session if more minutes than RelianceACOApp.SESSION_TIMEOUT_MINUTES passed
 * since the stored destroy_time, and keeps any "msg" extra as the latest alert. It opens the
 * disclaimer until the user has agreed, otherwise the login screen when no session id is stored or
 * the home screen when one is. The splash then finishes itself.
 */
package com.britevan.relianceacoalerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.britevan.relianceacoalerts.Activities.DisclaimerActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

public class SplashActivity extends Activity {

    Intent mainIntent;
    /**
     * Delay in milliseconds before routing.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {

                 Long destroyedOn = RelianceACOApp.mPref.getLong("destroy_time",0);
                 Log.d("RACOTime DestroyedOn ",String.valueOf(destroyedOn));

                 // Both times are whole minutes since the epoch: currentTimeMillis divided by
                 // 60000, so 120000 ms gives 2. When destroy_time was never stored it reads as 0,
                 // and diff equals the whole current minute count.
                 Long onCreate = System.currentTimeMillis()/60000;
                 String timeNow = onCreate.toString();
                 Log.d("RACOTime onCreate ",timeNow);

                 Long diff = onCreate - destroyedOn;
                 Log.d("RACOTime Difference ",String.valueOf(diff));

                // Strictly greater: a gap exactly equal to the timeout keeps the session.
                if(diff > RelianceACOApp.SESSION_TIMEOUT_MINUTES){
                    //session expired, clear it
                    RelianceACOApp.mEditor.putString("sessionId", "");
                    RelianceACOApp.mEditor.apply();
                }

                if(getIntent().hasExtra("msg")) {
                    Log.d("RACO Alerts ",getIntent().getStringExtra("msg"));
                    RelianceACOApp.latestAlert=getIntent().getStringExtra("msg");
                }

                boolean agree= RelianceACOApp.mPref.getBoolean("agree", false);
                if(!agree){
                mainIntent = new Intent(SplashActivity.this,DisclaimerActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                }else{

                // Read after the possible clear above, so an expired session routes to login.
                RelianceACOApp.sessionID=RelianceACOApp.mPref.getString("sessionId", "");
                // An empty string means signed out; the default "" also covers a key that was
                // never written.
                if(RelianceACOApp.sessionID.contentEquals("")){
                    mainIntent = new Intent(SplashActivity.this,LoginActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);

                }else{
                    mainIntent = new Intent(SplashActivity.this,HomeActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                }


                }

                    // Finishing removes the splash, so Back does not return to it.
                    SplashActivity.this.finish();

                }
            }, SPLASH_DISPLAY_LENGTH);
    }
}
