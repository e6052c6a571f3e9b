/*
 * Shows one conversation from the local database and sends typed text through the chat connection
 * by broadcast. The send button broadcasts SEND_MESSAGE with the partner's user name and the text.
 * SmackConnection sends the message, stores it and broadcasts NEW_MESSAGE. The receiver registered
 * between onResume and onPause answers that broadcast by reloading the whole list, so opening the
 * screen and receiving a message take the same path.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Classes.SmackConnection;
import com.britevan.relianceacoalerts.Models.ChatMessage;
import com.britevan.relianceacoalerts.R;

import java.util.ArrayList;

/**
 * One conversation with a team member: shows the stored messages, the user's own on the right,
 * marks them read and sends typed text through the chat service.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * The partner's chat user name from the launching intent; it is both the recipient of sent
     * text and one side of the database query.
     */
    private String chatUserName;
    /**
     * Lower-cased display name, the same form SmackConnection uses as its own user name, so stored
     * rows of both sides match this query.
     */
    private String ownName;
    private EditText editMessage;
    /**
     * The adapter's backing list; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private ArrayAdapter<ChatMessage> adapter;
    private BroadcastReceiver mReceiver;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch restarts the inactivity countdown, so the session only times out after a full
        // period without interaction.
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        chatUserName = getIntent().getStringExtra("chat_userName");
        ownName = RelianceACOApp.mPref.getString("display_name", "").toLowerCase();
        getSupportActionBar().setTitle(getIntent().getStringExtra("chat_userFullName"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("status"));

        // The platform one-line item layout is a single TextView, which is why getView can cast
        // the row.
        adapter = new ArrayAdapter<ChatMessage>(this, android.R.layout.simple_list_item_1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ChatMessage chat = getItem(position);
                view.setText(chat.getMessage());
                // Own messages align to the end edge, which is the right in left-to-right layouts;
                // other messages align to the start.
                view.setGravity(chat.isMe() ? Gravity.END : Gravity.START);
                return view;
            }
        };
        ((ListView) findViewById(R.id.list_chat_messages)).setAdapter(adapter);

        editMessage = (EditText) findViewById(R.id.edit_message);
        findViewById(R.id.bttn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String body = editMessage.getText().toString().trim();
                // Input of only whitespace trims to empty, so nothing is sent and the field is
                // left as it is.
                if (body.length() > 0) {
                    Intent i = new Intent(SmackConnection.SEND_MESSAGE);
                    // Limiting the broadcast to this package means only this app's receiver gets
                    // the message text.
                    i.setPackage(getPackageName());
                    i.putExtra("b_to", chatUserName);
                    i.putExtra("b_body", body);
                    sendBroadcast(i);
                    editMessage.setText("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and unregistered in onPause, so one is registered
        // while the screen is visible.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMessages();
            }
        };
        registerReceiver(mReceiver, new IntentFilter(SmackConnection.NEW_MESSAGE));
        // Reloads at once, because messages that arrived while paused sent no broadcast to this
        // screen.
        showMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void showMessages() {
        messages.clear();
        messages.addAll(RelianceACOApp.db.selectChats(chatUserName, ownName));
        adapter.notifyDataSetChanged();
        // Called after every reload, including the ones a new message triggers, so a message
        // arriving while the screen is open is treated like those loaded on open.
        RelianceACOApp.db.updateChat(chatUserName, ownName);
    }
}
