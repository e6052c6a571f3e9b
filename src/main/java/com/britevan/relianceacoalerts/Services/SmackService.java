package com.britevan.relianceacoalerts.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.britevan.relianceacoalerts.Classes.SmackConnection;

/**
 * Keeps the chat connection while it runs: starting it connects on a worker thread, stopping it
 * disconnects.
 */
public class SmackService extends Service {

    /**
     * This is null until the first start, and getState reads null as DISCONNECTED. It is static so
     * screens and tests can read it without binding.
     */
    public static SmackConnection.ConnectionState sConnectionState;

    private SmackConnection mConnection;

    public static SmackConnection.ConnectionState getState() {
        return sConnectionState == null ? SmackConnection.ConnectionState.DISCONNECTED : sConnectionState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start connects unless a connection is already up or on its way, so that a later start
        // retries after a failed one.
        if (getState() == SmackConnection.ConnectionState.DISCONNECTED) {
            Log.d("RACO Alerts ", "XMPP connecting");
            // This is set before the thread starts, so a second start arriving meanwhile sees
            // CONNECTING and opens no further connection.
            sConnectionState = SmackConnection.ConnectionState.CONNECTING;
            // The previous connection is closed on the worker thread, before the new one connects,
            // because Android refuses network work on the main thread.
            final SmackConnection failed = mConnection;
            mConnection = new SmackConnection(this);
            final SmackConnection connection = mConnection;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (failed != null) {
                        failed.disconnect();
                    }
                    connection.connect();
                }
            }).start();
        }
        // After killing the service, the system restarts it with a null intent, which this method
        // never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final SmackConnection connection = mConnection;
        // Cleared first, so the worker thread closes the captured connection while the service
        // keeps no reference to it.
        mConnection = null;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
    }
}
