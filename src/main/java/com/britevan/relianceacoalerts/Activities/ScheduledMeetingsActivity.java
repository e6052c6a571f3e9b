/*
 * Lists the meetings the signed-in user hosts and lets the user pick one with a radio button, then
 * start it through the Zoom SDK, pass it to an invite screen, change its start time and duration,
 * or delete it. Each load runs GetHostedMeetings, which fetches the list from the server on a
 * worker thread and puts a new ScheduledMeetingsAdapter over it on the UI thread. Every other
 * action needs that adapter to hold rows and one row to be checked. The selection is kept twice:
 * in selectedPosition and in each Meeting's checked flag, and the lookup helpers read the flags.
 * UpdateMeeting and DeleteMeeting call both the server and Zoom, mail the recipients the server
 * returns and then patch the shown list in place. All three tasks share one progressDialog field.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.britevan.relianceacoalerts.Classes.AutoMail;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

public class ScheduledMeetingsActivity extends AppCompatActivity {

    /**
     * Shared by all three tasks: each one shows a dialog into this field in onPreExecute and, when
     * it ends, dismisses whatever dialog the field then holds.
     */
    ProgressDialog progressDialog;
    private ScheduledMeetingsAdapter listAdapter;
    private ListView listView;
    /**
     * Rows currently shown. The adapter is built over this same list object, so changes made
     * through listAdapter.listDataContainers change this list too. It is replaced only when a load
     * returns at least one row with a start time.
     */
    ArrayList<Meeting> scheduledMeetings = new ArrayList<Meeting>();
    /**
     * Index of the row whose radio button was last clicked, or -1 for none. getView clears the
     * checked flag on every row it draws at any other index.
     */
    int selectedPosition = -1;
    /**
     * True while a load started from onResume or from the refresh item is pending.
     * GetHostedMeetings shows and dismisses the progress dialog only when it is set.
     */
    private boolean isOnResume;
    /**
     * Key under which the selected Meeting is put into the Intent extras for
     * InviteMeetingActivity.
     */
    public static final String SER_KEY = "com.britevan.relianceacoalerts.Activities.ScheduleMeetingActivity.ser";
    Button btnSelectDate,btnSelectTime;
    /**
     * Start date and time picked in the popup, with month 1-based here (March is 3). All are 0
     * until the pickers set them, so before any date is picked isValidDateTime sees year 0 and
     * rejects the update.
     */
    private int year,month,day,hour,minute;

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Runs on every touch, key or trackball event the activity receives.
        RelianceACOApp.startSession(getApplicationContext());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate as well as on each interaction. No data is loaded here;
        // onResume does that, so the list is fetched again each time the activity comes to the
        // front.
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_meetings);
        listView = (ListView) findViewById(R.id.listView_scheduled_meetings);

    }

    private void fillMeetings(){
        if (HttpConnection.isNetworkOnline(this)) {
            // Reset because every meeting from the new load starts unchecked. A stale index would
            // show that row's radio button as checked while its Meeting is not flagged.
            selectedPosition = -1;
            GetHostedMeetings getHostedMeetings = new GetHostedMeetings();
            getHostedMeetings.execute();
        } else {
            Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Does nothing when no meetings are loaded. With meetings but none checked, it asks the user
     * to pick one.
     */
    public void inviteForMeeting(View view){
        if (hasMeetings()){
        if (hasSelectedMeeting()) {
            Meeting inviteMeeting = getSelectedMeeting();
            Intent intent = new Intent(this, InviteMeetingActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable(SER_KEY, inviteMeeting);
            intent.putExtras(mBundle);
            startActivity(intent);
            // Clearing listDataContainers also empties scheduledMeetings, since both are the same
            // list. The rows come back when onResume reloads them on return to this screen.
            selectedPosition = -1;
            listAdapter.listDataContainers.clear();
            listAdapter.notifyDataSetChanged();

        } else {
            Toast.makeText(this, getString(R.string.msg_select_any_meeting), Toast.LENGTH_SHORT).show();
        }
        }
    }
    /**
     * Checks, in order, that rows exist, that one is checked, that its id is non-empty, that the
     * device is online and that the Zoom SDK is initialized. Each failed check ends with a toast,
     * except the first, which does nothing.
     */
    public void startMeeting(View view){
        if (hasMeetings()) {
            if (hasSelectedMeeting()) {
                Meeting selectedMeeting = getSelectedMeeting();
                String meetingNo = selectedMeeting.getId();
                if (meetingNo.length() == 0) {
                    Toast.makeText(getApplicationContext(),getString(R.string.error_enter_a_meeting_number), Toast.LENGTH_LONG).show();
                }
                else {
                    if (HttpConnection.isNetworkOnline(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(),getString(R.string.msg_please_wait), Toast.LENGTH_LONG).show();
                        final ZoomSDK zoomSDK = ZoomSDK.getInstance();
                        if (!zoomSDK.isInitialized()) {
                            Toast.makeText(getApplicationContext(),getString(R.string.error_zoom_sdk_not_initialized), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            MeetingService meetingService = zoomSDK.getMeetingService();
                            MeetingOptions opts = new MeetingOptions();
                            // Driving mode is turned off for the meeting this call starts.
                            opts.no_driving_mode = true;
                            // Starts the selected meeting's id with RelianceACOApp.hostName as the
                            // display name.
                            meetingService.startMeeting(this, "YOUR_ZOOM_USER_ID", "YOUR_ZOOM_TOKEN", 100, meetingNo, RelianceACOApp.hostName, opts);
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(),getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                Toast.makeText(this, getString(R.string.msg_select_any_meeting), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only asks for confirmation. The delete itself runs in DeleteMeeting after the user taps YES
     * in showAlertDialog.
     */
    public void deleteMeeting(View view){
        if (hasMeetings()) {
            if (hasSelectedMeeting()) {
                Meeting deleteMeeting = getSelectedMeeting();
                showAlertDialog(deleteMeeting);
            }
            else {
                Toast.makeText(this, getString(R.string.msg_select_any_meeting), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Expects three params in this order, as showAlertDialog passes them: the meeting id, its
     * topic and its start time. Deletes the meeting on Zoom, then on the server, mails the people
     * the server lists and drops the row from the list.
     */
    public class DeleteMeeting extends AsyncTask<String, String, String> {
        Context context;
        Meeting deleteMeeting;
        boolean isDeleted;
        JSONArray jsonArray;
        /**
         * Filled from the fields array of the server reply. It stays null when that array is
         * empty, and then no mail is sent.
         */
        String[] recipients=null;

        public DeleteMeeting(Context con) {
            this.context = con;
            deleteMeeting = new Meeting();
            isDeleted = false;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts; onPostExecute and onCancelled
            // dismiss it.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.msg_please_wait));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpConnection httpConnection = new HttpConnection(ScheduledMeetingsActivity.this);
            // Zoom is asked first. A null stream means the request failed and ends in the
            // connection-failed toast.
            InputStream result = httpConnection.deleteZoomMeeting(params[0]);

            if (result != null) {
                Log.d("RACO Alerts ", " API_ZOOM_DELETE_MEETING " + result);
                Reader reader = new InputStreamReader(result);
                // The Zoom reply is read as a Meeting, and its id, not params[0], is the one
                // passed to the server delete. Gson returns null for an empty reply, which leads
                // to the Delete Meeting Failed toast.
                deleteMeeting = new Gson().fromJson(reader, Meeting.class);

                if (deleteMeeting != null) {
                        String deleteResult = httpConnection.deleteMeeting(deleteMeeting.getId());
                        if (deleteResult != null) {
                            Log.d("RACO Alerts ", "API_DELETE_MEETING" + deleteResult);
                            try {
                                JSONObject result_json = new JSONObject(deleteResult);
                                String statusCode = result_json.getString("code");
                                // Only code "100" counts as success. Any other code, or a reply
                                // that is not JSON, leaves the list unchanged.
                                if (statusCode != null && statusCode.equals("100")) {
                                    jsonArray = result_json.getJSONArray("fields");
                                    if (jsonArray.length()>0){
                                        // One address per entry of fields, read from each entry's
                                        // email key. getString throws JSONException for an entry
                                        // without that key, and the catch below then skips both
                                        // the mail and the row removal.
                                        recipients = new String[jsonArray.length()];
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = (JSONObject) jsonArray.get(i);
                                            recipients[i]= obj.getString("email");
                                        }
                                        final String subject = getString(R.string.zoom_meeting_delete_subject);
                                        // The body joins part one, the start time, the topic in
                                        // parentheses and part two, for example part one + "
                                        // 2024-03-05T14:05:00Z( Topic: Review) " + part two.
                                        final String body=getString(R.string.zoom_email_body_delete_part_one)+
                                                " "+params[2]+"( Topic: "+params[1]+") "+
                                                getString(R.string.zoom_email_body_delete_part_two);
                                        // Mail goes out on its own thread, so doInBackground
                                        // returns without waiting for sending to finish.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                AutoMail autoMail = new AutoMail(recipients, subject, body);
                                                autoMail.sendMail();
                                            }
                                        }).start();
                                    }
                                    // The row is found by its checked flag at this moment and
                                    // removed by that index on the UI thread. A value of -1, when
                                    // nothing is checked, removes nothing and shows no toast.
                                    final int i = getSelectedMeetingPosition();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        if (i != -1) {
                                            // Cleared because the removed row was the selected
                                            // one.
                                            selectedPosition = -1;
                                            listAdapter.listDataContainers.remove(i);
                                            listAdapter.notifyDataSetChanged();
                                            Toast.makeText(ScheduledMeetingsActivity.this, getString(R.string.msg_meeting_deleted), Toast.LENGTH_SHORT).show();
                                        }
                                        }
                                    });
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                } else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        Toast.makeText(ScheduledMeetingsActivity.this,"Delete Meeting Failed ",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                    Toast.makeText(ScheduledMeetingsActivity.this, getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                                  }
                              }
                );
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String s) {
            progressDialog.dismiss();
            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            super.onCancelled();
        }
    }



    /**
     * Opens the update popup over the clicked view, filled in from the checked meeting.
     */
    public void editMeeting(View v){
        if (hasMeetings()) {
            if (hasSelectedMeeting()) {
                Meeting editMeeting = getSelectedMeeting();
                Log.d("RACO Alerts "," editMeeting "+editMeeting.getStart_time()+" "+editMeeting.getDuration());
                showPopup(v,editMeeting);
            } else {
                Toast.makeText(this, getString(R.string.msg_select_any_meeting), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads its params in this order, as showPopup passes them: 0 start time in UTC ISO form, 1
     * duration, 2 time zone name, 3 meeting id, 4 topic, 5 participants. Updates the server record
     * first and Zoom only after the server accepts it, then mails the recipients and replaces the
     * row.
     */
    public class UpdateMeeting extends AsyncTask<String, String, String> {
        Context context;
        Meeting updateMeeting;
        boolean isUpdated;
        JSONArray jsonArray;
        String[] recipients=null;

        public UpdateMeeting(Context con) {
            this.context = con;
            updateMeeting = new Meeting();
            isUpdated = false;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.msg_please_wait));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // When offline, this ends in the no-connection toast without sending any request.
            if (HttpConnection.isNetworkOnline(ScheduledMeetingsActivity.this)) {
                HttpConnection httpConnection = new HttpConnection(ScheduledMeetingsActivity.this);
                // The server gets the id, the duration, the start time passed through
                // RelianceACOApp.parseDateTime, the zone name and an empty string. Its reply
                // decides whether Zoom is updated at all.
                String result = httpConnection.updateMeetingDetails(params[3],params[1],RelianceACOApp.parseDateTime(params[0]), params[2], "");
                if (result != null) {
                    Log.d("RACO Alerts ", " API_UPDATE_MEETING_DETAILS  " + result);
                    try {
                        JSONObject result_json = new JSONObject(result);
                        String statusCode = result_json.getString("code");
                        // Code "100" means the server accepted the change. Code "200" is reported
                        // below as already scheduled, and any other code changes nothing.
                        if (statusCode != null && statusCode.equals("100")) {
                            // Zoom gets the raw UTC string, while the server got the parsed form.
                            InputStream zoomResult = httpConnection.updateZoomMeeting(params[3],params[0], params[1], params[2]);

                            if (zoomResult != null) {
                                Log.d("RACO Alerts ", " API_ZOOM_UPDATE_MEETING " + zoomResult);
                                Reader reader = new InputStreamReader(zoomResult);
                                updateMeeting = new Gson().fromJson(reader, Meeting.class);

                                // A Zoom reply that is empty or without an id counts as a failed
                                // update even after the server has accepted it.
                                if (updateMeeting != null && updateMeeting.getId() != null) {
                                    // The submitted values overwrite what Zoom returned, so the
                                    // row shows what the user entered. checked stays true, so the
                                    // new object is still the selected row.
                                    updateMeeting.setDuration(params[1]);
                                    updateMeeting.setStart_time(RelianceACOApp.parseDateTime(params[0]));
                                    updateMeeting.setTimezone(params[2]);
                                    updateMeeting.setTopic(params[4]);
                                    updateMeeting.setParticipants(params[5]);
                                    updateMeeting.setChecked(true);
                                    Log.d("RACO Alerts ", " updateMeeting " + updateMeeting.getStart_time() + " " + updateMeeting.getDuration());
                                    final String subject = getString(R.string.zoom_meeting_update);
                                    // Joins the host name, the text parts, the id, the topic, the
                                    // parsed start time and the zone name, ending for example in
                                    // the parsed time + " Pacific Standard Time".
                                    final String body = RelianceACOApp.hostName + getString(R.string.zoom_email_body_text_part_one)
                                            + getString(R.string.zoom_email_body_text_part_two) + updateMeeting.getId()
                                            + getString(R.string.zoom_email_body_text_part_three) + params[4]
                                            + getString(R.string.zoom_email_body_text_part_four) + RelianceACOApp.parseDateTime(params[0]) + " " + params[2];
                                    // Recipients come from the server reply read earlier, not from
                                    // Zoom.
                                    jsonArray = result_json.getJSONArray("fields");
                                    if (jsonArray.length()>0){
                                        recipients = new String[jsonArray.length()];
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = (JSONObject) jsonArray.get(i);
                                            recipients[i]= obj.getString("email");
                                            Log.d("RACO Alerts "," MAIL "+recipients[i]);
                                        }

                                        new Thread(new Runnable() {
                                            public void run() {
                                                Log.d("RACO Alerts "," MAIL "+subject+body);
                                                AutoMail autoMail = new AutoMail(recipients, subject, body);
                                                autoMail.sendMail();
                                            }
                                        }).start();
                                    }
                                    // Found by checked flag on this thread. The new object keeps
                                    // the same index, so it matches selectedPosition and stays
                                    // selected in the list.
                                    final int i = getSelectedMeetingPosition();
                                    runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                        if (i != -1) {
                                            // Removing and then adding at the same index swaps the
                                            // row in place.
                                            listAdapter.listDataContainers.remove(i);
                                            listAdapter.listDataContainers.add(i,updateMeeting);
                                            listAdapter.notifyDataSetChanged();
                                        }
                                                      }
                                                  }
                                    );
                                } else{
                                    runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                    Toast.makeText(ScheduledMeetingsActivity.this,getString(R.string.error_update_meeting_failed),Toast.LENGTH_SHORT).show();
                                                      }
                                    });
                                }
                            }
                        }
                        else if (statusCode != null && statusCode.equals("200")) {
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Toast.makeText(ScheduledMeetingsActivity.this, getString(R.string.msg_meeting_already_scheduled), Toast.LENGTH_SHORT).show();
                                              }
                                          }
                            );
                        }
                    } catch (JSONException e) {
                        // A non-JSON server reply, or a missing code or fields key, ends here with
                        // the update-failed toast.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ScheduledMeetingsActivity.this, getString(R.string.error_update_meeting_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                        Toast.makeText(ScheduledMeetingsActivity.this, getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                                      }
                                  }
                    );
                }
            } else {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                    Toast.makeText(ScheduledMeetingsActivity.this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                                  }
                              }
                );
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String s) {
            progressDialog.dismiss();
            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            super.onCancelled();
        }
    }

    /**
     * Returns the first row whose checked flag is set. When none is, it returns a new empty
     * Meeting rather than null, so callers check hasSelectedMeeting first.
     */
    private Meeting getSelectedMeeting(){
        Meeting selectedMeeting = new Meeting();
        for(int i=0;i<listAdapter.listDataContainers.size();i++) {
            if (listAdapter.listDataContainers.get(i).isChecked()) {
                selectedMeeting=listAdapter.listDataContainers.get(i);
                return selectedMeeting;
            }
        }
        return selectedMeeting;
    }
    /**
     * Same scan as getSelectedMeeting, returning the index instead, or -1 when no row is checked.
     */
    private int getSelectedMeetingPosition(){
        for(int i=0;i<listAdapter.listDataContainers.size();i++) {
            if (listAdapter.listDataContainers.get(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Scans the checked flags, not selectedPosition; a flag set on any row counts.
     */
    private boolean hasSelectedMeeting(){
        boolean result=false;
        for(int i=0;i<listAdapter.listDataContainers.size();i++) {
            if (listAdapter.listDataContainers.get(i).isChecked()) {
                result=true;
                break;
            }
        }
        return result;
    }
    /**
     * True when the adapter holds at least one meeting. listAdapter is created only after the
     * first load finishes, so there is none before that.
     */
    private boolean hasMeetings(){
        if(listAdapter != null && listAdapter.listDataContainers.size()>0){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Shows a popup centred over anchorView. The topic, id and current start time are read-only,
     * the duration can be edited, and there are buttons to pick a new date and time and to submit.
     * The new start time comes from the activity fields year to minute, which the pickers fill, so
     * those fields keep values picked in an earlier popup.
     */
    public void showPopup(View anchorView, final Meeting popupMeeting) {
        View popupView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.update_meeting, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Focusable so the duration field can take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e2e2e6")));
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        TextView textTopic = (TextView) popupView.findViewById(R.id.text_topic);
        textTopic.setText(popupMeeting.getTopic());

        TextView textMeetingId = (TextView) popupView.findViewById(R.id.text_meeting_id);
        textMeetingId.setText(popupMeeting.getId());

        TextView textStartTime = (TextView) popupView.findViewById(R.id.text_start_time);
        textStartTime.setText("Scheduled on: "+popupMeeting.getStart_time());

        final EditText editDuration = (EditText) popupView.findViewById(R.id.edit_duration);
        editDuration.setText(popupMeeting.getDuration());

        Button btnSubmit = (Button) popupView.findViewById(R.id.button_update);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks, in order, that the duration is not empty, that the picked date and time
                // are not in the past and that the device is online. Each failure shows its own
                // toast and leaves the popup open.
                String duration = editDuration.getText().toString();
                // Sent with the update as the zone's long display name.
                String timezone = getTimeZone();
                if (!duration.contentEquals("")) {
                    if(isValidDateTime()) {
                        if (HttpConnection.isNetworkOnline(getApplicationContext())) {
                            String time;
                            // The picked local date and time, sent in UTC in ISO form, for example
                            // "2024-03-05T14:05:00Z".
                            Calendar start = Calendar.getInstance();
                            // month is stored 1-based and Calendar wants 0-based, hence month - 1,
                            // and seconds are set to 0. In a UTC+2 zone, picking 5 March 2024 at
                            // 14:05 gives 12:05 UTC.
                            start.set(year, month - 1, day, hour, minute, 0);
                            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                            time = utc.format(start.getTime());
                            Log.d("RACO Alerts ", " popupMeeting time: " + time+" Parsed: "+RelianceACOApp.parseDateTime(time));
                            UpdateMeeting updateMeeting = new UpdateMeeting(ScheduledMeetingsActivity.this);
                            // Seven values go in, in the order UpdateMeeting reads them as params.
                            updateMeeting.execute(time, duration, timezone, popupMeeting.getId(),
                                    popupMeeting.getTopic(),popupMeeting.getParticipants(),popupMeeting.getJoin_url());
                            // Closed right after the task starts. The result appears later as a
                            // toast or an updated row.
                            popupWindow.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                else{
                        Toast.makeText(getApplicationContext(), getString(R.string.error_enter_Valid_date_time), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.error_enter_all_fields), Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnSelectDate=(Button)popupView.findViewById(R.id.bttn_select_date);
        btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        btnSelectTime=(Button)popupView.findViewById(R.id.bttn_select_time);
        btnSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

    }
    /**
     * Builds the confirmation on the UI thread. It can't be closed by back or by an outside tap,
     * and only YES starts DeleteMeeting, after a fresh network check.
     */
    private void showAlertDialog(final Meeting alertMeeting){
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              AlertDialog.Builder alertDialog=new AlertDialog.Builder(ScheduledMeetingsActivity.this);
                              alertDialog.setTitle("Delete Meeting");
                              alertDialog.setMessage("Are you sure to delete this Meeting ?");
                              alertDialog.setCancelable(false);
                              alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      if (HttpConnection.isNetworkOnline(getApplicationContext())) {
                                          DeleteMeeting deleteMeeting = new DeleteMeeting(ScheduledMeetingsActivity.this);
                                          // Passes the id, topic and start time, the order in
                                          // which DeleteMeeting reads them.
                                          deleteMeeting.execute(alertMeeting.getId(),alertMeeting.getTopic(),alertMeeting.getStart_time());
                                      }
                                      else {
                                          Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                                      }
                                  }
                              });
                              alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      // do nothing
                                  }
                              });
                              alertDialog.show();
                          }
                      }
        );
    }
    // True unless the picked date and time lies before the current moment
    private boolean isValidDateTime(){
        boolean result=true;
        Calendar c = Calendar.getInstance();
        int cYear=c.get(Calendar.YEAR);
        // The +1 makes cMonth match the 1-based month the date picker stores.
        int cMonth=c.get(Calendar.MONTH)+1;
        int cDay=c.get(Calendar.DAY_OF_MONTH);
        int cHour=c.get(Calendar.HOUR_OF_DAY);
        int cMinute=c.get(Calendar.MINUTE);
        // Compares field by field from year down to minute, and a field greater than the current
        // one ends the comparison as valid. At 14:30 on 5 March 2024, picking 14:29 that day fails
        // on minute, 14:30 passes because equal minutes count, and any date in 2025 passes at
        // once.
        if (year<=cYear){
            if (year<cYear){
                result=false;
            }
            else{
                if (month<=cMonth){
                    if (month<cMonth){
                        result=false;
                    }
                    else{
                        if (day<=cDay){
                            if (day<cDay){
                                result=false;
                            }
                            else{
                                if (hour<=cHour){
                                    if (hour<cHour){
                                        result=false;
                                    }
                                    else{
                                        if(minute<cMinute){
                                            result=false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * The picker opens on today's date; year, month and day change only when a date is picked.
     */
    private void showDatePicker(){
        Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int years,
                                          int monthOfYear, int dayOfMonth) {
                        // The label reads day-month-year with the month 1-based, for example
                        // 5-3-2024, because monthOfYear from the picker is 0-based.
                        btnSelectDate.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + years);
                        year = years;
                        month = monthOfYear + 1;
                        day = dayOfMonth;
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }
    private void showTimePicker(){
        // Opens on the last picked hour and minute (0:00 at first) in 12-hour mode, since
        // is24HourView is false.
        TimePickerDialog tpd = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                        // Pads single-digit minutes, so hour 9 and minute 5 give 9:05. The hour is
                        // never padded and is shown in 24-hour form, for example 14:05.
                        if(Integer.toString(minutes).length() < 2)
                            btnSelectTime.setText(hourOfDay + ":0" + minutes );
                         else
                            btnSelectTime.setText(hourOfDay + ":" + minutes );
                        hour = hourOfDay;
                        minute = minutes;

                    }
                }, hour, minute, false);
        tpd.show();

    }
    /**
     * Long standard-time display name of the device's default zone, for example Pacific Standard
     * Time for America/Los_Angeles, even while daylight time is in effect.
     */
    private String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        return tz.getDisplayName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume=true;
        fillMeetings();
    }

    @Override
    protected void onDestroy() {
        // A task still running finds its dialog already gone, for example after a rotation.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_signout) {
            // Passes the stored sessionId, or an empty string when none is stored.
            new SignOutActivity(getApplicationContext(),RelianceACOApp.mPref.getString("sessionId",""),"sign_out");
            return true;
        }
        else if (id == R.id.action_settings) {
            Intent intent=new Intent();
            intent.setClass(this,SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_refresh) {
            // Set so that the refresh shows the progress dialog, like a load from onResume.
            isOnResume=true;
            fillMeetings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Loads the meetings hosted by RelianceACOApp.userName. It builds rows on the worker thread
     * and hands them to the UI thread in onPostExecute.
     */
    private class GetHostedMeetings extends AsyncTask<String, String, String> {
        JSONArray meetings;
        /**
         * The meetings read on the worker thread; they replace the list on the UI thread.
         */
        ArrayList<Meeting> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isOnResume)
            progressDialog = ProgressDialog.show(ScheduledMeetingsActivity.this, "", getString(R.string.msg_please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpConnection httpConnection = new HttpConnection(getBaseContext());
            String result = httpConnection.getHostedMeetings(RelianceACOApp.userName);

            if (result != null) {
                Log.d("RACO Alerts ", " API_GET_HOSTED_MEETINGS " + result);
                try {
                    JSONObject result_json = new JSONObject(result);
                    String statusCode = result_json.getString("code");
                    // Only code "100" reads the result array. Other codes show no-data when
                    // nothing is loaded yet, or last-record-reached when rows are already held.
                    if (statusCode != null && statusCode.equals("100")) {
                        meetings = result_json.getJSONArray("result");
                        // An empty array leaves rows null, so the previous list stays.
                        if (meetings.length() > 0) {
                            rows = new ArrayList<Meeting>();
                            for (int i = 0; i < meetings.length(); i++) {
                                JSONObject obj = (JSONObject) meetings.get(i);
                                Meeting hostedMeeting=new Meeting();
                                // Each field is read with getString, which throws JSONException
                                // when a key is missing. That ends the loop and leaves rows
                                // holding only the meetings read before the failing one.
                                hostedMeeting.setId(obj.getString("meeting_id"));
                                hostedMeeting.setTopic(obj.getString("topic"));
                                hostedMeeting.setStart_time(obj.getString("start_time"));
                                hostedMeeting.setTimezone(obj.getString("timezone"));
                                hostedMeeting.setDuration(obj.getString("duration"));
                                hostedMeeting.setParticipants(obj.getString("participants_dis_name"));
                                // Every loaded meeting starts unchecked, matching the -1 that
                                // fillMeetings sets in selectedPosition.
                                hostedMeeting.setChecked(false);
                                hostedMeeting.setJoin_url(obj.getString("join_url"));
                                // Meetings with an empty start time are not shown.
                                if (!hostedMeeting.getStart_time().contentEquals("")) {
                                    rows.add(hostedMeeting);
                                }
                            }
                        }
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(scheduledMeetings.size()==0){
                                    Toast.makeText(getBaseContext(),getString(R.string.msg_no_data_found),Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    Toast.makeText(getBaseContext(),getString(R.string.msg_last_record_reached),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    Toast.makeText(getBaseContext(),getString(R.string.error_connection_to_server_failed),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // rows stays null when the code was not 100, the array was empty or the
                    // request failed. The last list is then shown again under a fresh adapter.
                    if (rows != null) {
                        scheduledMeetings = rows;
                    }
                    // A new adapter on each load wraps scheduledMeetings itself. hasMeetings is
                    // false until this first runs.
                    listAdapter = new ScheduledMeetingsAdapter(getBaseContext(), R.layout.scheduled_meetings_list_item, scheduledMeetings);
                    listView.setAdapter(listAdapter);
                }
            });
            // Dismissed only when onPreExecute showed it; the flag is then cleared for the next
            // load.
            if (isOnResume)
            progressDialog.dismiss();
            isOnResume = false;
            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {
            if(isOnResume)
                progressDialog.dismiss();
            isOnResume = false;
            super.onCancelled();
        }
    }

    /**
     * One row per Meeting with a radio button. The list passed in is kept by reference as
     * listDataContainers, which is also the list the ArrayAdapter itself holds.
     */
    private class ScheduledMeetingsAdapter extends ArrayAdapter<Meeting> {
        public ArrayList<Meeting> listDataContainers = new ArrayList<Meeting>();
        public ScheduledMeetingsAdapter(Context con, int i, ArrayList<Meeting> objects) {
            super(con,i, objects);
            listDataContainers=objects;
        }
        private class ViewHolder {
            TextView textMeetingTopic;
            TextView textMeetingId;
            TextView textMeetingTime;
            TextView textMeetingTimeZone;
            TextView textMeetingDuration;
            TextView textMeetingParticipants;
            RadioButton radioMeeting;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated only when no recycled view is offered. The holder keeps the view lookups
            // for later reuse.
            if (convertView == null) {
                convertView = ((LayoutInflater) ScheduledMeetingsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.scheduled_meetings_list_item, null);
                holder = new ViewHolder();
                holder.textMeetingTopic = (TextView) convertView.findViewById(R.id.tv_meeting_topic);
                holder.textMeetingId = (TextView) convertView.findViewById(R.id.tv_meeting_id);
                holder.textMeetingTime = (TextView) convertView.findViewById(R.id.tv_meeting_time);
                holder.textMeetingTimeZone = (TextView) convertView.findViewById(R.id.tv_time_zone);
                holder.textMeetingDuration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.textMeetingParticipants = (TextView) convertView.findViewById(R.id.tv_participants);
                holder.radioMeeting = (RadioButton) convertView.findViewById(R.id.rb_Choice);
                convertView.setTag(holder);
                holder.radioMeeting.setTag(position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebound on every call so a recycled row selects its current position
            holder.radioMeeting.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting a row sets both the index and the flag, and clears the flag on
                    // every other row, drawn or not, so only one stays checked.
                    selectedPosition = position;
                    for (Meeting meeting : listDataContainers) {
                        meeting.setChecked(false);
                    }

                    Log.d("RACO Alerts ", "Selected Position " + String.valueOf(selectedPosition));
                    Log.d("RACO Alerts ", " listMeeting.get(pos) " + listDataContainers
                            .get(position).getStart_time() + " " + listDataContainers.get(position).getDuration());
                    listDataContainers.get(position).setChecked(true);
                    notifyDataSetChanged();
                }
            });
            Log.d("RACO Alerts ", "Position " + position + "Selected Position " + String.valueOf(selectedPosition));
            // Each redraw clears the flag on rows other than selectedPosition, so the flags follow
            // the last radio click.
            if (position != selectedPosition){
                listDataContainers.get(position).setChecked(false);
            }

            Meeting listMeeting = listDataContainers.get(position);
            holder.textMeetingTopic.setText(listMeeting.getTopic());
            holder.textMeetingId.setText("Id:" + listMeeting.getId());
            holder.textMeetingTime.setText(listMeeting.getStart_time());
            holder.textMeetingTimeZone.setText(listMeeting.getTimezone());
            holder.textMeetingDuration.setText(listMeeting.getDuration() + " Min");
            holder.textMeetingParticipants.setText("Participants: " + listMeeting.getParticipants());
            // The radio state comes from selectedPosition, not from the flag, so a recycled view
            // never keeps an old check.
            holder.radioMeeting.setChecked(position == selectedPosition);
            holder.radioMeeting.setTag(listMeeting);
            Log.d("RACO Alerts ", " listMeeting " + listMeeting.getStart_time() + " " + listMeeting.getDuration());
            return convertView;
        }
    }
}
