/*
 * Stand-in for the GCM client (not served; a push service is not rebuilt here): registration hands
 * back a registration token made on this device. Pushes arrive as the
 * com.google.android.c2dm.intent.RECEIVE broadcast.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;
    private final String token;

    private GoogleCloudMessaging(Context context) {
        token = context.getPackageName() + ":" + UUID.randomUUID();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        // Local token, same each call; real GCM registers online.
        return token;
    }
}
