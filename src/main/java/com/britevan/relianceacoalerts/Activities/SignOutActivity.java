/*
 * Logs the user out on a background thread. When the network is up it calls doLogout with the
 * given session id. On response code 100 it blanks the session in memory and in preferences and
 * opens LoginActivity as a fresh task carrying the mode extra. No network, no response, another
 * code or unparsable JSON each show a toast. The constructor starts the work, so callers create
 * the object only to trigger it.
 */
package com.britevan.relianceacoalerts.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutActivity extends Activity
{
    View v;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        v.getContext();
    }

    /**
     * The context is used after the constructor returns, for the toasts and the login intent; the
     * callers shown pass the application context.
     */
    public SignOutActivity(final Context context, final String sessionId, final String mode)
    {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try
                {
                    if(HttpConnection.isNetworkOnline(context))
                    {
                        // Toasts are posted through runOnUiThread because this code runs on the
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Show Toast that logout attempt is in progress
                                Toast.makeText(context, "Reliance ACO: Logging Out...", Toast.LENGTH_LONG).show();
                            }
                        });

                        // call API
                        HttpConnection httpConnection = new HttpConnection(context);
                        String msgResponse = httpConnection.doLogout(sessionId);

                        Log.d("RACO Alerts Logout API", "" + msgResponse);

                        if(msgResponse != null)
                        {
                            // Parse Json
                            try
                            {
                                JSONObject jsonObject = new JSONObject(msgResponse);
                                String code = jsonObject.getString("code");

                                // Only code 100 clears the session; any other code leaves
                                // sessionId in place.
                                if(code != null && code.equals("100"))
                                {
                                    // Clear the session
                                    RelianceACOApp.sessionID = "";

                                    // Blanking the stored sessionId as well means SplashActivity
                                    // also routes to login on the next start.
                                    RelianceACOApp.mEditor.putString("sessionId", "");
                                    RelianceACOApp.mEditor.apply();

                                    Intent intent = new Intent();
                                    intent.setClass(context, LoginActivity.class);
                                    // NEW_TASK is required when starting an activity from a
                                    // non-activity context such as the application context.
                                    // Together with CLEAR_TASK it removes the existing screens, so
                                    // Back cannot return to them.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    // The caller's mode string travels as an extra named mode; the
                                    // callers shown pass "sign_out".
                                    intent.putExtra("mode", mode);

                                    context.startActivity(intent);

                                    finish();
                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(context, "Error In Logging Out", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(context, "Error In Logging Out", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Connection To Server Failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                catch(Exception ex)
                {
                    // Any other exception on the thread is printed and ends the attempt without a
                    // message.
                    ex.printStackTrace();
                }
            }
        });

        thread.start();

        // Called at once, without waiting for the logout thread.
        finish();
    }
}
