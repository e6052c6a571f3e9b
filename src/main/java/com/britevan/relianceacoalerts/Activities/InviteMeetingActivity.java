/*
 * Shows a meeting passed in by an Intent and lets the user pick participants from the locally
 * stored users, search them by display name and send the invitation. The full participant list and
 * the list on screen are separate fields, and the adapter is pointed at whichever one is current:
 * search replaces the visible list and closing the search restores the full one. Both lists and
 * the search state are saved in the Bundle so a recreated activity restores them. Pressing invite
 * builds the recipient list and the participants string on the UI thread, then hands messaging,
 * mail and the server update to a background task.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Adapters.MeetingParticipantsListAdapter;
import com.britevan.relianceacoalerts.Classes.AutoMail;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.Models.MeetingParticipants;
import com.britevan.relianceacoalerts.Models.RacoUser;
import com.britevan.relianceacoalerts.R;

import java.util.ArrayList;
import java.util.List;

public class InviteMeetingActivity extends ActionBarActivity {

    private static final String SEARCH_OPENED = "search_opened";
    private static final String SEARCH_QUERY = "search_query";
    private static final String PARTICIPANTS_FILTERED = "participants_filtered";
    private static final String PARTICIPANTS = "participants";

    /**
     * Read from the Intent extra in onCreate and required there: its fields fill the header and
     * the invitation text.
     */
    Meeting meeting;
    TextView textTopic;
    TextView textStartTime;
    TextView textTimeZone;
    TextView textDuration;
    TextView textMeetingID;
    private TextView textNoDataFound;
    ProgressDialog progressDialog;
    private String displayName;

    private EditText mSearchEt;
    private String mSearchQuery;
    private boolean mSearchOpened;

    private MenuItem mSearchAction;
    private Drawable mIconOpenSearch;
    private Drawable mIconCloseSearch;

    private ListView participantsLv;
    /**
     * The list the adapter currently shows. It is the same object as the full list until a search
     * runs or a saved state is restored.
     */
    private ArrayList<MeetingParticipants> meetingParticipantsFiltered;
    /**
     * Every participant built from the local user table; searches always filter this list, never
     * the filtered one.
     */
    private ArrayList<MeetingParticipants> meetingParticipantsList;
    private MeetingParticipantsListAdapter adapter;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_meeting);

        // The cast fails if the extra holds another type; a missing extra makes the meeting null
        // and the setText calls below throw.
        meeting = (Meeting) getIntent().getSerializableExtra("com.britevan.relianceacoalerts.Activities.ScheduleMeetingActivity.ser");
        displayName = RelianceACOApp.mPref.getString("display_name", "");
        textTopic = (TextView) findViewById(R.id.text_topic);
        textStartTime = (TextView) findViewById(R.id.text_meeting_start_time);
        textTimeZone = (TextView) findViewById(R.id.text_meeting_time_zone);
        textDuration = (TextView) findViewById(R.id.text_duration);
        textMeetingID = (TextView) findViewById(R.id.text_meeting_id);

        textStartTime.setText(meeting.getStart_time());
        textTimeZone.setText(meeting.getTimezone());
        textTopic.setText("Topic: " + meeting.getTopic());
        textDuration.setText("Duration: " + meeting.getDuration() + " Min");
        textMeetingID.setText("Meeting ID: " + meeting.getId());

        // A null Bundle means a fresh start, so the list is read from the database. Otherwise both
        // lists and the search state come back from onSaveInstanceState.
        if (savedInstanceState == null) {
            meetingParticipantsList = getInitialListOfParticipants();
            // Both fields point to one list on a fresh start, so the refill in fillUsers also
            // changes what is shown.
            meetingParticipantsFiltered = meetingParticipantsList;
            mSearchOpened = false;
            mSearchQuery = "";
        } else {
            meetingParticipantsList = savedInstanceState.getParcelableArrayList(PARTICIPANTS);
            meetingParticipantsFiltered = savedInstanceState.getParcelableArrayList(PARTICIPANTS_FILTERED);
            mSearchOpened = savedInstanceState.getBoolean(SEARCH_OPENED);
            mSearchQuery = savedInstanceState.getString(SEARCH_QUERY);
        }

        mIconOpenSearch = getResources().getDrawable(R.drawable.ic_search);
        mIconCloseSearch = getResources().getDrawable(R.drawable.ic_close);

        participantsLv = (ListView) findViewById(R.id.raco_user_list);
        textNoDataFound = (TextView) findViewById(R.id.text_no_data);
        // The adapter is built over the visible list; later changes reach it through update() and
        // notifyDataSetChanged().
        adapter = new MeetingParticipantsListAdapter(this, meetingParticipantsFiltered, meeting);
        participantsLv.setAdapter(adapter);

        if (mSearchOpened) {
            openSearchBar(mSearchQuery);
        }
    }

    /**
     * Rebuilds the participants from the database for a refresh. When the table is empty, the list
     * on screen is left as it is.
     */
    private void fillUsers(){
        textNoDataFound.setVisibility(View.INVISIBLE);
        ArrayList<MeetingParticipants> meetingParticipantsArrayList = new ArrayList<>();
        ArrayList<RacoUser> racoUsers = RelianceACOApp.db.selectAllUsers();
        for (RacoUser racoUser : racoUsers){
            MeetingParticipants meetingParticipants = new MeetingParticipants(racoUser.getUserName(), racoUser.getDisplayName(), racoUser.getEmailId(), String.valueOf(racoUser.isSelected()));
            meetingParticipantsArrayList.add(meetingParticipants);
        }
        // The full list, which searches run against, is refilled in place and shown whole.
        if (racoUsers.size() > 0) {
            meetingParticipantsList.clear();
            meetingParticipantsList.addAll(meetingParticipantsArrayList);
            meetingParticipantsFiltered = meetingParticipantsList;
            adapter.update(meetingParticipantsFiltered);
            adapter.notifyDataSetChanged();
        } else {
            // An empty table with an empty list on screen leaves nothing to show, so the user is
            // told; if rows are already shown, they stay and no message appears.
            if (adapter.data.size() == 0) {
                Toast.makeText(this, getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Collects the checked rows from the adapter. Only rows shown at that moment count, so an
     * active search limits who is invited.
     */
    public void OnInviteButtonClick (View v){
        ArrayList<MeetingParticipants> racoSelectedUsers = new ArrayList<>();
        String participants = "";
        for (int i=0; i< adapter.data.size(); i++){
            MeetingParticipants meetingParticipants = adapter.data.get(i);
            if (Boolean.valueOf(meetingParticipants.getIsChecked())){
                racoSelectedUsers.add(meetingParticipants);
                participants += ", ";
                participants += meetingParticipants.getUserName();
            }
        }

        // With nothing checked the string stays empty and the click does nothing. Each checked
        // name adds ", name", so two picks give ", alice, bob".
        if (!participants.contentEquals("")) {
            String[] recipients = new String[racoSelectedUsers.size()];
            int p=0;
            for (MeetingParticipants racoSelectedUser : racoSelectedUsers) {
                recipients[p] = racoSelectedUser.getEmailId();
                p++;
            }

            // A meeting with no participants yet holds "Nil", which is never prepended; any other
            // value has the new names appended to it.
            if (!meeting.getParticipants().contentEquals("Nil")){
                participants = meeting.getParticipants() + participants;
            }

            // Removes the leading comma and adds a trailing one: ", alice, bob" becomes " alice,
            // bob," on the meeting object.
            meeting.setParticipants(participants.replaceFirst(",", "") + ",");
            String subject = getString(R.string.zoom_meeting_invite);
            String body = "\n"+ displayName.toUpperCase() + getString(R.string.zoom_email_body_text_part_one) +
        getString(R.string.zoom_email_body_text_part_two) + meeting.getId() +
        getString(R.string.zoom_email_body_text_part_three) + meeting.getTopic() +
        getString(R.string.zoom_email_body_text_part_four) + meeting.getStart_time() +" " + meeting.getTimezone() +
        getString(R.string.zoom_email_body_text_part_five) + " " + meeting.getJoin_url();
            try {
                // An AsyncTask can run only once, so each click makes a new task.
                UpdateParticipants updateParticipants = new UpdateParticipants(recipients, subject, body, participants);
                updateParticipants.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one local broadcast per recipient address, with the same message each time.
     */
    public void sendMessage(String[] recipients, String message) {
        for (String s : recipients) {
            // The message is addressed by the part of the address before '@', so "alice@host" is
            // sent to "alice".
            String [] toUser = s.split("@");
            Intent i = new Intent("com.britevan.relianceacoalerts.Services.sendmessage");
            // Limiting the Intent to this app's package means only this app's receivers get the
            // broadcast.
            i.setPackage(this.getPackageName());
            i.putExtra("b_body", message);
            i.putExtra("b_to", toUser[0]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                i.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            this.sendBroadcast(i);
        }
    }

    /**
     * Clears the checks only on the rows now held by the adapter, then redraws the list.
     */
    public void OnCancelButtonClick (View v){
        for (int i=0; i< adapter.data.size(); i++){
            MeetingParticipants meetingParticipants = adapter.data.get(i);
            meetingParticipants.setIsChecked("false");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are saved on their own, so a search in progress comes back with the same
        // filtered rows.
        outState.putParcelableArrayList(PARTICIPANTS, meetingParticipantsList);
        outState.putParcelableArrayList(PARTICIPANTS_FILTERED, meetingParticipantsFiltered);
        outState.putBoolean(SEARCH_OPENED, mSearchOpened);
        outState.putString(SEARCH_QUERY, mSearchQuery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
//noinspection SimplifiableIfStatement
        if (id == R.id.action_signout) {
            new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId", ""), "sign_out");
            return true;
        }
        if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass (this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_refresh_connection) {
            // Closing the search first puts the full list back in the adapter before it is
            // refilled.
            if (mSearchOpened) {
                closeSearchBar();
            }
            fillUsers();
            return true;
        }
        if (id == R.id.action_search) {
            if (mSearchOpened) {
                closeSearchBar();
            } else {
                openSearchBar(mSearchQuery);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a search field in the action bar in place of the title. It can be called from onCreate
     * before the menu exists, so it sets mSearchAction only when that item is present.
     */
    private void openSearchBar(String queryText) {
        // Set custom view on action bar.
        // Search edit text field needs to take focus
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.search_bar);
        // The custom view is inflated again on each opening, so the listener below is attached to
        // a new EditText each time. Setting the restored query runs afterTextChanged, which
        // filters the list right away.
        mSearchEt = (EditText) actionBar.getCustomView()
                .findViewById(R.id.etSearch);

        // Search edit text field listener
        mSearchEt.addTextChangedListener(new SearchWatcher());
        // Restore query value and focus
        mSearchEt.setText(queryText);
        mSearchEt.requestFocus();
        // When onCreate restores an open search, the menu is not prepared yet;
        // onPrepareOptionsMenu then sets the close icon.
        if (mSearchAction != null) {
            mSearchAction.setIcon(mIconCloseSearch);
        }
        mSearchOpened = true;
    }

    /**
     * Called only from menu clicks, so onPrepareOptionsMenu has already set mSearchAction by then.
     */
    private void closeSearchBar() {
      /* Disable custom view and turn back on default view,
       * reset action bar with new icon and update flag
       */
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        mSearchAction.setIcon(mIconOpenSearch);
        mSearchOpened = false;
        // Every participant is shown again once the search is closed.
        meetingParticipantsFiltered = meetingParticipantsList;
        getListAdapter().update(meetingParticipantsFiltered);
        getListAdapter().notifyDataSetChanged();
        textNoDataFound.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the search item so the icon can change later. When the search was restored open,
        // the icon is set here to "close".
        mSearchAction = menu.findItem(R.id.action_search);
        if (mSearchOpened) {
            mSearchAction.setIcon(mIconCloseSearch);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Filters again on every edit and shows the no-data text when nothing matches; the text is
     * hidden before each change so an old result does not stay visible.
     */
    private class SearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            textNoDataFound.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Saves the query so onSaveInstanceState and a later reopening keep it.
            mSearchQuery = mSearchEt.getText().toString();
            meetingParticipantsFiltered = performSearch(meetingParticipantsList, mSearchQuery);
            getListAdapter().update(meetingParticipantsFiltered);
            getListAdapter().notifyDataSetChanged();
            if (meetingParticipantsFiltered.size() == 0){
                textNoDataFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the adapter back from the ListView, which is the one set in onCreate.
     */
    private MeetingParticipantsListAdapter getListAdapter() {
        return (MeetingParticipantsListAdapter) participantsLv.getAdapter();
    }

    /**
     * Returns a new list of the participants whose lowercase display name contains every word of
     * the query, in any order. For example, "jo sm" matches "John Smith" but not "John Doe".
     */
    private ArrayList<MeetingParticipants> performSearch(List<MeetingParticipants> meetingParticipantsList, String query) {
        // An empty query splits to one empty word, and every name contains it, so all participants
        // match. A leading space also gives an empty first word, which matches too.
        String[] queryByWords = query.toLowerCase().split("\\s+");
        ArrayList<MeetingParticipants> participantsFiltered;
        participantsFiltered = new ArrayList<>();
        for (MeetingParticipants meetingParticipants : meetingParticipantsList) {
            String content = meetingParticipants.getDisplayName().toLowerCase();

            // A participant matches only when every query word is in the display name
            int numberOfMatches = queryByWords.length;
            for (String word : queryByWords) {
                if (content.contains(word)) {
                    numberOfMatches--;
                } else {
                    break;
                }
                // Checked after each word so a participant is added exactly once, when the last
                // word matches; a word that misses ends the loop first.
                if (numberOfMatches == 0) {
                    participantsFiltered.add(meetingParticipants);
                }
            }
        }

        return participantsFiltered;
    }

    /**
     * Makes a participant for each stored user and carries its selection flag over as the string
     * "true" or "false".
     */
    private ArrayList<MeetingParticipants> getInitialListOfParticipants(){
        ArrayList<MeetingParticipants> meetingParticipantsArrayList = new ArrayList<>();
        ArrayList<RacoUser> racoUsers = RelianceACOApp.db.selectAllUsers();
        for (RacoUser racoUser : racoUsers){
            MeetingParticipants meetingParticipants = new MeetingParticipants(racoUser.getUserName(), racoUser.getDisplayName(), racoUser.getEmailId(), String.valueOf(racoUser.isSelected()));
            meetingParticipantsArrayList.add(meetingParticipants);
        }
        return meetingParticipantsArrayList;
    }

    /**
     * Sends the invitation off the UI thread and shows a progress dialog while it runs; the dialog
     * is kept in the activity field so onPostExecute or onCancelled can close it.
     */
    private class UpdateParticipants extends AsyncTask<String, String, String> {

        String[] recipients;
        String subject, body, participants;
        UpdateParticipants (String [] recipients, String subject, String body, String participants){
            this.recipients = recipients;
            this.subject = subject;
            this.body = body;
            this.participants = participants;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(InviteMeetingActivity.this, "",
                    getString(R.string.msg_please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            // The broadcast message is the subject and body joined by a line break, while the mail
            // sends them apart.
            sendMessage(recipients, subject + " \n " + body);
            AutoMail autoMail = new AutoMail(recipients, subject, body);
            autoMail.sendMail();
            HttpConnection httpConnection = new HttpConnection(getBaseContext());
            // Only the participants value is passed to the server update; the other three are
            // empty strings. The result is only logged, so the toast shows whatever the server
            // answers.
            String result = httpConnection.updateMeetingDetails(meeting.getId(), "", "", "", participants);
            if (result != null){
                Log.d("RACO Alerts ", " API_UPDATE_MEETING_DETAILS " + result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // onPostExecute already runs on the UI thread, so the toast would work without this
            // Runnable as well.
            InviteMeetingActivity.this.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Toast.makeText(InviteMeetingActivity.this, "Invitation Sent", Toast.LENGTH_SHORT).show();
                }
            });
            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {
            // Closes the dialog when the task is cancelled, because onPostExecute is not called in
            // that case.
            progressDialog.dismiss();
            super.onCancelled();
        }
    }
}
