/*
 * Screen for joining or starting a Zoom meeting by number through the Zoom SDK. It also has
 * buttons that open the other meeting screens, and a menu for sign-out and settings. The activity
 * registers itself as a meeting listener in onCreate and removes itself in onDestroy, in both
 * cases only if the SDK reports it is initialized. The display name is read from
 * RelianceACOApp.mPref once, at creation, and passed to both join and start. Both onCreate and
 * each user interaction call RelianceACOApp.startSession.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

public class ZoomMeetingActivity extends AppCompatActivity implements MeetingServiceListener {

    /**
     * Read from the "display_name" preference in onCreate, or an empty string if it is absent;
     * used as the in-meeting name for both join and start.
     */
    String displayName;
    private EditText edtMeetingID;

    /**
     * Android calls this for every touch, key or trackball event the activity gets, so
     * startSession runs on each interaction as well as at creation.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_meeting);

        displayName = RelianceACOApp.mPref.getString("display_name","");
        edtMeetingID = (EditText)findViewById(R.id.edit_meeting_id);

        // The listener is added only if the SDK is already initialized here, so if it initializes
        // later this activity gets no onMeetingEvent calls.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            meetingService.addListener(this);
        }
    }

    /**
     * Checks run in order: empty number, then network, then SDK state, and the first failure shows
     * a toast and stops. For example, an input of "   " trims to "" and only the enter-a-number
     * toast appears.
     */
    public void onClickBtnJoinMeeting(View view) {
        String meetingNo = edtMeetingID.getText().toString().trim();
        if (meetingNo.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_enter_a_meeting_number),Toast.LENGTH_LONG).show();
            return;
        }
        if (!HttpConnection.isNetworkOnline(getApplicationContext())){
            Toast.makeText(getApplicationContext(),getString(R.string.error_no_internet_connection),Toast.LENGTH_SHORT).show();
        }else {
            // The please-wait toast is shown before the SDK check, so an uninitialized SDK
            // produces this toast followed by the not-initialized one.
            Toast.makeText(getApplicationContext(), getString(R.string.msg_please_wait), Toast.LENGTH_LONG).show();
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            if (!zoomSDK.isInitialized()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_zoom_sdk_not_initialized), Toast.LENGTH_LONG).show();
                return;
            } else {
                MeetingService meetingService = zoomSDK.getMeetingService();
                MeetingOptions opts = new MeetingOptions();
                opts.no_driving_mode = true;

                meetingService.joinMeeting(this, meetingNo, displayName, opts);
            }
        }
    }

    /**
     * Same checks and order as onClickBtnJoinMeeting, but it starts the meeting as host through
     * startMeeting instead of joining it.
     */
    public void onClickBtnStartMeeting(View view) {
        String meetingNo = edtMeetingID.getText().toString().trim();
        if (meetingNo.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_enter_a_meeting_number),Toast.LENGTH_LONG).show();
            return;
        }

        if (!HttpConnection.isNetworkOnline(getApplicationContext())){
            Toast.makeText(getApplicationContext(),getString(R.string.error_no_internet_connection),Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getApplicationContext(),getString(R.string.msg_please_wait),Toast.LENGTH_LONG).show();
            ZoomSDK zoomSDK = ZoomSDK.getInstance();
            if (!zoomSDK.isInitialized()) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_zoom_sdk_not_initialized), Toast.LENGTH_LONG).show();
                return;
            }else {
                MeetingService meetingService = zoomSDK.getMeetingService();
                MeetingOptions opts = new MeetingOptions();
                opts.no_driving_mode = true;
                // user id, user token and user type (100) of the meeting host
                meetingService.startMeeting(this, "YOUR_ZOOM_USER_ID", "YOUR_ZOOM_USER_TOKEN", 100, meetingNo, displayName, opts);
            }
        }
    }

    /**
     * These three handlers each open another meeting screen with no extras and leave this activity
     * on the back stack.
     */
    public void onClickBtnScheduledMeetings(View view) {
        Intent mIntent = new Intent(this, ScheduledMeetingsActivity.class);
        startActivity(mIntent);
    }

    public void onClickBtnScheduleMeeting(View view) {
        Intent mIntent = new Intent(this, ScheduleMeetingActivity.class);
        startActivity(mIntent);
    }

    public void onClickBtnInvitedMeetings(View view) {
        Intent mIntent = new Intent(this, InvitedMeetingsActivity.class);
        startActivity(mIntent);
    }

    @Override
    protected void onDestroy() {
        // Uses the same isInitialized guard as onCreate and runs before super.onDestroy, so the
        // SDK holds no reference to this activity after it is destroyed.
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            MeetingService meetingService = zoomSDK.getMeetingService();
            meetingService.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {

        // Only the pair of event 3 with error code 4 produces a toast; every other event and error
        // combination is ignored.
        if (meetingEvent == 3 && errorCode == 4) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_zoom_sdk_not_initialized), Toast.LENGTH_SHORT).show();
        }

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
            // The SignOutActivity object is not stored; this code relies only on its construction,
            // with the stored "sessionId" (empty if absent) and the "sign_out" argument.
            new SignOutActivity(getApplicationContext(),RelianceACOApp.mPref.getString("sessionId",""),"sign_out");
        }
        else if (id == R.id.action_settings){
            Intent mIntent = new Intent();
            mIntent.setClass(this,SettingsActivity.class);
            startActivity(mIntent);
        }
        else {
            // Unrecognized items go to the superclass; the two handled items fall through to
            // return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
