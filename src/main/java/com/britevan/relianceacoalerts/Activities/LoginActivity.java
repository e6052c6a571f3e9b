/*
 * Signs a user in and prepares the app for the signed-in session. On create it starts a background
 * GCM registration that stores the device token in RelianceACOApp.deviceToken and in preferences.
 * The login button records the clicked view's context, checks the two fields and runs
 * UserLoginTask. That task posts the credentials and token, saves the returned account and session
 * values, loads users, starts SmackService and then opens the disclaimer screen in a fresh task.
 * mAuthTask allows only one login at a time.
 */
package com.britevan.relianceacoalerts.Activities;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;
import com.britevan.relianceacoalerts.Receivers.GcmBroadcastReceiver;
import com.britevan.relianceacoalerts.Services.SmackService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    // UI references.
    private TextView mEmailView;
    private EditText mPasswordView;
    private TextView forgotPassword;

    /**
     * Non-null while a login is in flight; attemptLogin then returns at once, and onPostExecute or
     * onCancelled clears it.
     */
    private UserLoginTask mAuthTask = null;
    RequestParams params = new RequestParams();

    GcmBroadcastReceiver broadCastReceiver = new GcmBroadcastReceiver();

    // GCM
    GoogleCloudMessaging gcmObj;
    /**
     * Set by the login button just before attemptLogin, because UserLoginTask shows its progress
     * dialog on this context.
     */
    Context context;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // finish only asks for the activity to close, so the rest of onCreate, including GCM
        // registration, still runs.
        if(getIntent().hasExtra("mode") && getIntent().getStringExtra("mode").contentEquals("stop_session")){
            finish();
        }

        super.onCreate(savedInstanceState);

        // Set up the login form.
        setContentView(R.layout.activity_login);

        // On versions older than Jelly Bean, the window is made full screen through window flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mEmailView = (TextView) findViewById(R.id.edit_username);
        mPasswordView = (EditText) findViewById(R.id.edit_password);

        forgotPassword = (TextView) findViewById(R.id.text_fogot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.bttn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context = view.getContext();
                attemptLogin();
            }
        });

        // Get google cloud device token
        startGCM();
    }

    // GCM Start

    /**
     * Starts GCM registration.
     */
    public void startGCM() {
        // check device for Play Services APK. If check succeeds, proceed
        //  with GCM registration.
        if (checkPlayServices()) {
            registerInBackground();
        } else {
            Toast.makeText(getApplicationContext(),getString(R.string.msg_get_google_paly_services), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers the device with GCM service.
     */
    private void registerInBackground(){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcmObj == null) {
                        gcmObj = GoogleCloudMessaging
                                .getInstance(getApplicationContext());
                    }
                    // Blocks until GCM returns a registration id, and this static field is what
                    // UserLoginTask sends with the login; on an IOException the field keeps its
                    // previous value.
                    RelianceACOApp.deviceToken = gcmObj.register("YOUR_GCM_SENDER_ID");
                    msg = "Registration ID :" + RelianceACOApp.deviceToken;

                } catch (IOException ex) {
                    msg = "RACO Alerts Error :" + ex.getMessage();
                }
                return msg;
            }

            protected void onPostExecute(String msg) {
                // Nothing is saved when the token is null or empty, for example after a failed
                // registration.
                if(!TextUtils.isEmpty(RelianceACOApp.deviceToken)){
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

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Closes the activity if the error can't be resolved by the user.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false, and startGCM then shows a toast; only an
        // error the user cannot resolve also closes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                finish();
            }
            return false;
        }
        return true;
    }
    // GCM Finish

    public void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that user name and password are entered.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_username));
            focusView = mEmailView;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Check Network Connection
            if (HttpConnection.isNetworkOnline(this)) {
                // Show a progress spinner, and kick off a background task to
                // get Login information
                mAuthTask = new UserLoginTask(email, password);
                mAuthTask.execute((Void) null);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private final String mEmail;
        private final String mPassword;
        /**
         * Set only when the server answers with code 100.
         */
        boolean isLoggedIn = false;
        /**
         * Set on the UI thread by the runnable posted after a failed request, so that
         * onPostExecute skips the wrong-credentials error.
         */
        boolean isConnectionFailed = false;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(LoginActivity.this.context, "", getString(R.string.msg_logging_in));

        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("RACO Alerts DeviceToken", String.valueOf(RelianceACOApp.deviceToken));
            HttpConnection httpConnection = new HttpConnection(getBaseContext());
            // The username is trimmed for the request, but the untrimmed mEmail is what gets saved
            // as loginUserName; deviceToken holds whatever registration has stored so far,
            // possibly nothing.
            String result = httpConnection.doLogin(mEmail.trim(), mPassword, RelianceACOApp.deviceToken);
            // A null or empty reply counts as a failed connection; a reply with a code other than
            // "100", or one that fails to parse, leaves both flags false and ends as a
            // wrong-credentials error.
            if (!TextUtils.isEmpty(result)) {

                try {
                    JSONObject result_json = new JSONObject(result);
                    String statusCode = result_json.getString("code");

                    if (statusCode != null && statusCode.equals("100")) {
                        isLoggedIn = true;
                        String loginUser = RelianceACOApp.mPref.getString("loginUserName", "");
                        // Writes the username when it differs from the stored one or when none is
                        // stored.
                        if (!loginUser.contentEquals(mEmail)||(loginUser.contentEquals(""))) {
                            RelianceACOApp.mEditor.putString("loginUserName", mEmail);
                        }
                        RelianceACOApp.mEditor.putString("pr_id", result_json.getString("pr_id"));
                        RelianceACOApp.mEditor.putString("display_name", result_json.getString("display_name"));
                        RelianceACOApp.mEditor.putString("host_email", result_json.getString("email"));
                        RelianceACOApp.mEditor.putString("sessionId", result_json.getString("sessionId"));
                        RelianceACOApp.mEditor.apply();

                        // The saved values are read back into the static fields the rest of the
                        // app uses; hostName becomes the display name used when joining a Zoom
                        // meeting.
                        RelianceACOApp.hostName = RelianceACOApp.mPref.getString("display_name", "");
                        RelianceACOApp.userName = RelianceACOApp.mPref.getString("pr_id", "");
                        RelianceACOApp.sessionID = RelianceACOApp.mPref.getString("sessionId", "");

                        RelianceACOApp.hasUsers = true;

                        RelianceACOApp.setRunned();

                        RelianceACOApp.userCount = 0;
                        RelianceACOApp.getRacoUsers("0");

                        // XMPP Service to get chat
                        Log.d("RACO Alerts ", "XMPP Login startService");
                        Intent intentService = new Intent(getApplicationContext(), SmackService.class);
                        // Started only after a successful login, once the session values are
                        // saved.
                        startService(intentService);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Log.d("RACO Alerts ", "Connection to server failed.");
                // Connection to the server is failed
                progressDialog.dismiss();
                // Show the toast on UI Thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        isConnectionFailed = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void args) {
            // Cleared first so that a later tap can start a new attempt, whatever the outcome.
            mAuthTask = null;
            progressDialog.dismiss();

            if (isLoggedIn) {
                // Set Intent
                RelianceACOApp.mIntent = new Intent();
                // Go to the disclaimer screen
                RelianceACOApp.mIntent.setClass(LoginActivity.this, FlagDisclaimerActivity.class);
                // NEW_TASK with CLEAR_TASK removes the earlier screens, so Back from the
                // disclaimer screen does not return here; the intent is also kept in
                // RelianceACOApp.mIntent.
                RelianceACOApp.mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(RelianceACOApp.mIntent);
                // close current activity
                finish();
            }else{
                // Login failed
                if (!isConnectionFailed) {
                    mEmailView.setError(getString(R.string.error_wrong_login_credentials));
                    mEmailView.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also frees the single-login slot and closes the dialog.
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }
}
