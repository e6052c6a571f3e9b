/*
 * Checks where the splash screen routes under each stored state, what the disclaimers and settings
 * store, and that the legal text loads. Each test sets state through RelianceACOApp's preferences
 * and static session ID before building a screen. Results are then read from the activity the
 * screen starts and from the preferences afterwards.
 */
package com.britevan.relianceacoalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.britevan.relianceacoalerts.Activities.DisclaimerActivity;
import com.britevan.relianceacoalerts.Activities.FlagDisclaimerActivity;
import com.britevan.relianceacoalerts.Activities.HomeActivity;
import com.britevan.relianceacoalerts.Activities.LegalActivity;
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

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Class<?> routeFromSplash() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Two seconds of main-looper time let the splash delay run, after which the splash must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // An intent without a component yields null instead of a class.
        return next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void signedIn(long destroyedMinutesAgo) {
        // destroy_time is kept in minutes since the epoch; 5 minutes ago keeps the session open
        // and 601 minutes ago ends it.
        RelianceACOApp.mEditor.putBoolean("agree", true)
                .putString("sessionId", "session-1")
                .putLong("destroy_time", System.currentTimeMillis() / 60000 - destroyedMinutesAgo)
                .commit();
        RelianceACOApp.sessionID = "session-1";
    }

    @Test
    public void freshInstallShowsTheDisclaimer() {
        assertEquals(DisclaimerActivity.class, routeFromSplash());
    }

    @Test
    public void agreedWithoutSessionShowsLogin() {
        RelianceACOApp.mEditor.putBoolean("agree", true).commit();
        assertEquals(LoginActivity.class, routeFromSplash());
    }

    @Test
    public void openSessionShowsHome() {
        signedIn(5);
        assertEquals(HomeActivity.class, routeFromSplash());
    }

    @Test
    public void sessionEndedOver600MinutesAgoShowsLogin() {
        // 601 minutes is one past the 600-minute limit, so the splash goes to login and writes
        // sessionId as an empty string.
        signedIn(601);
        assertEquals(LoginActivity.class, routeFromSplash());
        assertEquals("", RelianceACOApp.mPref.getString("sessionId", "x"));
    }

    @Test
    public void acceptingTheDisclaimerIsRememberedAndOpensLogin() {
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        disclaimer.findViewById(R.id.bttnAccept).performClick();
        assertEquals(LoginActivity.class, classOf(shadowOf(disclaimer).getNextStartedActivity()));
        // The started activity is checked at once, but agree is read only after posted main-thread
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RelianceACOApp.mPref.getBoolean("agree", false));
    }

    @Test
    public void decliningTheDisclaimerClosesIt() {
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        disclaimer.findViewById(R.id.bttnDecline).performClick();
        assertTrue(disclaimer.isFinishing());
        // With true as the default, this passes only if declining stores agree as false rather
        // than leaving it unset.
        assertFalse(RelianceACOApp.mPref.getBoolean("agree", true));
    }

    @Test
    public void acceptingTheFlagDisclaimerOpensHome() {
        Activity flag = Robolectric.buildActivity(FlagDisclaimerActivity.class).setup().get();
        flag.findViewById(R.id.bttnAccept).performClick();
        assertEquals(HomeActivity.class, classOf(shadowOf(flag).getNextStartedActivity()));
    }

    @Test
    public void settingsKeepTheThreeNotificationSwitches() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The true defaults below make each assert pass only if that click stored false under its
        // own key.
        settings.findViewById(R.id.check_show_notifications).performClick();
        settings.findViewById(R.id.check_vibrate_on_notify).performClick();
        settings.findViewById(R.id.check_sound).performClick();
        assertFalse(RelianceACOApp.mPref.getBoolean("show_notifications", true));
        assertFalse(RelianceACOApp.mPref.getBoolean("vibrate_when_notify", true));
        assertFalse(RelianceACOApp.mPref.getBoolean("sound_on", true));
    }

    @Test
    public void legalTextsAreShown() {
        Activity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        WebView privacy = (WebView) legal.findViewById(R.id.webViewPrivacy);
        // The privacy page is loaded into the WebView as data, and that data must contain the
        // phrase need to know.
        assertTrue(shadowOf(privacy).getLastLoadData().data.contains("need to know"));
    }
}
