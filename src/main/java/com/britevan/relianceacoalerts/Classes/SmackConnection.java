/*
 * Runs the XMPP chat connection for the signed-in user, logging in with the lower-cased display
 * name and the stored pr_id. connect must run first. It attaches the listeners, marks every stored
 * user Offline and logs in, and only after a successful login does it register the receiver that
 * turns SEND_MESSAGE broadcasts into chat messages. disconnect removes that receiver and closes
 * the connection. Presence changes update user rows and broadcast NEW_ROSTER, message bodies go
 * through storeMessage, and the listener callbacks keep SmackService.sConnectionState in step.
 */
package com.britevan.relianceacoalerts.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.britevan.relianceacoalerts.Models.ChatMessage;
import com.britevan.relianceacoalerts.Models.RacoUser;
import com.britevan.relianceacoalerts.R;
import com.britevan.relianceacoalerts.Services.SmackService;
import com.britevan.relianceacoalerts.Utils.AESCrypt;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

import java.util.Collection;

/**
 * The chat connection of the signed-in user, as the display name in lower case. It keeps the team
 * members' presence and the messages in the local database and tells the screens by broadcast.
 */
public class SmackConnection implements ConnectionListener {

    /**
     * States that connect, disconnect and the listener callbacks below write into
     * SmackService.sConnectionState.
     */
    public enum ConnectionState {
        CONNECTED, AUTHENTICATED, CONNECTING, DISCONNECTING, DISCONNECTED, RECONNECTING
    }

    /**
     * Broadcast actions; every sender of them in the shown code limits the intent to this app's
     * package.
     */
    public static final String NEW_ROSTER = "com.britevan.relianceacoalerts.Services.newroster";
    public static final String NEW_MESSAGE = "com.britevan.relianceacoalerts.Services.newmessage";
    public static final String SEND_MESSAGE = "com.britevan.relianceacoalerts.Services.sendmessage";

    /**
     * Static, so sendAvailable can use it without an instance; each connect call replaces it with
     * a new connection.
     */
    private static XMPPTCPConnection mConnection;

    private final Context mApplicationContext;
    private final String mUsername;
    private final String mPassword;
    private final String mServiceName;
    private BroadcastReceiver mReceiver;

    public SmackConnection(Context context) {
        mApplicationContext = context.getApplicationContext();
        // The same lower-cased display name ChatActivity uses as its own name, so both sides of
        // stored chats match.
        mUsername = RelianceACOApp.mPref.getString("display_name", "").toLowerCase();
        mPassword = RelianceACOApp.mPref.getString("pr_id", "");
        mServiceName = context.getString(R.string.xmpp_domain);
    }

    public void connect() {
        SmackService.sConnectionState = ConnectionState.CONNECTING;
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(mUsername, mPassword)
                .setServiceName(mServiceName)
                .setHost(mApplicationContext.getString(R.string.xmpp_host))
                .setPort(mApplicationContext.getResources().getInteger(R.integer.xmpp_port))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setResource("RACOAlerts")
                .build();
        mConnection = new XMPPTCPConnection(config);
        mConnection.addConnectionListener(this);
        // After an unexpected drop the library reconnects by itself and reports progress through
        // reconnectingIn and the other callbacks.
        ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
        Roster.getInstanceFor(mConnection).addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
            }

            @Override
            public void presenceChanged(Presence presence) {
                // Asks the roster for the best presence of the bare address instead of trusting
                // this stanza, so one resource going offline does not mark a user Offline while
                // another resource is still online.
                Presence best = Roster.getInstanceFor(mConnection).getPresence(XmppStringUtils.parseBareJid(presence.getFrom()));
                String status = "Online";
                // Unavailable gives Offline, available with away or extended away gives Away, and
                // any other mode gives Online.
                if (!best.isAvailable()) {
                    status = "Offline";
                } else if (best.getMode() == Presence.Mode.away || best.getMode() == Presence.Mode.xa) {
                    status = "Away";
                }
                // The user row is keyed by the local part, so "user1@chat/RACOAlerts" updates
                // user1.
                RelianceACOApp.db.updateUser(XmppStringUtils.parseLocalpart(presence.getFrom()), status);
                mApplicationContext.sendBroadcast(new Intent(NEW_ROSTER).setPackage(mApplicationContext.getPackageName()));
            }
        });
        // A sync listener runs on the connection's processing thread in order, so messages are
        // stored in the order they arrive.
        mConnection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                Message message = (Message) packet;
                // Messages without a body are ignored, so nothing empty is stored.
                if (message.getBody() != null) {
                    storeMessage(XmppStringUtils.parseLocalpart(message.getFrom()), mUsername, message.getBody(), "unread");
                }
            }
        }, new StanzaTypeFilter(Message.class));
        // Presence is known again once the server sends it.
        for (RacoUser racoUser : RelianceACOApp.db.selectAllUsers()) {
            // This runs before connecting, so presence received after login overwrites these
            // values and not the other way round.
            RelianceACOApp.db.updateUser(racoUser.getUserName(), "Offline");
        }
        try {
            mConnection.connect();
            mConnection.login();
        } catch (Exception e) {
            Log.d("RACO Alerts ", "XMPP connection failed: " + e.getMessage());
            // Returning here skips registering the send receiver, so mReceiver stays null and
            // disconnect does not try to unregister it.
            SmackService.sConnectionState = ConnectionState.DISCONNECTED;
            return;
        }

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String to = intent.getStringExtra("b_to");
                String body = intent.getStringExtra("b_body");
                // The recipient address is the user name plus the configured domain, so "user1"
                // becomes "user1@" followed by xmpp_domain.
                Message message = new Message(to + "@" + mServiceName, Message.Type.chat);
                message.setBody(body);
                try {
                    mConnection.sendStanza(message);
                    // Stored as read only after sendStanza returns; a NotConnectedException stores
                    // nothing, so the chat list shows only sent messages.
                    storeMessage(mUsername, to, body, "read");
                } catch (SmackException.NotConnectedException e) {
                    Log.d("RACO Alerts ", "XMPP message not sent: not connected");
                }
            }
        };
        // Registered on the application context, so it keeps working whichever screen is open.
        mApplicationContext.registerReceiver(mReceiver, new IntentFilter(SEND_MESSAGE));
    }

    public void disconnect() {
        if (mReceiver != null) {
            // Cleared after unregistering, so a second disconnect does not unregister it again,
            // which would throw.
            mApplicationContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mConnection != null) {
            // The state becomes DISCONNECTED once the library calls connectionClosed.
            SmackService.sConnectionState = ConnectionState.DISCONNECTING;
            mConnection.disconnect();
        }
    }

    public static void sendAvailable() {
        try {
            mConnection.sendStanza(new Presence(Presence.Type.available));
        } catch (SmackException.NotConnectedException e) {
            Log.d("RACO Alerts ", "XMPP presence not sent: not connected");
        }
    }

    /**
     * Stores a message encrypted, keeps the conversation to its newest messages and tells the
     * screens.
     */
    private void storeMessage(String sender, String receiver, String body, String status) {
        // The conversation partner is the receiver for the user's own messages and the sender
        // otherwise, and that partner's row gets the last message.
        String other = sender.contentEquals(mUsername) ? receiver : sender;
        try {
            // The body is encrypted before any write, and the same ciphertext goes into the chat
            // row and the partner's last message. If any step throws, the remaining writes are
            // skipped.
            String encrypted = new AESCrypt().encrypt(body);
            ChatMessage chat = new ChatMessage();
            chat.setSender(sender);
            chat.setReceiver(receiver);
            chat.setMessage(encrypted);
            chat.setStatus(status);
            chat.setDate(RelianceACOApp.getCurrentDate());
            RelianceACOApp.db.insertChat(chat);
            // Runs after the insert, so the new message is among the ones kept.
            RelianceACOApp.db.deleteOlderChats(sender, receiver);
            RelianceACOApp.db.updateUserLastMessage(other, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent outside the try, so screens refresh even when storing failed.
        mApplicationContext.sendBroadcast(new Intent(NEW_MESSAGE).setPackage(mApplicationContext.getPackageName()));
    }

    @Override
    public void connected(XMPPConnection connection) {
        SmackService.sConnectionState = ConnectionState.CONNECTED;
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        SmackService.sConnectionState = ConnectionState.AUTHENTICATED;
    }

    @Override
    public void connectionClosed() {
        SmackService.sConnectionState = ConnectionState.DISCONNECTED;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        SmackService.sConnectionState = ConnectionState.DISCONNECTED;
    }

    @Override
    public void reconnectionSuccessful() {
        SmackService.sConnectionState = ConnectionState.CONNECTED;
    }

    @Override
    public void reconnectingIn(int seconds) {
        SmackService.sConnectionState = ConnectionState.RECONNECTING;
    }

    @Override
    public void reconnectionFailed(Exception e) {
        SmackService.sConnectionState = ConnectionState.DISCONNECTED;
    }
}
