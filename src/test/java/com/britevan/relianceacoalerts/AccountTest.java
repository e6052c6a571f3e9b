/*
 * Checks the sign-in flows of the running app under Robolectric: a good login, a wrong password,
 * empty fields and no network. It also covers the forgotten-password screen for known, unknown and
 * malformed emails, and signing out from a menu. Results are read from RelianceACOApp's
 * preferences and static fields, and from toasts, field errors and the activities the app starts.
 */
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
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.FlagDisclaimerActivity;
import com.britevan.relianceacoalerts.Activities.ForgotPasswordActivity;
import com.britevan.relianceacoalerts.Activities.LoginActivity;
import com.britevan.relianceacoalerts.Activities.SettingsActivity;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Services.SmackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void logInStoresTheUserLoadsTheTeamAndShowsTheFlagDisclaimer() {
        // After alice signs in, the test expects the display name Alice, user ID 1001, a non-empty
        // session, two stored team members and the chat service started.
        LoginActivity login = logIn("alice", "alice-pass");
        assertTrue(login.isFinishing());
        follow(FlagDisclaimerActivity.class);
        assertEquals("Alice", RelianceACOApp.mPref.getString("display_name", ""));
        assertEquals("1001", RelianceACOApp.userName);
        assertNotEquals("", RelianceACOApp.sessionID);
        assertEquals(2, RelianceACOApp.db.getUsersCount());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SmackService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = logIn("alice", "wrong");
        assertFalse(login.isFinishing());
        assertEquals(text(R.string.error_wrong_login_credentials),
                ((TextView) login.findViewById(R.id.edit_username)).getError().toString());
        // The session stays empty, so a refused login stores no session ID.
        assertEquals("", RelianceACOApp.mPref.getString("sessionId", ""));
    }

    @Test
    public void emptyFieldsAndNoNetworkSendNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_username)).setText("alice");
        login.findViewById(R.id.bttn_login).performClick();
        // With only the username filled in, the error lands on the password field.
        assertEquals(text(R.string.error_field_password),
                ((EditText) login.findViewById(R.id.edit_password)).getError().toString());

        ((EditText) login.findViewById(R.id.edit_password)).setText("alice-pass");
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network must make the app report no internet by toast and stay on the
        // login screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login.findViewById(R.id.bttn_login).performClick();
        assertEquals(text(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    private ForgotPasswordActivity forgotPassword(String email) {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        screen.editEmail.setText(email);
        screen.findViewById(R.id.bttnContinue).performClick();
        return screen;
    }

    @Test
    public void forgotPasswordForAKnownEmailReturnsToLogin() {
        ForgotPasswordActivity screen = forgotPassword("bob@raco.test");
        // The answer arrives off the main thread, so the test polls until the screen finishes
        // before reading the toast.
        waitFor("the answer", screen::isFinishing);
        assertEquals(text(R.string.msg_password_send_to_your_email_address), ShadowToast.getTextOfLatestToast());
        // Runs posted main-thread work, such as a dialog dismissal, before checking that the wait
        // dialog has closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the wait dialog outlives its screen", ShadowDialog.getLatestDialog().isShowing());
        follow(LoginActivity.class);
    }

    @Test
    public void forgotPasswordRefusesUnknownAndMalformedEmails() {
        ForgotPasswordActivity unknown = forgotPassword("nobody@raco.test");
        waitFor("the answer", () -> unknown.editEmail.getError() != null);
        assertEquals(text(R.string.error_field_wrong_email_address), unknown.editEmail.getError().toString());

        ForgotPasswordActivity malformed = forgotPassword("bob-at-raco.test");
        // No wait is used here: the malformed address must be refused on the click itself.
        assertEquals(text(R.string.error_field_enter_a_vaild_email_id), malformed.editEmail.getError().toString());
    }

    @Test
    public void signOutFromAScreensMenuEndsTheSession() {
        logIn("bob", "bob-pass");
        String session = RelianceACOApp.sessionID;
        // Clears the activities that logging in started, so the queue holds only what the sign-out
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_signout);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("sign_out", login.getIntent().getStringExtra("mode"));
        // The default x tells a missing key from an empty one, so this passes only if sign-out
        // writes sessionId as an empty string.
        assertEquals("", RelianceACOApp.mPref.getString("sessionId", "x"));
        // the server has closed the session
        assertFalse(new HttpConnection(settings).doLogout(session).contains("\"100\""));
    }
}
