/*
 * Login screen that checks for Google Play Services and registers for cloud messaging in the
 * background to get a device token. It sends username, password and that token to the server
 * through HttpConnection.doLogin. attemptLogin checks the form on the UI thread and starts at most
 * one UserLoginTask at a time, guarded by mAuthTask. The task parses the JSON reply and, on "code"
 * "100", stores the returned session id in RelianceACOApp and its preferences, then opens
 * FlagDisclaimerActivity in a cleared task. Otherwise it flags the username field. An intent extra
 * "mode" equal to "stop_session" makes the activity finish on creation.
 */
package com.britevan.relianceacoalerts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.britevan.relianceacoalerts.Activities.FlagDisclaimerActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Receivers.GcmBroadcastReceiver;
import com.britevan.relianceacoalerts.Classes.HttpConnection;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * For Alerts
     */
    GcmBroadcastReceiver broadCastReceiver = new GcmBroadcastReceiver();

    ProgressDialog progressDialog;

    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    private UserLoginTask mAuthTask = null;
    RequestParams params = new RequestParams();

    // UI references.
    private TextView forgotPassword;
    private TextView mEmailView;
    private EditText mPasswordView;
    /**
     * Set from the tapped button on each login tap; onPreExecute attaches the progress dialog to
     * it.
     */
    Context context;
    /**
     * For Google Play Services
     */
    GoogleCloudMessaging gcmObj;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checking hasExtra first avoids calling contentEquals on a missing, null extra.
        if(getIntent().hasExtra("mode") && getIntent().getStringExtra("mode").contentEquals("stop_session"))
        {
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            // Before Jelly Bean, full screen is set with a window flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mEmailView = (TextView) findViewById(R.id.edit_username);
        mPasswordView = (EditText) findViewById(R.id.edit_password);

        forgotPassword = (TextView) findViewById(R.id.text_fogot_password);
        forgotPassword.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgotPasswordActivity.class);

                startActivity(intent);
            }
        });

        final Button bttnLogin = (Button) findViewById(R.id.bttn_login);
        bttnLogin.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                context = v.getContext();
                attemptLogin();
            }
        });

        // Registration starts as soon as the screen is built, running alongside anything the user
        // does on the form.
        startGCM();
    }

    /**
     * For Google Play Services
     */
    public void startGCM() {
        // When services are unavailable only a toast is shown and nothing registers;
        // checkPlayServices may already have finished the activity.
        boolean isSuccess = checkPlayServices();
        if (isSuccess) {
            registerInBackground();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_get_google_paly_services), Toast.LENGTH_LONG).show();
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The GoogleCloudMessaging instance is fetched lazily and reused by later
                    // registrations from this activity.
                    if (gcmObj == null) {
                        gcmObj = GoogleCloudMessaging
                                .getInstance(getApplicationContext());
                    }
                    // register blocks on the network, so it runs in doInBackground; the token goes
                    // into a static field that the login task reads later.
                    RelianceACOApp.deviceToken = gcmObj
                            .register("YOUR_GCM_SENDER_ID");
                    msg = "Registration ID :" + RelianceACOApp.deviceToken;
                } catch (IOException ex) {
                    // On IOException the static token keeps its earlier value, and onPostExecute
                    // acts on that value.
                    msg = "RACO Alerts Error :" + ex.getMessage();
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
                // TextUtils.isEmpty covers both null and "", so no token is saved until
                // registration has produced one.
                if (!TextUtils.isEmpty(RelianceACOApp.deviceToken)) {
                    // The token is saved the first time and whenever it differs from the stored
                    // one.
                    String result = RelianceACOApp.mPref.getString("DEVICE_TOKEN", "");
                    if(!result.contentEquals(RelianceACOApp.deviceToken)) {
                        Log.d("RACO Alerts DeviceToken", String.valueOf(RelianceACOApp.deviceToken));
                        RelianceACOApp.mEditor.putString("DEVICE_TOKEN", RelianceACOApp.deviceToken);
                        RelianceACOApp.mEditor.apply();
                    }
                }
            }
        }.execute(null, null, null);
    }

    private boolean checkPlayServices() {
        boolean isSuccess = true;
        // Three outcomes: SUCCESS returns true; a user-recoverable error returns false; any other
        // error also finishes the activity before returning false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                finish();
            }
            isSuccess = false;
        }
        return isSuccess;
    }


    public void attemptLogin() {
        // A non-null mAuthTask means a login is already running, so repeated taps are ignored
        // until onPostExecute or onCancelled clears it.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Only the first missing field is flagged: an empty username skips the password check, so
        // focusView always points at the single field with an error.
        boolean cancel = false;
        View focusView = null;


        // Check that both the user name and the password were entered.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_username));
            focusView = mEmailView;
            cancel = true;
        }
        else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.

            if (HttpConnection.isNetworkOnline(this)) {
                // A new task is made for each attempt because an AsyncTask can be executed only
                // once.
                mAuthTask = new UserLoginTask(email, password);
                mAuthTask.execute((Void) null);
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mEmail;
        private final String mPassword;
        /**
         * isLoggedIn stays false for a wrong code, bad JSON or no response; isConnectionFailed
         * marks the no-response case so the credentials error is not shown on top of the
         * connection toast.
         */
        boolean isLoggedIn = false;
        boolean isConnectionFailed = false;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected void onPreExecute()
        {
            // Uses the context saved from the tapped button.
            progressDialog = ProgressDialog.show(context,"",getString(R.string.msg_logging_in));
        }
        @Override
        protected Void doInBackground(Void... params) {

            Log.d("RACO Alerts DeviceToken", String.valueOf(RelianceACOApp.deviceToken));
            HttpConnection httpConnection = new HttpConnection(getBaseContext());
            // The token is sent as RelianceACOApp.deviceToken holds it at this moment, which may
            // be before registration has finished.
            String response = httpConnection.doLogin(mEmail, mPassword,RelianceACOApp.deviceToken);
            // TextUtils.isEmpty treats both a null and an empty response as no reply from the
            // server.
            if(!TextUtils.isEmpty(response)) {
                try {
                    JSONObject result = new JSONObject(response);
                    // A missing "code" throws JSONException, which is logged and leaves isLoggedIn
                    // false, so the user sees the wrong-credentials error.
                    String success = result.getString("code");
                    if (success != null && success.equals("100")) {
                        isLoggedIn = true;
                        RelianceACOApp.sessionID = result.getString("sessionId");
                        // The session id is kept both in memory and in preferences; HomeActivity
                        // reads the stored "sessionId" to decide whether a login is needed.
                        RelianceACOApp.mEditor.putString("sessionId", RelianceACOApp.sessionID);
                        RelianceACOApp.mEditor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {

                Log.d("RACO Alerts ", "Connection to server failed.");
                progressDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isConnectionFailed = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // Clearing mAuthTask first lets attemptLogin start a new task whatever the outcome
            // was.
            mAuthTask = null;
            progressDialog.dismiss();
            if (isLoggedIn) {
                RelianceACOApp.mIntent = new Intent();
                RelianceACOApp.mIntent.setClass(LoginActivity.this, FlagDisclaimerActivity.class);
                // CLEAR_TASK with NEW_TASK leaves FlagDisclaimerActivity alone in a fresh task so
                // Back cannot reach the login form; the intent is also kept in
                // RelianceACOApp.mIntent.
                RelianceACOApp.mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(RelianceACOApp.mIntent);
                finish();
            }
            else {
                // After a failed connection a toast has already been shown, so the field error
                // appears only when a reply came back without code "100".
                if (!isConnectionFailed) {
                    mEmailView.setError(getString(R.string.error_wrong_login_credentials));
                    mEmailView.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the guard and the dialog so a later attempt can start.
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }
}
