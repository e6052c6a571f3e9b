/*
 * Shows the chat users stored in the local database as a list, lets the user filter it by words
 * typed into an action-bar search field, and opens a chat screen for a tapped user. Two lists are
 * kept: mChatUsers holds every user and mChatUsersFiltered holds the rows shown, and with no
 * search open both fields point to the same list object. The list is read from the database in
 * onCreate, again by GetUserTask from fillUsers on each resume, and by a broadcast receiver that
 * is registered in onResume and removed in onPause. The search state and both lists are carried
 * across recreation through onSaveInstanceState.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Adapters.ChatUsersListAdapter;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Classes.SmackConnection;
import com.britevan.relianceacoalerts.Models.ChatUser;
import com.britevan.relianceacoalerts.Models.RacoUser;
import com.britevan.relianceacoalerts.R;
import com.britevan.relianceacoalerts.Services.SmackService;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeActivity extends ActionBarActivity {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String CHAT_USERS = "chat_users";
    private static final String CHAT_USERS_FILTERED = "chat_users_filtered";
    private static final String SEARCH_OPENED = "search_opened";
    private static final String SEARCH_QUERY = "search_query";

    private ListView mChatUsersLv;
    private ArrayList<ChatUser> mChatUsers;
    /**
     * Rows currently shown: the same object as mChatUsers while no search is open, otherwise a new
     * list built by performSearch.
     */
    private ArrayList<ChatUser> mChatUsersFiltered;
    /**
     * Search menu item, cached by onPrepareOptionsMenu; it stays null until the menu is first
     * prepared.
     */
    private MenuItem mSearchAction;
    private EditText mSearchEt;
    private TextView textNoDataFound;
    private boolean mSearchOpened;
    private String mSearchQuery;
    private Drawable mIconCloseSearch;
    private Drawable mIconOpenSearch;
    private ChatUsersListAdapter adapter;

    private BroadcastReceiver mReceiver;
    /**
     * Set to the user name of the tapped row just before the chat screen is started.
     */
    public static String lastChatUserName = "";
    /**
     * Reset to true by fillUsers and set to false by GetUserTask when the database holds no users.
     */
    protected boolean hasData = true;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        //Event of user interaction to start session.
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        //Restore the previously serialized current chat users and the searched query if available,
        // else just show all the users and hide the search UI.
        if (savedInstanceState == null) {
            // On first launch the list is read from the database synchronously here, so rows are
            // shown even when fillUsers later skips loading because the device is offline or the
            // chat connection is not ready.
            mChatUsers = getInitialListOfChatUsers();
            // Both fields share one list, so later clear and addAll calls on mChatUsers also
            // change the rows shown.
            mChatUsersFiltered = mChatUsers;
            mSearchOpened = false;
            mSearchQuery = "";
        } else {
            mChatUsers = savedInstanceState.getParcelableArrayList(CHAT_USERS);
            mChatUsersFiltered = savedInstanceState.getParcelableArrayList(CHAT_USERS_FILTERED);
            mSearchOpened = savedInstanceState.getBoolean(SEARCH_OPENED);
            mSearchQuery = savedInstanceState.getString(SEARCH_QUERY);
        }

        //Initialize member variables
        mIconOpenSearch = getResources().getDrawable(R.drawable.ic_search);
        mIconCloseSearch = getResources().getDrawable(R.drawable.ic_close);
        mChatUsersLv = (ListView) findViewById(R.id.list_chat_users);
        textNoDataFound = (TextView) findViewById(R.id.text_no_data);

        //Set adapter to the ListView
        adapter = new ChatUsersListAdapter(this, mChatUsersFiltered);
        mChatUsersLv.setAdapter(adapter);

        //if orientation is changed, restore search query in the keyboard UI
        if (mSearchOpened) {
            // openSearchBar puts the saved text into a new field, which reruns the filter against
            // the restored full list.
            openSearchBar(mSearchQuery);
        }

        // ListView selected item Listener
        mChatUsersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads from the adapter's own data so that the position matches the filtered rows
                // rather than the full list.
                ChatUser chatUser = adapter.data.get(position);
               Intent chatIntent = new Intent(ChatHomeActivity.this, ChatActivity.class);
                chatIntent.putExtra("chat_userName",chatUser.getUserName());
                chatIntent.putExtra("chat_userFullName",chatUser.getDisplayName());
                chatIntent.putExtra("status", chatUser.getStatus());
                lastChatUserName = chatUser.getUserName();
                startActivity(chatIntent);
            }
        });
    }

    /**
     * Broadcast Receiver Listener
     */
    private void registerReceiver() {
        // A new receiver object is built on each onResume, and onPause unregisters whatever
        // mReceiver then holds, so the two calls must stay paired.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.britevan.relianceacoalerts.Services.newroster":

                        // Builds the list the same way as getInitialListOfChatUsers.
                        ArrayList<ChatUser> chatUserList = new ArrayList<>();

                        //Get list of Users
                        ArrayList<RacoUser> racoUserList = RelianceACOApp.db.selectAllUsers();
                        for (RacoUser racoUser : racoUserList) {
                            ChatUser user = new ChatUser(racoUser.getDisplayName(),
                                    racoUser.getUserName(), racoUser.getStatus());
                            chatUserList.add(user);
                        }

                        // An empty database leaves the current rows untouched instead of clearing
                        // the list.
                        if (racoUserList.size() > 0) {
                            if (mChatUsers.size() > 0) {
                                mChatUsers.clear();
                            }
                            // Writes into the full list, which later searches run against; an
                            // open search keeps showing only its matches.
                            mChatUsers.addAll(chatUserList);
                            mChatUsersFiltered = mSearchOpened ? performSearch(mChatUsers, mSearchQuery) : mChatUsers;
                            adapter.update(mChatUsersFiltered);
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case "com.britevan.relianceacoalerts.Services.newmessage":
                        // A new message changes no list contents; the rows are only redrawn.
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // Only these two actions reach onReceive, which matches them in its switch.
        IntentFilter filter = new IntentFilter("com.britevan.relianceacoalerts.Services.newroster");
        filter.addAction("com.britevan.relianceacoalerts.Services.newmessage");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the reload starts, so a roster broadcast sent while
        // loading is still received.
        registerReceiver();
        fillUsers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered on every pause, so no list updates arrive while the screen is in the
        // background.
        unregisterReceiver(mReceiver);
    }

    /**
     * Get List of Users
     * Check the chat server connection state,
     * then display data from the local DB to the user
     */
    private void fillUsers() {
        // Clears the earlier "no data" message and flag before the state checks decide whether to
        // reload.
        textNoDataFound.setVisibility(View.INVISIBLE);
        hasData = true;
        if (HttpConnection.isNetworkOnline(ChatHomeActivity.this)) {
            // Users are reloaded only when online and the chat connection is not DISCONNECTED,
            // CONNECTING or RECONNECTING; those three states only show a toast and keep the
            // current rows.
            if (SmackService.getState().equals(SmackConnection.ConnectionState.DISCONNECTED)) {
                Toast.makeText(ChatHomeActivity.this,
                        getString(R.string.error_connection_to_chat_server_failed),
                        Toast.LENGTH_SHORT).show();
            } else if (SmackService.getState().equals(SmackConnection.ConnectionState.CONNECTING) ||
                    SmackService.getState().equals(SmackConnection.ConnectionState.RECONNECTING)) {
                Toast.makeText(ChatHomeActivity.this,
                        getString(R.string.msg_please_wait_connecting_server),
                        Toast.LENGTH_SHORT).show();
            } else if (SmackService.getState().equals(SmackConnection.ConnectionState.AUTHENTICATED)) {
                // When authenticated, presence is sent before the reload starts.
                SmackConnection.sendAvailable();

                GetUserTask getUserTask = new GetUserTask();
                getUserTask.execute();

            } else {
                // Any other connection state still reloads, but without sending presence.
                GetUserTask getUserTask = new GetUserTask();
                getUserTask.execute();
            }
        } else {
            // Offline: only a toast is shown, and the list keeps whatever onCreate or an earlier
            // load put there.
            Toast.makeText(ChatHomeActivity.this,
                    getString(R.string.error_no_internet_connection),
                     Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Serialize current chat users and searched query
        outState.putParcelableArrayList(CHAT_USERS, mChatUsers);
        outState.putParcelableArrayList(CHAT_USERS_FILTERED, mChatUsersFiltered);
        outState.putBoolean(SEARCH_OPENED, mSearchOpened);
        outState.putString(SEARCH_QUERY, mSearchQuery);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // Passes the stored session id, or an empty string when none is saved.
            new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId", ""), "sign_out");
            return true;
        } else if (id == R.id.action_settings) {
            Intent i = new Intent();
            i.setClass(ChatHomeActivity.this, SettingsActivity.class);
            startActivity(i);
            return true;
        } else if (id == R.id.action_refresh_connection) {
            // The search is closed first so the refreshed list is shown in full.
            if (mSearchOpened) {
                closeSearchBar();
            }
            fillUsers();
            return true;
        } else if (id == R.id.action_search) {
            // The same menu item toggles the search; reopening it starts from the last query.
            if (mSearchOpened) {
                closeSearchBar();
            } else {
                openSearchBar(mSearchQuery);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSearchBar(String queryText) {

        ActionBar actionBar = getSupportActionBar();
        // A new search_bar view and EditText are set on every open, so each field gets its own
        // SearchWatcher.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.search_bar);
        mSearchEt = (EditText) actionBar.getCustomView().findViewById(R.id.etSearch);

        mSearchEt.addTextChangedListener(new SearchWatcher());
        // The watcher is attached before setText, so setting the text fires afterTextChanged and
        // filters the list right away.
        mSearchEt.setText(queryText);
        mSearchEt.requestFocus();
        // When onCreate restores an open search, the menu is not prepared yet;
        // onPrepareOptionsMenu then sets the close icon.
        if (mSearchAction != null) {
            mSearchAction.setIcon(mIconCloseSearch);
        }
        mSearchOpened = true;
    }

    private void closeSearchBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        // Not null-checked: closeSearchBar is reached only from menu item handling, which runs
        // after the menu has been prepared.
        mSearchAction.setIcon(mIconOpenSearch);
        mSearchOpened = false;
        // Every user is shown again once the search is closed.
        mChatUsersFiltered = mChatUsers;
        getListAdapter().update(mChatUsersFiltered);
        getListAdapter().notifyDataSetChanged();
        // Hides a "no data" message left by an empty search result.
        textNoDataFound.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Read again each time the menu is prepared; this is where the search item reference first
        // becomes available.
        mSearchAction = menu.findItem(R.id.action_search);
        if (mSearchOpened) {
            mSearchAction.setIcon(mIconCloseSearch);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private ChatUsersListAdapter getListAdapter() {
        // Returns the adapter set in onCreate, the same object as the adapter field.
        return (ChatUsersListAdapter) mChatUsersLv.getAdapter();
    }

    /**
     * Keeps users whose lowercased display name plus status contains every query word (AND). For
     * example, "Ann Away" becomes ["ann","away"]; for "ann lee away" the counter goes 2, 1, 0 and
     * the user is added, while for "ann lee online" the loop stops at "away" and the user is
     * skipped.
     */
    private ArrayList<ChatUser> performSearch(List<ChatUser> usersList, String query) {

        // An empty query splits into one empty string, which every content contains, so all users
        // match; leading spaces likewise give an empty first word that always matches.
        String[] queryByWords = query.toLowerCase().split("\\s+");
        ArrayList<ChatUser> filteredChatUsers = new ArrayList<>();
        //AND Search
        for (ChatUser user : usersList) {
            // Query words never contain whitespace, so the space keeps a single word from matching
            // across the end of the name and the start of the status.
            String content = (user.getDisplayName().toLowerCase() + " " + user.getStatus()).toLowerCase();
            int numberOfMatches = queryByWords.length;

            for (String word : queryByWords) {
                if (!content.contains(word)) {
                    break;
                }
                numberOfMatches--;
                // The user is added only when the last word matches, so each user is added at most
                // once.
                if (numberOfMatches == 0) {
                    filteredChatUsers.add(user);
                }
            }
        }
        return filteredChatUsers;
    }

    /**
     * Reads the database synchronously on the calling thread; it is used only on first launch.
     */
    private ArrayList<ChatUser> getInitialListOfChatUsers() {

        ArrayList<ChatUser> chatUserList = new ArrayList<>();
        //Get list of Users
        ArrayList<RacoUser> racoUserList = RelianceACOApp.db.selectAllUsers();
        for (RacoUser racoUser : racoUserList) {
            ChatUser user = new ChatUser(racoUser.getDisplayName(),
                    racoUser.getUserName(), racoUser.getStatus());
            chatUserList.add(user);
        }

        return chatUserList;
    }

    /**
     * Each change to the search text filters the full list again.
     */
    private class SearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Hidden before each change and shown again in afterTextChanged only when the result
            // is empty.
            textNoDataFound.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The query is kept in mSearchQuery so that rotation and roster updates can apply it
            // again.
            mSearchQuery = mSearchEt.getText().toString();
            mChatUsersFiltered = performSearch(mChatUsers, mSearchQuery);
            getListAdapter().update(mChatUsersFiltered);
            getListAdapter().notifyDataSetChanged();


            Log.d("RACO Alerts ", " mChatUsersFiltered Size " + mChatUsersFiltered.size());
            if (mChatUsersFiltered.size() == 0) {
                textNoDataFound.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Reloads users from the database on a background thread and passes the list to the main
     * thread; the String results carry nothing, and onPostExecute does only its default work.
     */
    private class GetUserTask extends AsyncTask<String, String, String> {

        public GetUserTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            final ArrayList<ChatUser> chatUserList = new ArrayList<>();
            //Get list of Users
            ArrayList<RacoUser> racoUserList = RelianceACOApp.db.selectAllUsers();
            for (RacoUser racoUser : racoUserList) {
                ChatUser user = new ChatUser(racoUser.getDisplayName(),
                        racoUser.getUserName(), racoUser.getStatus());
                chatUserList.add(user);
            }

            if (racoUserList.size() > 0) {
                //Propagate the loaded data to UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared and refilled in place, so mChatUsersFiltered also holds the new
                        // rows whenever it is the same object.
                        mChatUsers.clear();
                        mChatUsers.addAll(chatUserList);
                        mChatUsersFiltered = mSearchOpened ? performSearch(mChatUsers, mSearchQuery) : mChatUsers;
                        adapter.update(mChatUsersFiltered);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // An empty database keeps the current rows; hasData is written from the background
                // thread.
                hasData = false;
                //Display user message when no data found
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown only when nothing is on screen, so rows from an
                        // earlier load suppress it.
                        if (adapter.data.size() == 0) {
                            Toast.makeText(ChatHomeActivity.this,
                                    getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return "";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
