/*
 * Logs the user out by calling the server's logout endpoint on a background thread and, on
 * success, clearing the stored session and opening the login screen. The work runs from the
 * constructor, which callers invoke with new and the current session id; onCreate is not part of
 * that path. The thread checks connectivity, posts a toast, calls HttpConnection.doLogout, parses
 * the JSON reply and branches on its code field. Each failure path (no network, null reply,
 * unparsable reply or a code other than "100") ends in a toast and leaves the stored session
 * unchanged.
 */
package com.britevan.relianceacoalerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Classes.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutActivity extends Activity {

    View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        v.getContext();
    }

    /**
     * mode is forwarded unchanged to LoginActivity as the "mode" extra; sessionId is passed as-is
     * to doLogout.
     */
    public SignOutActivity(final Context context,final String sessionId,final String mode){


            new Thread(new Runnable() {
                @Override
                public void run() {
                try {

                    // Without a connection the request is skipped entirely and only the "No
                    // Internet Connection" toast appears.
                    if (HttpConnection.isNetworkOnline(context)) {

                    // Toasts need a thread with a Looper, so each one from this worker is posted
                    // through runOnUiThread.
                    SignOutActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Reliance ACO: Logging Out...", Toast.LENGTH_LONG).show();
                        }
                    });

                    HttpConnection httpConnection = new HttpConnection(context);
                    // doLogout runs on this worker thread; a null result is treated below as a
                    // failed connection.
                    String result = httpConnection.doLogout(sessionId);
                    Log.d("RACO Alerts Logout API", "" + result);

                        if (result != null) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws JSONException when "code" is absent, so that
                                // case ends in the catch below with the error toast.
                                String status = jsonObject.getString("code");

                                // Only the code "100" counts as a successful logout; any other
                                // value shows the error toast.
                                if (status != null && status.equals("100")) {
                                    //clear stored session
                                    RelianceACOApp.mEditor.putString("sessionId", "");
                                    RelianceACOApp.mEditor.apply();

                                    Intent intent = new Intent();
                                    intent.setClass(context, LoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK drops the existing back stack, so
                                    // Back from login cannot return to signed-in screens; NEW_TASK
                                    // is also needed because callers pass the application context,
                                    // not an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("mode", mode);
                                    context.startActivity(intent);
                                    finish();
                                } else {

                                    SignOutActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Error In Logging Out", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                SignOutActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Error In Logging Out", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            SignOutActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Connection To Server Failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }


                     } else {

                             SignOutActivity.this.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                 }
                             });
                     }

                } catch (Exception e) {
                    // Any other exception from the network call or the intent launch is only
                    // printed, with no toast to the user.
                    e.printStackTrace();
                 }
                }
            }).start();

        // Runs right after the thread starts, before the request completes.
        finish();
    }

}
