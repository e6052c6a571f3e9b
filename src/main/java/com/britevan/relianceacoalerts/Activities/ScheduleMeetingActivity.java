/*
 * Lets the user fill in a meeting form, pick a date and time, schedule a Zoom meeting and then
 * offer to invite people. scheduleMeeting checks the fields, the picked moment and the network,
 * converts the picked local time to UTC, and passes topic, zone name, start and duration to the
 * CreateMeeting task. That task creates the Zoom meeting and records it on the app server. On code
 * 100 it opens the invite prompt; on code 200 it clears the form and deletes the Zoom meeting it
 * just made. The picked date and time live in int fields that the picker callbacks set and
 * clearControls resets.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleMeetingActivity extends AppCompatActivity {

    /**
     * Bundle key for the Meeting passed to InviteMeetingActivity when the user agrees to send
     * invitations.
     */
    public static final String SER_KEY = "com.britevan.relianceacoalerts.Activities.ScheduleMeetingActivity.ser";

    private EditText editTopic;
    /**
     * Filled only by the picker callbacks; isValid checks their text, but the request is built
     * from the int fields below.
     */
    TextView editDate;
    TextView editTime;
    private EditText editDuration;

    /**
     * Picked date and time. month holds 1-12, not Calendar's 0-11, and all five stay 0 until a
     * value is picked or after clearControls.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    /**
     * Shown by CreateMeeting before it runs and dismissed when it ends, is cancelled or the
     * activity is destroyed; it is null until the first task starts.
     */
    ProgressDialog progressDialog;

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();

        // Every user interaction restarts the session through RelianceACOApp.startSession.
        RelianceACOApp.startSession(getApplicationContext());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Renews the session on each creation, including recreation after a configuration change.
        RelianceACOApp.startSession(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_meeting);

        editTopic = (EditText) findViewById(R.id.edit_topic);

        editDate = (TextView) findViewById(R.id.edit_schedule_date);
        editTime = (TextView) findViewById(R.id.edit_schedule_time);

        editDuration = (EditText) findViewById(R.id.edit_duration_in_minutes);
    }

    /**
     * Click handler. The three checks run in order and each one has its own toast, so a blank
     * field is reported before a past time, and a past time before a missing network.
     */
    public void scheduleMeeting(View v)
    {
        if(isValid())
        {
            if(isValidDateTime())
            {
                if(HttpConnection.isNetworkOnline(getApplicationContext()))
                {
                    String time;

                    // The picked local date and time, sent in UTC in ISO form: 5 March at 9:07 in
                    // a zone five hours behind UTC becomes "2024-03-05T14:07:00Z".
                    Calendar start = Calendar.getInstance();
                    // month - 1 turns the stored 1-12 month back into Calendar's 0-11.
                    // Milliseconds keep their current value, but the pattern has no field for
                    // them.
                    start.set(year, month - 1, day, hour, minute, 0);
                    SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                    time = utc.format(start.getTime());

                    String topic = editTopic.getText().toString().trim();
                    String duration = editDuration.getText().toString().trim();

                    CreateMeeting createMeeting = new CreateMeeting(v.getContext());
                    // The arguments are in the order doInBackground reads them as params[0] to
                    // params[3]: topic, zone name, UTC start, duration text.
                    createMeeting.execute(topic, getTimeZone(), time, duration);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_enter_Valid_date_time), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.error_enter_all_fields), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the task's background thread, so the dialog is built inside runOnUiThread. YES
     * hands the meeting to the invite screen and closes this one; NO keeps this screen and empties
     * the form for another meeting. The dialog can only be closed by choosing.
     */
    private void showAlertDialog(final Meeting meeting)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScheduleMeetingActivity.this);

                // Setting Dialog Title
                alertDialog.setTitle("Invite People");

                // Setting Dialog Message
                alertDialog.setMessage("Do you want to send invitation?");

                // Setting Icon to Dialog
                alertDialog.setIcon(R.drawable.ic_share);

                // Setting Cancelable
                alertDialog.setCancelable(false);

                // Setting Positive "YES" Button
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(ScheduleMeetingActivity.this, InviteMeetingActivity.class);

                        Bundle mBundle = new Bundle();
                        // The Meeting travels as a Serializable, so the receiving screen has to
                        // read it back under SER_KEY.
                        mBundle.putSerializable(SER_KEY, meeting);
                        intent.putExtras(mBundle);

                        startActivity(intent);

                        // Finishing here means Back from the invite screen does not return to a
                        // form for a meeting that already exists.
                        ScheduleMeetingActivity.this.finish();
                    }
                });

                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        clearControls();
                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        });
    }

    /**
     * Puts the form back to its starting text; the date and time labels get their prompt text, not
     * empty text, and the picked date and time are forgotten, so a new one must be picked.
     */
    private void clearControls()
    {
        Log.d("RACO Alerts ", " Clear Controls ");
        editTopic.setText("");
        editDuration.setText("");
        editDate.setText("Select Date");
        editTime.setText("Select Time");
        // Zeroed fields make isValidDateTime fail on year 0 until a new date is picked, and the
        // time picker reopens at midnight.
        year = month = day = hour = minute = 0;

        editTopic.requestFocus();
    }

    /**
     * Runs the create-and-record sequence off the UI thread. Every message it shows is posted with
     * runOnUiThread because doInBackground cannot touch views. It always returns an empty string,
     * which only serves to reach onPostExecute and dismiss the dialog.
     */
    public class CreateMeeting extends AsyncTask<String, String, String>
    {
        /**
         * Starts as an empty Meeting and is replaced by each parsed server response, including the
         * delete response on code 200.
         */
        Meeting meeting;
        boolean isCreated;

        /**
         * The clicked view's context, used only to show the progress dialog.
         */
        Context context;

        public CreateMeeting(Context context)
        {
            this.context = context;

            meeting = new Meeting();
            isCreated = false;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the wait dialog is up before any
            // network call.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.msg_please_wait));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params)
        {
            // Connectivity is checked again because it may have dropped between the click and the
            // task starting.
            if(HttpConnection.isNetworkOnline(ScheduleMeetingActivity.this))
            {
                // call API

                HttpConnection httpConnection = new HttpConnection(ScheduleMeetingActivity.this);
                InputStream result = httpConnection.createZoomMeeting(params[0], params[1], params[2], params[3]);

                Log.d("RACO Alerts ", " API_ZOOM_CREATE_MEETING " + result);

                // A null stream is reported as a failed server connection; otherwise Gson parses
                // the body straight into a Meeting.
                if(result != null)
                {
                    Reader reader = new InputStreamReader(result);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();

                    // A body that Gson maps to null, such as an empty one, takes the
                    // schedule-failed branch below.
                    meeting = gson.fromJson(reader, Meeting.class);

                    if(meeting != null)
                    {
                        // Before the meeting is recorded under the signed-in userName, its start
                        // time is rewritten through parseDateTime and its participants are set to
                        // "Nil".
                        meeting.setStart_time(RelianceACOApp.parseDateTime(meeting.getStart_time()));
                        meeting.setParticipants("Nil");

                        String msgResponse = httpConnection.insertMeeting(meeting, RelianceACOApp.userName);
                        Log.d("RACO Alerts ", " API_INSERT_MEETING " + msgResponse);

                        if(msgResponse != null)
                        {
                            // Parse Json
                            try
                            {
                                JSONObject jsonObject = new JSONObject(msgResponse);
                                // getString throws JSONException when the key code is missing,
                                // which lands in the catch below with no toast. A code other than
                                // 100 or 200 also ends with no message.
                                String code = jsonObject.getString("code");

                                // Code 100 shows the scheduled toast and then the invite prompt.
                                // showAlertDialog posts to the UI thread itself, so it is called
                                // directly here.
                                if(code != null && code.equals("100"))
                                {
                                    // Offer to invite people now

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ScheduleMeetingActivity.this, getString(R.string.msg_meeting_scheduled), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    showAlertDialog(meeting);
                                }
                                else if(code != null && code.equals("200"))
                                {
                                    // Code 200: the form is reset on the UI thread, and the Zoom
                                    // meeting created above is deleted by id on a separate thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ScheduleMeetingActivity.this, getString(R.string.msg_meeting_already_scheduled), Toast.LENGTH_SHORT).show();
                                            clearControls();
                                        }
                                    });

                                    // Meeting already scheduled, delete the newly created Zoom meeting
                                    Thread thread = new Thread(new Runnable(){
                                        @Override
                                        public void run() {

                                            // DELETE Zoom Meeting
                                            HttpConnection httpConnection = new HttpConnection(ScheduleMeetingActivity.this);
                                            // The id is read from the meeting field before the
                                            // delete response below overwrites that field.
                                            InputStream result = httpConnection.deleteZoomMeeting(meeting.getId());

                                            Log.d("RACO Alerts ", " API_ZOOM_DELETE_MEETING " + result);

                                            if(result != null)
                                            {
                                                Reader reader = new InputStreamReader(result);
                                                GsonBuilder gsonBuilder = new GsonBuilder();
                                                Gson gson = gsonBuilder.create();

                                                // A delete response that parses to a Meeting is only
                                                // logged; a null stream or a null parse is ignored.
                                                meeting = gson.fromJson(reader, Meeting.class);

                                                if(meeting != null)
                                                {
                                                    Log.d("RACO Alerts ", getString(R.string.msg_meeting_deleted));
                                                }
                                            }

                                        }
                                    });

                                    // The task does not wait for this thread, so the progress
                                    // dialog closes while the delete may still be running.
                                    thread.start();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ScheduleMeetingActivity.this, getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ScheduleMeetingActivity.this, getString(R.string.error_schedule_meeting_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ScheduleMeetingActivity.this, getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ScheduleMeetingActivity.this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Each outcome has already been reported by its own toast, so the result carries
            // nothing.
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread after doInBackground returns, whichever branch was taken.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            // Reached instead of onPostExecute when the task is cancelled, so the dialog closes
            // either way.
            progressDialog.dismiss();
            super.onCancelled();
        }
    }

    public void showDatePicker(View v)
    {
        // The picker opens on today; the picked date is kept only when one is set.
        Calendar c = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth)
            {
                // Shown as day-month-year without zero padding; a monthOfYear of 2 is shown and
                // stored as 3.
                editDate.setText (dayOfMonth + "-" + (monthOfYear + 1) + "-" + years);

                year = years;
                month = monthOfYear+1; // monthOfYear is zero based 0-11
                day = dayOfMonth;
            }
        // Calendar months run 0-11 and the picker expects the same, so the month is not shifted.
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }

    /**
     * Opens at the last picked hour and minute, which is midnight at first or after clearControls.
     * The dialog uses 12-hour mode because the last argument is false.
     */
    public void showTimePicker(View v)
    {
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes)
            {
                // Only the minute is padded: 9 h 7 min shows as 9:07. Hours stay unpadded and on
                // the 24-hour scale, e.g. 14:30.
                if(Integer.toString(minutes).length() < 2)
                {
                    // 0 Before Minute
                    editTime.setText (hourOfDay + ":0" + minutes);
                }
                else
                {
                    editTime.setText (hourOfDay + ":" + minutes);
                }

                hour = hourOfDay;
                minute = minutes;
            }
        }, hour, minute, false);

        tpd.show();
    }

    /**
     * Only checks that the four fields are non-blank after trimming; isValidDateTime judges
     * whether the moment lies ahead. After clearControls the labels hold prompt text and pass
     * here, so a missing date is caught by the year check instead.
     */
    private boolean isValid()
    {
        if(       (editTopic.getText().toString().trim().length() > 0)
                &&(editDate.getText().toString().trim().length() > 0)
                &&(editTime.getText().toString().trim().length() > 0)
                &&(editDuration.getText().toString().trim().length() > 0) )
        {
            return true;
        }

        return false;
    }

    /**
     * Compares the picked fields with the current local time from year down to minute and decides
     * at the first field that differs. A later value there leaves the result valid, an earlier one
     * makes it invalid. Equal down to the minute is valid, so picking 9:45 at 9:45 today passes
     * while 9:44 fails. Seconds are not compared.
     */
    private boolean isValidDateTime()
    {
        boolean valid = true;

        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH) + 1; // zero based index 0 - 11
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMin = c.get(Calendar.MINUTE);

        if(year <= currentYear)
        {
            if(year < currentYear)
            {
                valid = false;
            }
            else
            {
                if(month <= currentMonth)
                {
                    if(month < currentMonth)
                    {
                        valid = false;
                    }
                    else
                    {
                        if(day <= currentDay)
                        {
                            if(day < currentDay)
                            {
                                valid = false;
                            }
                            else
                            {
                                if(hour <= currentHour)
                                {
                                    if(hour < currentHour)
                                    {
                                        valid = false;
                                    }
                                    else
                                    {
                                        if(minute < currentMin)
                                        {
                                            valid = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Returns the long standard-time display name of the device zone in the default locale, even
     * during daylight saving. scheduleMeeting sends it as the second parameter; the start time is
     * already in UTC.
     */
    private String getTimeZone()
    {
        Calendar cal = Calendar.getInstance();

        TimeZone tz = cal.getTimeZone();
        Log.d("RACO Alerts ", tz.getDisplayName(false, TimeZone.SHORT) + tz.getDisplayName() +tz.getID());

        return tz.getDisplayName();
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
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Sign-out passes the stored sessionId, or "" if none is stored, to SignOutActivity's
     * constructor, which starts the logout in the background. Settings opens SettingsActivity, and
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_signout:
            {
                new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId", ""), "sign_out");
                break;
            }

            case R.id.action_settings:
            {
                Intent intent = new Intent();
                intent.setClass(ScheduleMeetingActivity.this, SettingsActivity.class);
                startActivity(intent);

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
