/*
 * Collects an email address, checks it on the UI thread, and asks the server through
 * HttpConnection.doForgotPassword to send a password to that address. The network call runs on a
 * plain Thread, and every UI change made from that thread goes through runOnUiThread. A JSON reply
 * whose "code" is "100" shows a confirmation toast and restarts LoginActivity in a fresh task. Any
 * other code marks the email field as wrong. A null reply, unparsable JSON or any thrown exception
 * all end in the same connection-failed toast.
 */
package com.britevan.relianceacoalerts;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    Button bttnContinue;
    public EditText editEmail;
    /**
     * Created by the click listener on each online Continue tap and dismissed from the worker
     * thread; a second tap replaces the reference.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Shows the launcher icon and title in the action bar, the same setup HomeActivity and
        // LegalActivity use.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setIcon(R.mipmap.ic_launcher);

        bttnContinue = (Button) findViewById(R.id.bttnContinue);
        editEmail = (EditText) findViewById(R.id.editEmail);

        // Starts the field with no error marker before the user types.
        editEmail.setError(null);

        bttnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Read once and held as final so the worker thread sends exactly the text that
                // passed the checks below.
                final String emailid = editEmail.getText().toString();

                // Empty input and badly formed input get different messages; both return before
                // the network check, so no dialog appears.
                if(TextUtils.isEmpty(emailid)) {
                    editEmail.setError(getString(R.string.error_field_email));
                    editEmail.requestFocus();
                    return;
                } else {
                    if(isInvalidEmail(emailid)) {
                        editEmail.setError(getString(R.string.error_field_enter_a_vaild_email_id));
                        editEmail.requestFocus();
                        return;
                    }
                }
                // Only an online network shows the dialog and starts the thread; otherwise the
                // user gets a short no-connection toast and nothing else changes.
                if(HttpConnection.isNetworkOnline(ForgotPasswordActivity.this)) {

                progressDialog = ProgressDialog.show(v.getContext(),"","Please wait...");

                // The blocking HTTP request runs on its own Thread to keep it off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //Connect to API with email id
                            HttpConnection httpConnection = new HttpConnection(getBaseContext());
                            String response = httpConnection.doForgotPassword(emailid);
                            // String.valueOf lets a null response log as "null" instead of
                            // throwing.
                            Log.d("RACO Alerts Forgot Pass", String.valueOf(response));
                            // A null response counts as a failed connection, kept apart from a
                            // reply that arrived but does not parse.
                            if (response != null) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // getString throws JSONException when "code" is absent, which
                                    // leads to the connection-failed toast rather than the
                                    // wrong-email error.
                                    String success = result.getString("code");
                                    if (success != null && success.equals("100")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getBaseContext(), getString(R.string.msg_password_send_to_your_email_address), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        Intent intent = new Intent();
                                        intent.setClass(ForgotPasswordActivity.this, LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK empties the current task so
                                        // LoginActivity is left alone in it, and Back cannot
                                        // return to this screen.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        progressDialog.dismiss();
                                        finish();
                                    } else {
                                        // Every path dismisses the dialog, a JSON error or any
                                        // other exception too.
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
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                Log.d("RACO Alerts ", "Connection to server failed.");
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch(final Exception exception) {
                            exception.printStackTrace();
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_connection_to_server_failed), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }
                }).start();

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            }
        });

    }
    /**
     * Returns true when the target does not match the email pattern.
     */
    public final static boolean isInvalidEmail(CharSequence target) {
        return !Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
