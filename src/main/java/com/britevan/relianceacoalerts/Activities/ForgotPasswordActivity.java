/*
 * Collects an e-mail address, checks it locally, and sends a password-reset request on a worker
 * thread. The click handler checks in this order: empty field, pattern mismatch, then network
 * availability, and each failing check shows an error or toast and stops. When the reply's "code"
 * is "100", a toast is shown, the login screen replaces the task and this activity finishes. Any
 * other code marks the field as a wrong address, and a missing or unparsable reply shows a
 * connection-failure toast.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    public EditText editEmail;
    /**
     * Created on each submit and dismissed in each of the four reply outcomes handled below.
     */
    public ProgressDialog progressDialog;
    Button bttnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        mActionBar.setIcon(R.mipmap.ic_launcher);

        bttnContinue = (Button) findViewById(R.id.bttnContinue);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editEmail.setError(null);
        bttnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declared final so the worker thread can read it.
                final String emailid = editEmail.getText().toString();
                if (TextUtils.isEmpty(emailid)) {
                    editEmail.setError(getString(R.string.error_field_email));
                    editEmail.requestFocus();
                }else if (isInvalidEmail(emailid)) {
                    editEmail.setError(getString(R.string.error_field_enter_a_vaild_email_id));
                    editEmail.requestFocus();
                }else if (HttpConnection.isNetworkOnline(ForgotPasswordActivity.this)) {

                    // The dialog is dismissed on the failure paths and on success, where the
                    // activity also finishes and the login screen is started instead.
                    progressDialog = ProgressDialog.show(v.getContext(), "",
                            "Please wait...");

                    // The HTTP call runs off the main thread, and the toasts and field errors
                    // below are posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                HttpConnection connection = new HttpConnection(getBaseContext());
                                String response = connection.doForgotPassword(emailid);
                                // A null response is treated as a failed connection and handled in
                                // the else branch below.
                                if (response != null) {

                                    Log.d("RACO Alerts Forgot Pass", " API Response " + response + " for mail id " + emailid);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // getString throws JSONException when "code" is absent,
                                        // which ends in the connection-failure toast below.
                                        String statusCode = jsonObject.getString("code");
                                        // The code is compared as text: "100" means success, and
                                        // any other value is reported as a wrong e-mail address.
                                        if (statusCode != null && statusCode.equals("100")) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getBaseContext(),
                                                            getString(R.string.msg_password_send_to_your_email_address), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                            Intent i = new Intent();
                                            i.setClass(ForgotPasswordActivity.this, LoginActivity.class);
                                            // NEW_TASK, CLEAR_TOP and CLEAR_TASK start login as
                                            // the only activity in a fresh task, so Back does not
                                            // return here.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            );
                                            startActivity(i);
                                            progressDialog.dismiss();
                                            finish();

                                        } else {
                                            progressDialog.dismiss();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    editEmail.setError(getString(R.string.error_field_wrong_email_address));
                                                    editEmail.requestFocus();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        // Unparsable JSON gets the same message as a failed
                                        // connection.
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(),
                                                        getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } else {//Connecting to server failed
                                    Log.d("RACO Alerts ", "Connection to server failed.");
                                    progressDialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),
                                                    getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any other exception is only printed to the log.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // The click handler already runs on the main thread, so this toast is shown at
                    // once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // Returns true when the given text is not a valid e-mail address
    public static final boolean isInvalidEmail(CharSequence target) {
        return !Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
