/*
 * Robolectric tests that drive the app's meeting screens end to end: scheduling, inviting,
 * joining, starting, editing and deleting meetings, and searching people to invite. Each test logs
 * in through Screens.logIn, builds screens, taps views found by their text, and polls with
 * Screens.waitFor while the app's server calls finish. A GreenMail SMTP server on the loopback
 * port 3025 collects mail, and nextMail hands the tests the newest message. Zoom calls reach the
 * stub MeetingService, whose recorded request strings the tests compare. The shared field when
 * holds the meeting time that the pickers, startTime and shownTime all read at call time.
 */
package com.britevan.relianceacoalerts;

import static com.britevan.relianceacoalerts.Screens.clickText;
import static com.britevan.relianceacoalerts.Screens.findText;
import static com.britevan.relianceacoalerts.Screens.follow;
import static com.britevan.relianceacoalerts.Screens.logIn;
import static com.britevan.relianceacoalerts.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.InviteMeetingActivity;
import com.britevan.relianceacoalerts.Activities.InvitedMeetingsActivity;
import com.britevan.relianceacoalerts.Activities.ScheduleMeetingActivity;
import com.britevan.relianceacoalerts.Activities.ScheduledMeetingsActivity;
import com.britevan.relianceacoalerts.Activities.ZoomMeetingActivity;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.Models.RacoUser;
import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import us.zoom.sdk.ZoomSDK;

@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /**
     * Started before and stopped after each test, so mail from one test is not seen by the next;
     * nextMail also resets it after each read.
     */
    private GreenMail mail;
    /**
     * The meeting time under test, in the device zone. Tests move it (back 4000 days, ahead 30
     * minutes, one hour per hosted meeting), so it must be moved before the pickers or the
     * formatters read it.
     */
    private Calendar when;
    /**
     * Captured in the field initializer, which runs before startMailServer changes the default
     * zone, so stopMailServer can restore the zone the JVM had.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startMailServer() {
        // Plain SMTP on the loopback address only; GreenMail listens once start is called.
        mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // the device is away from UTC, so a meeting's local time and its UTC time differ
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Taken after the zone change, so its fields are Kolkata wall-clock values. nextInt(3000)
        // gives 0 to 2999, so the meeting lands 2 to 3001 days ahead.
        when = Calendar.getInstance();
        // a free minute some days ahead, as each test schedules its own meeting
        when.add(Calendar.DAY_OF_MONTH, 2 + new Random().nextInt(3000));
    }

    @After
    public void stopMailServer() {
        mail.stop();
        // TimeZone.setDefault is JVM-wide, so without this the Kolkata zone would carry into later
        // test classes.
        TimeZone.setDefault(zone);
    }

    /**
     * Resolves a string resource through the app under test, so assertions compare against the
     * exact text the screens show.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The picked time as the meeting API takes it: in UTC, in ISO form. */
    private String startTime() {
        // Seconds are always written as 00 because the time picker sets only hour and minute. For
        // example, 10:15 in Kolkata (UTC+5:30) is written as 04:45 UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(when.getTime());
    }

    /** The picked time as the meeting screens show it, in the device's zone. */
    private String shownTime() {
        // Uses the default zone, Kolkata during a test. dd and hh are zero-padded, so 14:05 reads
        // as 02:05 PM.
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(when.getTime());
    }

    /** A meeting that the host has on the app server, made as the scheduling screen makes it. */
    private Meeting hostMeeting(String topic, String participants, String hostId) {
        // Calls the app's HttpConnection directly, so a test can set up a hosted meeting without
        // the scheduling screen and its dialogs.
        HttpConnection server = new HttpConnection(RuntimeEnvironment.getApplication());
        // The create call is given the UTC start and a 30-minute duration; its reply stream is
        // parsed as JSON into a Meeting.
        Meeting meeting = new Gson().fromJson(new InputStreamReader(server.createZoomMeeting(topic,
                "UTC", startTime(), "30")), Meeting.class);
        // The API's start_time is converted with RelianceACOApp.parseDateTime before the meeting
        // is stored for the host.
        meeting.setStart_time(RelianceACOApp.parseDateTime(meeting.getStart_time()));
        meeting.setParticipants(participants);
        // The insert reply must contain the quoted code "100". Any other reply fails here, rather
        // than later as a missing row.
        assertTrue(server.insertMeeting(meeting, hostId).contains("\"100\""));
        return meeting;
    }

    /** Scrolls the list to the row and taps its radio button, drawing only the rows on screen. */
    private static void pickScrolledRow(ListView list, int position) {
        // setSelection only takes effect at the next layout pass, so the looper is idled before
        // the visible range is read.
        list.setSelection(position);
        idle();
        // Guards the child index below. getChildAt counts only the rows on screen: position 7 with
        // first visible position 4 is child 3.
        assertTrue(position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.rb_Choice).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click finishes before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickDateAndTime(View date, View time) {
        // The click opens a DatePickerDialog, which is fetched as the latest dialog shown.
        date.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as the picker expects, so it is passed unchanged.
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen. idle lets the screen apply it before
        // the time field opens its own dialog.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        time.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // HOUR_OF_DAY gives 0 to 23, the form updateTime takes.
        timePicker.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ScheduleMeetingActivity schedule(String topic, String duration) {
        // A fresh scheduling screen is built on each call, so a second call does not reuse the
        // first screen's fields.
        ScheduleMeetingActivity screen = Robolectric.buildActivity(ScheduleMeetingActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_topic)).setText(topic);
        ((EditText) screen.findViewById(R.id.edit_duration_in_minutes)).setText(duration);
        pickDateAndTime(screen.findViewById(R.id.edit_schedule_date), screen.findViewById(R.id.edit_schedule_time));
        // clickText idles only once. The server's answer may come later, so callers wait for the
        // resulting toast.
        clickText(screen, text(R.string.bttn_schedule_meeting));
        return screen;
    }

    private static void waitForToast(int id) {
        // Polls until the latest toast shows the string. An earlier toast with the same text
        // satisfies it as well.
        waitFor(text(id), () -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the row control (check box or radio button) of the list row that shows the text. */
    private static void pickRow(Activity screen, int listId, String text) {
        ListView list = (ListView) screen.findViewById(listId);
        // populateItems makes the shadow list build a child for every adapter row, so text in rows
        // off screen is found too.
        shadowOf(list).populateItems();
        View shown = findText(list, text);
        assertNotNull(text, shown);
        // Climbs from the matched text view to the list's direct child, which is the row, because
        // the text may sit inside nested layouts.
        ViewParent row = shown.getParent();
        while (row.getParent() != list) {
            row = row.getParent();
        }
        // Rows in the people list carry a check box; every other list's rows carry a radio button.
        View control = ((View) row).findViewById(listId == R.id.raco_user_list ? R.id.check_invite : R.id.rb_Choice);
        control.performClick();
        idle();
    }

    /**
     * Returns null when no row shows exactly the text, because findText compares whole strings.
     */
    private static View shownIn(ListView list, String text) {
        shadowOf(list).populateItems();
        return findText(list, text);
    }

    private List<String> meetingRequests() {
        // The ZoomSDK stub is a singleton and nothing here clears its request list, so requests
        // pile up across tests and each test reads only the last entry.
        return ZoomSDK.getInstance().getMeetingService().getRequests();
    }

    private MimeMessage nextMail() {
        // Waits up to 15 seconds for at least one message.
        assertTrue("no mail arrived", mail.waitForIncomingEmail(15000, 1));
        MimeMessage[] messages = mail.getReceivedMessages();
        // Empties the store, so the next call waits for a new message instead of returning this
        // one again.
        mail.reset();
        return messages[messages.length - 1];
    }

    @Test
    public void schedulingRefusesEmptyFieldsAndPastTimes() {
        logIn("alice", "alice-pass");
        ScheduleMeetingActivity screen = Robolectric.buildActivity(ScheduleMeetingActivity.class).setup().get();
        // With every field empty, the empty-field check answers before any date check.
        clickText(screen, text(R.string.bttn_schedule_meeting));
        assertEquals(text(R.string.error_enter_all_fields), ShadowToast.getTextOfLatestToast());

        // Minus 4000 days outweighs the 2 to 3001 days added at setup, so the time is between 999
        // and 3998 days in the past.
        when.add(Calendar.DAY_OF_MONTH, -4000);
        schedule("Past", "30");
        assertEquals(text(R.string.error_enter_Valid_date_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScheduledMeetingIsMailedToTheInvitedAndJoinedByThem() throws Exception {
        logIn("alice", "alice-pass");
        schedule("Discharge planning", "30");
        waitForToast(R.string.msg_meeting_scheduled);
        idle();
        // The positive button of the dialog shown after scheduling is what starts the invite
        // screen; follow then builds that screen from the started intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        InviteMeetingActivity invite = follow(InviteMeetingActivity.class);
        // The invite screen shows the start in the device zone, not in UTC.
        assertEquals(shownTime(), ((TextView) invite.findViewById(R.id.text_meeting_start_time)).getText().toString());
        // The id is read from the label with its prefix removed, and is then looked for in the
        // mail and in Bob's list.
        String meetingId = ((TextView) invite.findViewById(R.id.text_meeting_id)).getText().toString()
                .replace("Meeting ID: ", "");
        pickRow(invite, R.id.raco_user_list, "Bob");
        clickText(invite, text(R.string.bttn_invite));
        MimeMessage invitation = nextMail();
        assertEquals(text(R.string.zoom_meeting_invite), invitation.getSubject());
        assertEquals("bob@raco.test", invitation.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(invitation);
        // The body must also carry the join link, which ends in /j/ followed by the meeting id.
        assertTrue(body, body.contains(meetingId) && body.contains("Discharge planning")
                && body.contains(shownTime())
                && body.contains("/j/" + meetingId));
        assertTrue(body, body.contains("ALICE is inviting you") && body.contains("Meeting ID: " + meetingId));
        waitFor("the invitation to be sent", () -> "Invitation Sent".equals(ShadowToast.getTextOfLatestToast()));

        // Logging in again switches the app's current user to Bob, whose invited list should now
        // hold the meeting.
        logIn("bob", "bob-pass");
        InvitedMeetingsActivity invited = Robolectric.buildActivity(InvitedMeetingsActivity.class).setup().get();
        // The list fills after a server reply, so the test polls for the row.
        waitFor("the invited meetings", () -> shownIn((ListView) invited.findViewById(R.id.listView_invited_meetings), "Id:" + meetingId) != null);
        pickRow(invited, R.id.listView_invited_meetings, "Id:" + meetingId);
        clickText(invited, text(R.string.bttn_join));
        // The stub records the display name it is given, so the join must be made as Bob.
        assertEquals("join " + meetingId + " as Bob", meetingRequests().get(meetingRequests().size() - 1));
    }

    @Test
    public void aSecondMeetingAtTheSameTimeIsRefused() {
        logIn("carol", "carol-pass");
        schedule("Rounds", "15");
        waitForToast(R.string.msg_meeting_scheduled);
        ShadowToast.reset();
        // when is unchanged, so the second meeting asks for the very minute the first one holds.
        schedule("Rounds again", "15");
        waitForToast(R.string.msg_meeting_already_scheduled);
        HttpConnection server = new HttpConnection(RuntimeEnvironment.getApplication());
        // 1003 is the host id the tests also pass to hostMeeting for Carol.
        String hosted = server.getHostedMeetings("1003");
        // The closing quote after Rounds keeps the title Rounds again from matching.
        assertTrue(hosted.contains("Rounds\""));
        assertTrue(!hosted.contains("Rounds again"));
        // the meeting API numbers its meetings in turn: the refused one came next, and is deleted
        String refused = String.valueOf(Long.parseLong(hosted.replaceAll(".*\"meeting_id\":\"(\\d+)\".*", "$1")) + 1);
        // A null reply from updating the refused meeting is taken to mean it is gone. The test
        // polls until that holds.
        waitFor("the refused meeting to be deleted", () -> server.updateZoomMeeting(refused, "", "", "") == null);
    }

    @Test
    public void aHostedMeetingIsStartedEditedAndDeletedWithMailToItsParticipants() throws Exception {
        logIn("alice", "alice-pass");
        HttpConnection server = new HttpConnection(RuntimeEnvironment.getApplication());
        // The participants are stored as user names; the row is expected to show them as display
        // names.
        Meeting meeting = hostMeeting("Weekly review", "bob, carol", "1001");

        ScheduledMeetingsActivity hosted = Robolectric.buildActivity(ScheduledMeetingsActivity.class).setup().get();
        ListView list = (ListView) hosted.findViewById(R.id.listView_scheduled_meetings);
        waitFor("the hosted meetings", () -> list.getAdapter() != null && shownIn(list, "Id:" + meeting.getId()) != null);
        assertNotNull(shownIn(list, "Participants: Bob, Carol"));
        pickRow(hosted, R.id.listView_scheduled_meetings, "Id:" + meeting.getId());

        clickText(hosted, text(R.string.bttn_start));
        // The start request is recorded with the host's display name, Alice.
        assertEquals("start " + meeting.getId() + " as Alice", meetingRequests().get(meetingRequests().size() - 1));

        clickText(hosted, text(R.string.bttn_edit));
        // The edit form is a PopupWindow, found through the application shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        ((EditText) form.findViewById(R.id.edit_duration)).setText("45");
        // when is moved before the pickers run, so startTime and shownTime below give the edited
        // time.
        when.add(Calendar.MINUTE, 30);
        pickDateAndTime(form.findViewById(R.id.bttn_select_date), form.findViewById(R.id.bttn_select_time));
        form.findViewById(R.id.button_update).performClick();
        MimeMessage update = nextMail();
        assertEquals(text(R.string.zoom_meeting_update), update.getSubject());
        // Both participants, bob and carol, are mailed the update.
        assertEquals(2, update.getAllRecipients().length);
        waitFor("the edited row", () -> shownIn(list, "45 Min") != null);
        assertNotNull(shownIn(list, shownTime()));
        // The update call is made with empty fields, and its reply is read as the stored meeting.
        // That meeting's start must equal the new UTC time.
        Meeting moved = new Gson().fromJson(new InputStreamReader(server.updateZoomMeeting(meeting.getId(), "", "", "")), Meeting.class);
        assertEquals(startTime(), moved.getStart_time());

        clickText(hosted, text(R.string.bttn_delete));
        // Confirms the delete in the alert dialog; idle lets the confirm's work begin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        MimeMessage cancel = nextMail();
        assertEquals(text(R.string.zoom_meeting_delete_subject), cancel.getSubject());
        waitFor("the row to go", () -> shownIn(list, "Id:" + meeting.getId()) == null);
        // Deleting again gives null, showing that the meeting API no longer has it.
        assertNull(server.deleteZoomMeeting(meeting.getId()));
    }

    @Test
    public void theMeetingPickedInALongListIsTheOneStartedOrJoined() {
        logIn("carol", "carol-pass");
        // before any list has loaded, the buttons only tell that there is no network
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the Start button only shows the no-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScheduledMeetingsActivity offline = Robolectric.buildActivity(ScheduledMeetingsActivity.class).setup().get();
        clickText(offline, text(R.string.bttn_start));
        assertEquals(text(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Restores the network saved above, so the lists below can load.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Five meetings an hour apart never share a minute, and they make the list long enough to
        // scroll.
        for (int i = 0; i < 5; i++) {
            hostMeeting("Huddle " + i, "bob", "1003");
            when.add(Calendar.HOUR_OF_DAY, 1);
        }
        ScheduledMeetingsActivity hosted = Robolectric.buildActivity(ScheduledMeetingsActivity.class).setup().get();
        ListView hostedList = (ListView) hosted.findViewById(R.id.listView_scheduled_meetings);
        waitFor("the hosted meetings", () -> hostedList.getAdapter() != null && hostedList.getCount() >= 5);
        // Picking row 0 and then the last row checks that a pick in a scrolled list replaces the
        // earlier one. A first visible position above 0 confirms that a scroll happened.
        int last = hostedList.getCount() - 1;
        pickScrolledRow(hostedList, 0);
        pickScrolledRow(hostedList, last);
        assertTrue(hostedList.getFirstVisiblePosition() > 0);
        clickText(hosted, text(R.string.bttn_start));
        // getItemAtPosition gives the adapter's Meeting at that position, so the started id must
        // be the last row's, not that of a visible child.
        assertEquals("start " + ((Meeting) hostedList.getItemAtPosition(last)).getId() + " as Carol",
                meetingRequests().get(meetingRequests().size() - 1));

        logIn("bob", "bob-pass");
        InvitedMeetingsActivity invited = Robolectric.buildActivity(InvitedMeetingsActivity.class).setup().get();
        ListView invitedList = (ListView) invited.findViewById(R.id.listView_invited_meetings);
        waitFor("the invited meetings", () -> invitedList.getAdapter() != null && invitedList.getCount() >= 5);
        // The invited list is picked in the reverse order, ending at the top. The next assertion
        // checks that the last row is then off screen.
        pickScrolledRow(invitedList, invitedList.getCount() - 1);
        pickScrolledRow(invitedList, 0);
        assertTrue(invitedList.getLastVisiblePosition() < invitedList.getCount() - 1);
        clickText(invited, text(R.string.bttn_join));
        assertEquals("join " + ((Meeting) invitedList.getItemAtPosition(0)).getId() + " as Bob",
                meetingRequests().get(meetingRequests().size() - 1));
    }

    @Test
    public void theInviteSearchSurvivesRotationClosingAndRefresh() {
        logIn("alice", "alice-pass");
        // "Nil" is passed as the participants value.
        Meeting meeting = hostMeeting("Care plan review", "Nil", "1001");
        // The meeting goes to the invite screen as a serializable extra under SER_KEY, so no
        // scheduling screen is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteMeetingActivity.class)
                .putExtra(ScheduleMeetingActivity.SER_KEY, meeting);
        // The controller is kept so that recreate can stand in for a rotation of the same screen.
        ActivityController<InviteMeetingActivity> controller = Robolectric.buildActivity(InviteMeetingActivity.class, intent).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        searchPeople(controller.get(), "car");

        // a rotation keeps the open search
        controller.recreate();
        // Looked up from the recreated activity, because the list before recreate belonged to the
        // destroyed instance.
        ListView people = (ListView) controller.get().findViewById(R.id.raco_user_list);
        idle();
        assertNotNull(shownIn(people, "Carol"));
        assertNull(shownIn(people, "Bob"));

        // closing the search shows everyone again
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        idle();
        assertNotNull(shownIn(people, "Bob"));

        // after another rotation, a team member stored since is found once the list is refreshed
        controller.recreate();
        InviteMeetingActivity invite = controller.get();
        RacoUser dave = new RacoUser();
        dave.setUserName("dave");
        dave.setDisplayName("Dave");
        dave.setEmailId("dave@raco.test");
        // Stored directly in the app database, so only a refresh can bring Dave into the list.
        RelianceACOApp.db.insertUser(dave);
        shadowOf(invite).clickMenuItem(R.id.action_refresh_connection);
        shadowOf(invite).clickMenuItem(R.id.action_search);
        searchPeople(invite, "dav");
        ListView refreshed = (ListView) invite.findViewById(R.id.raco_user_list);
        assertNotNull(shownIn(refreshed, "Dave"));
        assertNull(shownIn(refreshed, "Carol"));
    }

    /**
     * The search box lives in the action bar's custom view, not in the screen's layout. idle runs
     * whatever the text change queued.
     */
    private static void searchPeople(Activity screen, String query) {
        ((EditText) screen.getActionBar().getCustomView().findViewById(R.id.etSearch)).setText(query);
        idle();
    }

    @Test
    public void theMeetingScreenJoinsByNumberAndLeadsToTheOtherMeetingScreens() {
        // The display name comes from shared preferences here, with no login. commit writes before
        // the screen is built.
        RelianceACOApp.mEditor.putString("display_name", "Carol").commit();
        ZoomMeetingActivity screen = Robolectric.buildActivity(ZoomMeetingActivity.class).setup().get();
        clickText(screen, text(R.string.bttn_join_meeting));
        assertEquals(text(R.string.error_enter_a_meeting_number), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edit_meeting_id)).setText("81000000042");
        clickText(screen, text(R.string.bttn_join_meeting));
        assertEquals("join 81000000042 as Carol", meetingRequests().get(meetingRequests().size() - 1));

        clickText(screen, text(R.string.bttn_invited_meetings));
        // getNextStartedActivity only reads the started intent; the invited screen itself is not
        // built.
        assertEquals(InvitedMeetingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
