package com.britevan.relianceacoalerts;

import static com.britevan.relianceacoalerts.Screens.follow;
import static com.britevan.relianceacoalerts.Screens.logIn;
import static com.britevan.relianceacoalerts.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.AlertsListActivity;
import com.britevan.relianceacoalerts.Activities.HomeActivity;
import com.britevan.relianceacoalerts.Activities.LoginActivity;
import com.britevan.relianceacoalerts.Activities.SettingsActivity;
import com.britevan.relianceacoalerts.Activities.SplashActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAndSessionTest {

    /** A push as the push service delivers it. */
    private static void push(String msg) {
        // Uses the action, category and package of a push delivery; the idle afterwards lets the
        // receiver run before the asserts.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.britevan.relianceacoalerts")
                .setPackage("com.britevan.relianceacoalerts")
                .putExtra("msg", msg);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String count(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void pushesAreCountedPerTypeAndShownOnHome() {
        RelianceACOApp.mEditor.putString("sessionId", "session-1").commit();
        // numMessages is static and may already hold a count, so the check is made against this
        // starting value.
        int before = RelianceACOApp.numMessages;
        push("New Admitted alert for James Smith");
        push("New Emergency alert for Linda Davis");
        push("New Emergency alert for Mary Johnson");
        push("New Discharged alert for Susan Taylor");
        push("Team meeting at noon");
        // Only the push with no alert-type phrase counts as an other message.
        assertEquals(1, RelianceACOApp.mPref.getInt("otherMessages", 0));
        assertEquals(before + 5, RelianceACOApp.numMessages);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("1", count(home, R.id.text_admit_count));
        assertEquals("2", count(home, R.id.text_emergency_count));
        assertEquals("1", count(home, R.id.text_discharge_count));

        home.findViewById(R.id.image_emergency).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Emergency", list.getStringExtra("alert_type"));
        // Opening the emergency list resets its count to 0; the default of -1 shows that the key
        // was actually written.
        assertEquals(0, RelianceACOApp.mPref.getInt("emergencyMessages", -1));
    }

    @Test
    public void theNotificationOpensTheAppWithTheAlert() {
        RelianceACOApp.mEditor.putBoolean("vibrate_when_notify", false).commit();
        push("New Admitted alert for James Smith");
        Notification notification = notifications().get(0);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The vibrate setting is off, so the notification's channel must not vibrate.
        assertFalse(manager.getNotificationChannel(notification.getChannelId()).shouldVibrate());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens the splash; the two-second idle lets its delayed step run.
        Robolectric.buildActivity(SplashActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("New Admitted alert for James Smith", RelianceACOApp.latestAlert);
    }

    @Test
    public void offCallOnHomeAPushIsOnlyCounted() {
        RelianceACOApp.mEditor.putString("sessionId", "session-1").commit();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_on_call).performClick();
        // Tapping on-call turns notifications off, so the next push is counted but not shown.
        assertFalse(RelianceACOApp.mPref.getBoolean("show_notifications", true));
        push("New Discharged alert for Susan Taylor");
        assertTrue(notifications().isEmpty());
        assertEquals(1, RelianceACOApp.mPref.getInt("dischargeMessages", 0));
    }

    @Test
    public void inactivitySignsOutAndInteractionPostponesIt() {
        logIn("carol", "carol-pass");
        // Clears earlier started activities so that follow finds the login started by the timeout.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // 599 minutes, then an interaction, then 2 more makes 601 minutes in all. The session is
        // still open because the interaction restarts the 600-minute count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(599));
        settings.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNotEquals("", RelianceACOApp.mPref.getString("sessionId", ""));

        // 600 minutes with no interaction reaches the limit and signs the user out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(600));
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("stop_session", login.getIntent().getStringExtra("mode"));
        assertTrue(login.isFinishing());
        // The session is cleared after the login screen opens, so this waits for it.
        waitFor("the session to end", () -> RelianceACOApp.mPref.getString("sessionId", "").isEmpty());
    }
}
