package com.britevan.relianceacoalerts;

import static com.britevan.relianceacoalerts.Screens.clickText;
import static com.britevan.relianceacoalerts.Screens.findText;
import static com.britevan.relianceacoalerts.Screens.follow;
import static com.britevan.relianceacoalerts.Screens.logIn;
import static com.britevan.relianceacoalerts.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.ChatActivity;
import com.britevan.relianceacoalerts.Activities.ChatHomeActivity;
import com.britevan.relianceacoalerts.Activities.HomeActivity;
import com.britevan.relianceacoalerts.Activities.InviteMeetingActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Classes.SmackConnection;
import com.britevan.relianceacoalerts.Models.ChatMessage;
import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.Services.SmackService;
import com.britevan.relianceacoalerts.Utils.AESCrypt;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Alice uses the app; Bob is another team member's chat client on the local prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ServiceController<SmackService> service;
    private XMPPTCPConnection bob;
    /**
     * Smack delivers Bob's messages on its own threads while the test reads from its thread, hence
     * a blocking queue.
     */
    private final LinkedBlockingQueue<String> bobReceived = new LinkedBlockingQueue<>();

    @Before
    public void aliceIsOnlineInTheApp() throws Exception {
        logIn("alice", "alice-pass");
        // the host runs the service that the login screen started
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs onStartCommand with the recorded intent, which is what the app would get from the
        // system. Flags are 0 and startId is 1.
        service = Robolectric.buildService(SmackService.class, started).create().startCommand(0, 1);
        // The connection is made on a worker thread, so the test waits for authentication.
        waitFor("the chat login", () -> SmackService.getState() == SmackConnection.ConnectionState.AUTHENTICATED);

        bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("bob", "1002").setServiceName("localhost")
                .setHost("127.0.0.1").setPort(5522).setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // The listener is added before connecting and logging in, so no message that arrives right
        // after login is missed.
        bob.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                // The filter lets only Message stanzas through, so the cast holds. Messages with
                // no body are ignored.
                if (((Message) packet).getBody() != null) {
                    bobReceived.add(((Message) packet).getBody());
                }
            }
        }, new StanzaTypeFilter(Message.class));
        bob.connect();
        bob.login();
    }

    @After
    public void disconnect() {
        // The service only connects from DISCONNECTED and that state is static, so waiting here
        // lets the next test's service connect again.
        bob.disconnect();
        service.destroy();
        waitFor("the chat logout", () -> SmackService.getState() == SmackConnection.ConnectionState.DISCONNECTED);
    }

    private static View row(ListView list, String text) {
        shadowOf(list).populateItems();
        View shown = findText(list, text);
        // findText returns the text view, and its grandparent is the row view. That depends on the
        // row layout nesting it two levels deep.
        return shown == null ? null : (View) shown.getParent().getParent();
    }

    @Test
    public void messagesArriveInOrderAreReadInTheConversationAndAnswered() throws Exception {
        // Bob's presence must be stored before sending, so his row later shows Online.
        waitFor("Bob online", () -> "Online".equals(RelianceACOApp.db.getUserStatus("bob")));
        List<String> sent = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            // Numbered messages check order as well as count.
            Message hello = new Message("alice@localhost", Message.Type.chat);
            hello.setBody("Hello Alice, note " + i);
            bob.sendStanza(hello);
            sent.add(hello.getBody());
        }
        // The unread count covers all users, so it reaches 10 only when every message is stored.
        waitFor("the messages", () -> RelianceACOApp.db.getChatUnreadCount() == 10);
        String stored = RelianceACOApp.db.getUserLastMessage("bob");
        // The stored text is encrypted: it differs from the plain text and decrypts with AESCrypt
        // to the last message.
        assertNotEquals("Hello Alice, note 10", stored);
        assertEquals("Hello Alice, note 10", new AESCrypt().decrypt(stored));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home shows the total unread count.
        assertEquals("10", ((TextView) home.findViewById(R.id.text_chat_total_count)).getText().toString());

        ChatHomeActivity chatHome = Robolectric.buildActivity(ChatHomeActivity.class).setup().get();
        ListView users = (ListView) chatHome.findViewById(R.id.list_chat_users);
        waitFor("Bob in the list", () -> row(users, "Bob") != null);
        View bobRow = row(users, "Bob");
        assertEquals("Online", ((TextView) bobRow.findViewById(R.id.textStatus)).getText().toString());
        assertEquals("10", ((TextView) bobRow.findViewById(R.id.text_count)).getText().toString());
        assertEquals(View.VISIBLE, bobRow.findViewById(R.id.text_count).getVisibility());

        users.performItemClick(bobRow, users.getPositionForView(bobRow), 0);
        ChatActivity chat = follow(ChatActivity.class);
        ListView messages = (ListView) chat.findViewById(R.id.list_chat_messages);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < messages.getCount(); i++) {
            shown.add(((ChatMessage) messages.getItemAtPosition(i)).getMessage());
        }
        // The conversation lists the messages in the order Bob sent them.
        assertEquals(sent, shown);
        // Opening the conversation marks all of its messages read.
        assertEquals(0, RelianceACOApp.db.getChatUnreadCount());

        ((EditText) chat.findViewById(R.id.edit_message)).setText("Hi Bob");
        chat.findViewById(R.id.bttn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 10 seconds. A timeout returns null, which fails the check.
        assertEquals("Hi Bob", bobReceived.poll(10, TimeUnit.SECONDS));
        waitFor("the reply in the conversation", () -> {
            shadowOf(messages).populateItems();
            return findText(messages, "Hi Bob") != null;
        });
    }

    private static void search(ChatHomeActivity chatHome, String query) {
        ((EditText) chatHome.getActionBar().getCustomView().findViewById(R.id.etSearch)).setText(query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUserListSearchKeepsToItsQueryThroughRotationAndPresenceChanges() throws Exception {
        waitFor("Bob online", () -> "Online".equals(RelianceACOApp.db.getUserStatus("bob")));
        ActivityController<ChatHomeActivity> controller = Robolectric.buildActivity(ChatHomeActivity.class).setup();
        ListView shown = (ListView) controller.get().findViewById(R.id.list_chat_users);
        // Both team members must be listed before searching, or the filtering checks prove
        // nothing.
        waitFor("the team", () -> row(shown, "Bob") != null && row(shown, "Carol") != null);
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        // "car" matches Carol only.
        search(controller.get(), "car");
        assertNotNull(row(shown, "Carol"));
        assertNull(row(shown, "Bob"));

        // a rotation restores the open search, and its reload keeps to the query
        controller.recreate();
        ChatHomeActivity chatHome = controller.get();
        ListView users = (ListView) chatHome.findViewById(R.id.list_chat_users);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("car", ((EditText) chatHome.getActionBar().getCustomView().findViewById(R.id.etSearch)).getText().toString());
        assertNotNull(row(users, "Carol"));
        assertNull(row(users, "Bob"));

        // Bob goes away: the open search still shows its matches, and a new one finds his new status
        bob.sendStanza(new Presence(Presence.Type.available, "busy", 0, Presence.Mode.away));
        waitFor("Bob away", () -> "Away".equals(RelianceACOApp.db.getUserStatus("bob")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(users, "Bob"));
        search(chatHome, "away");
        assertNotNull(row(users, "Bob"));
        assertNull(row(users, "Carol"));

        // closing the search shows the whole team again
        shadowOf(chatHome).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row(users, "Bob"));
        assertNotNull(row(users, "Carol"));
    }

    @Test
    public void anInvitationReachesTheParticipantAsAChatMessage() throws Exception {
        // The meeting is built by hand instead of being fetched from the meeting API. Its join URL
        // points at the local host.
        Meeting meeting = new Meeting();
        meeting.setId("81000000777");
        meeting.setTopic("Care plan review");
        meeting.setStart_time("Jan 05, 2031 09:00 AM");
        meeting.setTimezone("UTC");
        meeting.setDuration("30");
        meeting.setJoin_url("http://127.0.0.1:8765/j/81000000777");
        meeting.setParticipants("Nil");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteMeetingActivity.class)
                .putExtra("com.britevan.relianceacoalerts.Activities.ScheduleMeetingActivity.ser", meeting);
        InviteMeetingActivity invite = Robolectric.buildActivity(InviteMeetingActivity.class, intent).setup().get();
        ListView people = (ListView) invite.findViewById(R.id.raco_user_list);
        // Ticking Bob's box makes him the only invitee.
        row(people, "Bob").findViewById(R.id.check_invite).performClick();
        clickText(invite, invite.getString(R.string.bttn_invite));
        waitFor("the invitation", () -> !bobReceived.isEmpty());
        String invitation = bobReceived.poll();
        // The invitation must carry the topic and the meeting id. Its text is the failure message,
        // so a mismatch shows what arrived.
        assertTrue(invitation, invitation.contains("Care plan review") && invitation.contains("81000000777"));
    }
}
