/*
 * The home dashboard screen: it sends the user to LoginActivity when no session is stored, and
 * otherwise makes sure the chat service is running. It shows pending emergency, admit and
 * discharge alert counts read from RelianceACOApp.mPref, and the unread chat count from
 * RelianceACOApp.db. It also opens the alert list, chat, meeting and settings screens, and toggles
 * an on-call flag. The preference keys are shared state with other screens: opening an alert list
 * zeroes its key, and showAlert redraws the badges from whatever values are stored. onResume
 * registers a broadcast receiver that onPause must unregister, so the two calls stay paired.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Classes.SmackConnection;
import com.britevan.relianceacoalerts.Models.ZoomUser;
import com.britevan.relianceacoalerts.R;
import com.britevan.relianceacoalerts.Services.SmackService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class HomeActivity extends AppCompatActivity {
    ImageView imageAdmitted, imageEmergency, imageDischarged, imageXmppIM, imageZoomMeeting,switchOnCall;
    TextView textAdmittedCount, textEmergencyCount, textDischargedCount, textChatCount;
    /**
     * A new receiver is created on every onResume and replaces this reference; onPause unregisters
     * whichever one is current.
     */
    private BroadcastReceiver mReceiver;
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Every touch or key event repeats the startSession call that onCreate makes, passing the
        // application context.
        RelianceACOApp.startSession(getApplicationContext());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty sessionId means no one is logged in, so the user is sent to LoginActivity and
        // nothing of this screen is built.
        if (RelianceACOApp.mPref.getString("sessionId", "").contentEquals("")) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            // Android requires super.onCreate even when the activity finishes at once. Because
            // finish() is called here, onDestroy still runs for this instance, so it stops
            // SmackService and writes destroy_time.
            super.onCreate(savedInstanceState);
            return;
        }
        // The service is started only from the DISCONNECTED state; any other state leaves the
        // running service alone.
        if(SmackService.getState().equals(SmackConnection.ConnectionState.DISCONNECTED)){
            Log.d("RACO Alerts ", "XMPP Home startService");
            Intent intentService = new Intent(getApplicationContext(), SmackService.class);
            startService(intentService);
        }
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Init Actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setIcon(R.mipmap.ic_launcher);

        textAdmittedCount = (TextView) findViewById(R.id.text_admit_count);
        textEmergencyCount = (TextView) findViewById(R.id.text_emergency_count);
        textDischargedCount = (TextView) findViewById(R.id.text_discharge_count);
        textChatCount = (TextView) findViewById(R.id.text_chat_total_count);
        imageXmppIM = (ImageView) findViewById(R.id.image_xmpp_im);
        imageZoomMeeting = (ImageView) findViewById(R.id.image_zoom_meeting);
        imageAdmitted = (ImageView) findViewById(R.id.image_admitted);
        imageEmergency = (ImageView) findViewById(R.id.image_emergency);
        imageDischarged = (ImageView) findViewById(R.id.image_discharged);
        switchOnCall = (ImageView) findViewById(R.id.image_on_call);
        // Each tap flips the stored show_notifications flag and swaps the on-call icon to match.
        switchOnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNotificationsOnOff();
            }
        });

        imageXmppIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, ChatHomeActivity.class);
                startActivity(intent);
            }
        });
        imageZoomMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, ZoomMeetingActivity.class);
                startActivity(intent);
            }
        });
        imageAdmitted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is blanked before startIntent zeroes the stored count. When the user
                // returns, showAlert finds 0 and leaves the badge empty.
                textAdmittedCount.setText("");
                startIntent(view, getResources().getString(R.string.text_admitted), "admitMessages");
            }
        });
        imageEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textEmergencyCount.setText("");
                startIntent(view, getResources().getString(R.string.text_emergency), "emergencyMessages");
            }
        });
        imageDischarged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDischargedCount.setText("");
                startIntent(view, getResources().getString(R.string.text_discharged), "dischargeMessages");
            }
        });
        // Draws the badges now; onResume repeats this so counts that change while the screen is
        // hidden also appear.
        showAlert();
    }
    /**
     * Loads the clockwise animation and plays it on the given view. showAlert uses it to spin each
     * icon that has pending alerts.
     */
    public void clockwise(View view){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise);
        view.startAnimation(animation);
    }
    /**
     * prefType is the preference key holding that list's count, e.g. "admitMessages". alert_type
     * is the localized title passed to AlertsListActivity as the "alert_type" extra.
     */
    private void startIntent(View view, String alert_type, String prefType){
        RelianceACOApp.mEditor.putInt(prefType,0); //Clear notification count when we are opening an alert list
        RelianceACOApp.mEditor.apply();
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, AlertsListActivity.class);
        intent.putExtra("alert_type", alert_type);
        startActivity(intent);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // The badge is reset first, so an unread count of zero shows blank instead of a stale
        // number.
        textChatCount.setText("");
        int count = RelianceACOApp.db.getChatUnreadCount();
        if(count > 0){
            textChatCount.setText(String.valueOf(count));
        }
        // The icon is redrawn here because SettingsActivity or another screen may have changed
        // show_notifications while this one was paused.
        setOnCall();
        showAlert();
        registerReceiver();
        // Available presence is sent only once the XMPP connection is authenticated; in any
        // earlier state, nothing is sent.
        if(SmackService.getState().equals(SmackConnection.ConnectionState.AUTHENTICATED)){
            SmackConnection.sendAvailable();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // This unregisters the receiver made in the matching onResume. Leaving it registered would
        // keep updating views of a paused activity.
        unregisterReceiver(mReceiver);
    }
    //Register receiver to get new message status received in Chat Thread
    private void registerReceiver() {

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("RACO ", "Broadcast Received" + action);
                // The filter admits only the newmessage action, so that is the only case handled
                // here.
                switch (action) {
                    case "com.britevan.relianceacoalerts.Services.newmessage":
                        int count = RelianceACOApp.db.getChatUnreadCount();
                        // Only a positive count is written; a count of zero leaves the badge text
                        // unchanged.
                        if(count > 0){
                            textChatCount.setText(String.valueOf(count));
                        }
                    break;

                }
            }
        };

        IntentFilter filter = new IntentFilter("com.britevan.relianceacoalerts.Services.newmessage");
        filter.addAction("com.britevan.relianceacoalerts.Services.newmessage");
        registerReceiver(mReceiver, filter);
    }
    //Show Notifications on UI
    private void showAlert(){
        // Opening the dashboard clears the in-memory message tally, the latestAlert marker (set to
        // the literal text "null") and the otherMessages count, which has no badge of its own.
        RelianceACOApp.numMessages = 0;
        RelianceACOApp.latestAlert = "null";
        RelianceACOApp.mEditor.putInt("otherMessages",0);
        RelianceACOApp.mEditor.apply();
        // Each category is shown only when its count is positive. For example, emergencyMessages =
        // 3 sets the emergency badge to "3" and spins its icon, while a stored 0 leaves that badge
        // and icon untouched.
        if(RelianceACOApp.mPref.getInt("emergencyMessages",0) > 0){
            textEmergencyCount.setText(String.valueOf(RelianceACOApp.mPref.getInt("emergencyMessages", 0)));
            clockwise(imageEmergency);
        }
        if(RelianceACOApp.mPref.getInt("admitMessages",0) > 0){
            textAdmittedCount.setText(String.valueOf(RelianceACOApp.mPref.getInt("admitMessages", 0)));
            clockwise(imageAdmitted);
        }
        if(RelianceACOApp.mPref.getInt("dischargeMessages",0) > 0){
            textDischargedCount.setText(String.valueOf(RelianceACOApp.mPref.getInt("dischargeMessages", 0)));
            clockwise(imageDischarged);
        }
    }

    private void setOnCall(){
        // The flag defaults to true, so a user who has never toggled it sees the on-call icon.
        if(RelianceACOApp.mPref.getBoolean("show_notifications",true)){
            switchOnCall.setImageResource(R.drawable.ic_oncall);
        } else {
            switchOnCall.setImageResource(R.drawable.ic_offcall);
        }
    }
    private void setNotificationsOnOff () {
        // The same default of true applies here: the first tap stores false and shows the off-call
        // icon, and a second tap stores true again.
        boolean isOnCall = RelianceACOApp.mPref.getBoolean("show_notifications",true);
        if(isOnCall){
            RelianceACOApp.mEditor.putBoolean("show_notifications",false);
            switchOnCall.setImageResource(R.drawable.ic_offcall);
        } else {
            RelianceACOApp.mEditor.putBoolean("show_notifications",true);
            switchOnCall.setImageResource(R.drawable.ic_oncall);
        }
        // A single apply commits whichever branch ran; apply writes asynchronously, and the
        // in-memory preference reflects the change right away.
        RelianceACOApp.mEditor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // SignOutActivity is constructed with the application context, the stored sessionId
            // (or "" if absent) and the "sign_out" tag, and no reference to it is kept. Returning
            // true marks the menu item as handled.
            new SignOutActivity(getApplicationContext(),RelianceACOApp.mPref.getString("sessionId", ""),"sign_out");
            return true;
        }
        else if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(HomeActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        // Any other item, including the action bar home button, is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("RACO Alerts ", "XMPP stopService");
        // The chat service is stopped whenever this screen is destroyed, including the early
        // finish() on the way to LoginActivity.
        Intent intentService = new Intent(getApplicationContext(),SmackService.class);
        stopService(intentService);
        // Whole minutes since the epoch, truncated by integer division; for example, 125000 ms
        // gives 2.
        Long tsLong = System.currentTimeMillis()/60000;
        String ts = tsLong.toString();
        Log.d("RACOTime ondestroy ",ts);
        RelianceACOApp.mEditor.putLong("destroy_time", tsLong);
        RelianceACOApp.mEditor.apply();
    }
    /**
     * Takes one parameter, params[0], passes it to HttpConnection.getZoomHostID, and parses the
     * JSON reply into a ZoomUser with Gson. The outcome is only logged or shown as a toast, and
     * the task always returns "", so onPostExecute receives nothing useful.
     */
    public class GetHostID extends AsyncTask<String, String, String> {
        Context context;
        ZoomUser zoomUser;
        /**
         * isCreated is set to false in the constructor and not changed anywhere in this class.
         */
        boolean isCreated;

        public GetHostID(Context context){
            this.context = context;
            zoomUser = new ZoomUser();
            isCreated = false;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                    // Network availability is checked before any request; when offline, only the
                    // no-connection toast is shown.
                    if (HttpConnection.isNetworkOnline(HomeActivity.this)) {
                        HttpConnection httpConnection = new HttpConnection(HomeActivity.this);
                        InputStream result = httpConnection.getZoomHostID(params[0]);
                        // A null stream is treated as a server failure and produces the
                        // connection-failed toast instead of a parse attempt.
                        if (result != null ) {
                            Log.d("RACO Alerts ", " API getZoomHostID " + HttpConnection.readStream(result));
                            Reader reader = new InputStreamReader(result);
                            Gson gson = new Gson();
                            zoomUser= gson.fromJson(reader, ZoomUser.class);
                            String hostId = zoomUser.getId();
                            // A parsed user without an id is reported with the same failure toast
                            // that the exception handler uses.
                            if (hostId != null) {
                                Log.d("RACO Alerts ", "Zoom User " + zoomUser.getId() + zoomUser.getFirst_name());
                            } else {
                                // doInBackground runs on a worker thread, so every toast in this
                                // task is posted to the UI thread through runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(HomeActivity.this,"Fetch Zoom User Failed ", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(HomeActivity.this,getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(HomeActivity.this,getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, whether from I/O, parsing or a missing params[0], ends in the
                    // generic failure toast instead of crashing the task.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(HomeActivity.this,"Fetch Zoom User Failed ", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }
    }
}
