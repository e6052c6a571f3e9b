/*
 * Lists the meetings the signed-in user is invited to and joins the chosen one through the Zoom
 * SDK. A GetInvitedMeetings task fetches JSON on a worker thread and turns it into Meeting rows.
 * On the UI thread those rows replace invitedMeetings, and a fresh InvitedMeetingsAdapter is built
 * for the ListView. The selection is kept in two places that the adapter holds in step: the
 * selectedPosition field and each Meeting's checked flag, which joinInvitedMeeting reads. The
 * refresh menu item reruns the same fetch, and progressDialog is shared between the task and
 * onDestroy.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

public class InvitedMeetingsActivity extends AppCompatActivity {

    private InvitedMeetingsAdapter listAdapter;
    private ListView listView;
    /**
     * Index of the row whose radio button was last tapped, with -1 meaning none; every fetch
     * resets it to -1 before the new adapter is made.
     */
    int selectedPosition = -1;
    ProgressDialog progressDialog;
    /**
     * Starts empty, so on the first fetch the choice between the no-data and last-record toasts
     * sees size 0; after a fetch that yields rows, this is the same list the adapter holds.
     */
    ArrayList<Meeting> invitedMeetings = new ArrayList<>();

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch or key event in this screen, so startSession is called on each
        // interaction as well as once at the start of onCreate.
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_meetings);

        listView = (ListView) findViewById(R.id.listView_invited_meetings);

        // The list stays empty until the fetch finishes; with no network only a toast appears and
        // no adapter is set.
        fillInvitedMeeting();
    }

    private void fillInvitedMeeting(){
        if (HttpConnection.isNetworkOnline(getBaseContext())) {
            GetInvitedMeetings getInvitedMeetings = new GetInvitedMeetings();
            getInvitedMeetings.execute();
        }else{
            Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Nothing happens, not even a toast, until a
     * fetch has built an adapter with at least one row; after that it needs a selection, a network
     * and an initialized Zoom SDK, checked in that order, before it joins.
     */
    public void joinInvitedMeeting(View v) {
        if(hasMeetings()) {
            Meeting meeting = new Meeting();
            if (hasSelectedMeeting()) {
                meeting = getSelectedMeeting();

                // The id parsed from meeting_id during the fetch is what the SDK joins by.
                String meetingNo = meeting.getId();

                if (HttpConnection.isNetworkOnline(this.getApplicationContext())) {
                    Toast.makeText(this.getApplicationContext(), getString(R.string.msg_please_wait), Toast.LENGTH_LONG).show();
                    ZoomSDK zoomSDK = ZoomSDK.getInstance();
                    if (!zoomSDK.isInitialized()) {
                        Toast.makeText(this.getApplicationContext(), getString(R.string.error_zoom_sdk_not_initialized), Toast.LENGTH_LONG).show();
                    } else {
                        MeetingService meetingService = zoomSDK.getMeetingService();
                        MeetingOptions opts = new MeetingOptions();
                        opts.no_driving_mode = true;
                        // The display name is RelianceACOApp.hostName, which a successful login
                        // fills from the stored display_name.
                        meetingService.joinMeeting(this, meetingNo, RelianceACOApp.hostName, opts);
                    }
                } else {
                    Toast.makeText(this.getBaseContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.getBaseContext(), getString(R.string.msg_select_any_meeting), Toast.LENGTH_SHORT).show();
            }
        }
    }
    private boolean hasMeetings() {
        // False while listAdapter is null, that is, before the first fetch reaches onPostExecute.
        return listAdapter != null && listAdapter.listDataContainers.size() > 0;
    }

    private boolean hasSelectedMeeting() {
        boolean selected = false;
        // Stops at the first checked row; the result only says whether any row is checked.
        for (int i = 0; i < listAdapter.listDataContainers.size(); i++) {
            if (listAdapter.listDataContainers.get(i).isChecked()) {
                selected = true;
                break;
            }
        }

        return selected;
    }
    private Meeting getSelectedMeeting() {
        Meeting meeting = new Meeting();
        // There is no break, so with several checked rows the last one wins; with none, a blank
        // Meeting comes back, which is why callers check hasSelectedMeeting first.
        for (int i = 0; i < listAdapter.listDataContainers.size(); i++) {
            if (listAdapter.listDataContainers.get(i).isChecked()) {
                meeting = listAdapter.listDataContainers.get(i);
            }
        }
        return meeting;
    }

    @Override
    protected void onDestroy() {
        // A fetch still running finds its dialog already gone, for example after a rotation.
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // Passes the stored sessionId, or an empty string if none is saved, to SignOutActivity
            // along with the action name.
            new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId",""), "sign_out");
            return true;
        }else if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }else if (id == R.id.action_refresh) {
            // Refresh reruns the fetch, and its result resets the selection to none.
            fillInvitedMeeting();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class InvitedMeetingsAdapter extends ArrayAdapter<Meeting> {

        // Nested class that use for data container
        private class ViewHolder {
            TextView textMeetingTopic;
            TextView textMeetingId;
            TextView textMeetingTime;
            TextView textMeetingTimeZone;
            TextView textMeetingDuration;
            TextView textMeetingParticipants;
            RadioButton radioMeeting;
        }

        /**
         * The same list object as invitedMeetings, which each fetch replaces with a new adapter.
         */
        public ArrayList<Meeting> listDataContainers = new ArrayList<>();

        /**
         * meetingList is kept as passed, so the adapter, listDataContainers and invitedMeetings
         * all refer to one list.
         */
        public InvitedMeetingsAdapter(Context context, int textViewResourceId, ArrayList<Meeting> meetingList) {
            super(context, textViewResourceId, meetingList);
            this.listDataContainers = meetingList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Only a new row is inflated; a recycled one returns its holder from its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.scheduled_meetings_list_item, null);

                holder = new ViewHolder();
                holder.textMeetingTopic =  (TextView) convertView.findViewById(R.id.tv_meeting_topic);
                holder.textMeetingId = (TextView) convertView.findViewById(R.id.tv_meeting_id);
                holder.textMeetingTime = (TextView) convertView.findViewById(R.id.tv_meeting_time);
                holder.textMeetingTimeZone = (TextView) convertView.findViewById(R.id.tv_time_zone);
                holder.textMeetingDuration = (TextView) convertView.findViewById(R.id.tv_duration);
                holder.textMeetingParticipants = (TextView) convertView.findViewById(R.id.tv_participants);
                holder.radioMeeting = (RadioButton) convertView.findViewById(R.id.rb_Choice);

                convertView.setTag(holder);
                holder.radioMeeting.setTag(position);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set check listener for radio button, bound to the current position of a recycled view
            holder.radioMeeting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("RACO Alerts ", "Selected Position " + String.valueOf(selectedPosition));
                    // The log line prints the old selection because it runs before this
                    // assignment. Every other row, drawn or not, loses its flag.
                    selectedPosition = position;
                    for (Meeting meeting : listDataContainers) {
                        meeting.setChecked(false);
                    }
                    listDataContainers.get(position).setChecked(true);

                    // Redraws the visible rows so getView unchecks the radio button of the
                    // previously tapped row.
                    notifyDataSetChanged();
                }
            });

            // Clears the stored flag on rows that are not selected, so the last tapped row stays
            // the only checked one.
            if(position != selectedPosition){
                listDataContainers.get(position).setChecked(false);
            }

            Meeting meetingItem = listDataContainers.get(position);
            holder.textMeetingTopic.setText(meetingItem.getTopic());
            holder.textMeetingId.setText("Id:"+meetingItem.getId());
            holder.textMeetingTime.setText(meetingItem.getStart_time());
            holder.textMeetingTimeZone.setText(meetingItem.getTimezone());
            holder.textMeetingDuration.setText(meetingItem.getDuration() + " Min");
            holder.textMeetingParticipants.setText("Participants: " + meetingItem.getParticipants());

            // The button follows selectedPosition, not the stored flag; for example, with
            // selectedPosition 2, only row 2 shows as checked.
            holder.radioMeeting.setChecked(position == selectedPosition);
            holder.radioMeeting.setTag(meetingItem);

            return convertView;
        }
    }

    /**
     * Runs one fetch: it shows the shared progress dialog, calls the server off the UI thread and
     * hands the parsed rows to the UI thread. Each execute needs a new instance, which
     * fillInvitedMeeting creates.
     */
    private class GetInvitedMeetings extends AsyncTask<String, String, String> {

        JSONArray meetings;
        /**
         * The meetings read on the worker thread; they replace the list on the UI thread.
         */
        ArrayList<Meeting> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so that onDestroy, and not only this task, can dismiss
            // it.
            progressDialog = ProgressDialog.show(InvitedMeetingsActivity.this, "", getString(R.string.msg_please_wait));

        }

        @Override
        protected String doInBackground(String... params) {
            HttpConnection httpConnection = new HttpConnection(getBaseContext());
            final String result = httpConnection.getInvitedMeetings();

            if (result != null) {
                Log.d("RACO Alerts ", " API_GET_INVITED_MEETINGS " + result);
                try {
                    JSONObject result_json = new JSONObject(result);
                    String statusCode = result_json.getString("code");
                    // Code "100" marks a successful reply whose list sits under the "status" key;
                    // any other code shows a toast chosen by whether a list is already shown.
                    if (statusCode != null && statusCode.equals("100")) {
                        meetings = result_json.getJSONArray("status");
                        // An empty array leaves the previous results in place, since new rows are
                        // made only when there is new data.
                        if (meetings.length() > 0) {
                            rows = new ArrayList<>();
                            for (int i = 0; i < meetings.length(); i++) {
                                // A missing key makes getString throw, which ends the loop; rows
                                // then keeps the meetings added before that object.
                                JSONObject obj = (JSONObject) meetings.get(i);
                                Meeting meeting = new Meeting();
                                meeting.setId(obj.getString("meeting_id"));
                                meeting.setTopic(obj.getString("topic"));
                                meeting.setStart_time(obj.getString("start_time"));
                                meeting.setTimezone(obj.getString("timezone"));
                                meeting.setDuration(obj.getString("duration"));
                                meeting.setParticipants(obj.getString("participants_dis_name"));

                                // Meetings with an empty start_time are dropped; for example,
                                // three objects, one with start_time "", give two rows.
                                if(!meeting.getStart_time().contentEquals("")){
                                    rows.add(meeting);
                                }
                            }
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // An empty list means nothing was loaded yet; otherwise the
                                // existing rows stay and the toast says the last record was
                                // reached.
                                if(invitedMeetings.size()==0) {
                                    Toast.makeText(getBaseContext(), getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getBaseContext(), getString(R.string.msg_last_record_reached), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {e.printStackTrace();}
            } else {
                // A null reply from getInvitedMeetings counts as a failed request, and the list is
                // left as it was.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getBaseContext(), getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // rows, not this return value, carries the data to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Dismissed before the list is rebuilt, on every outcome including failures.
            progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {
                    // A new adapter is built on every fetch, over rows that none is selected in.
                    if (rows != null) {
                        // When rows is null after a failed request, a non-100 code, an empty array
                        // or a parse error before the loop, invitedMeetings keeps its previous
                        // contents.
                        invitedMeetings = rows;
                    }
                    selectedPosition = -1;
                    listAdapter = new InvitedMeetingsAdapter(getBaseContext(), R.layout.scheduled_meetings_list_item, invitedMeetings);
                    listView.setAdapter(listAdapter);
                }
            });

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the dialog is closed here instead.
            progressDialog.dismiss();
            super.onCancelled();
        }
    }
}
