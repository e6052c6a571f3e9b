/*
 * Handles an incoming push alert by sorting it into one of four stored counters by the alert text
 * it contains. It then raises the app-wide unread count and keeps the message as the latest alert.
 * If the user allows notifications, it makes a channel that matches the vibrate and sound
 * settings. It then posts one notification, and tapping it opens the splash screen with the
 * message.
 */
package com.britevan.relianceacoalerts.Receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.britevan.relianceacoalerts.Activities.SplashActivity;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.R;

/**
 * Receives a pushed alert: counts it under its type for the home screen, keeps it as the latest
 * alert and, while notifications are on, posts a notification that opens the app with it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every alert uses this one ID, so each new notification replaces the last one instead of
     * stacking; setNumber carries the running count.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        // A broadcast without a msg extra is ignored and counts nothing.
        if (msg == null) {
            return;
        }
        Log.d("RACO Alerts ", "Push " + msg);

        String countKey = "otherMessages";
        // The checks run in this order, so a message holding both the admitted and the emergency
        // texts counts only as admitted; one holding none of the three counts under otherMessages.
        if (msg.contains(context.getString(R.string.text_admitted))) {
            countKey = "admitMessages";
        } else if (msg.contains(context.getString(R.string.text_emergency))) {
            countKey = "emergencyMessages";
        } else if (msg.contains(context.getString(R.string.text_discharged))) {
            countKey = "dischargeMessages";
        }
        // A counter not yet stored reads as 0, so the first admitted alert stores admitMessages as
        // 1.
        RelianceACOApp.mEditor.putInt(countKey, RelianceACOApp.mPref.getInt(countKey, 0) + 1);
        RelianceACOApp.mEditor.apply();
        RelianceACOApp.numMessages++;
        RelianceACOApp.latestAlert = msg;

        if (RelianceACOApp.mPref.getBoolean("show_notifications", true)) {
            boolean vibrate = RelianceACOApp.mPref.getBoolean("vibrate_when_notify", true);
            boolean sound = RelianceACOApp.mPref.getBoolean("sound_on", true);
            // A channel's sound and vibration can't change once made, so each setting has its own.
            String channelId = "alerts_" + vibrate + "_" + sound;
            // With vibration on and sound off the id is alerts_true_false, so the settings lead to
            // at most four channels.
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(vibrate);
            if (!sound) {
                channel.setSound(null, null);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Intent splash = new Intent(context, SplashActivity.class);
            splash.putExtra("msg", msg);
            splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_UPDATE_CURRENT with the same request code 0 replaces the extras of an earlier
            // pending intent, so a tap opens the splash screen with the newest msg.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splash,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(msg)
                    .setNumber(RelianceACOApp.numMessages)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
