package com.britevan.relianceacoalerts.Classes;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.britevan.relianceacoalerts.Activities.SignOutActivity;
import com.britevan.relianceacoalerts.Models.RacoUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import us.zoom.sdk.ZoomSDK;

/**
 * The application: holds the preferences, the local database and the signed-in user for every
 * screen, and the inactivity countdown that ends a session.
 */
public class RelianceACOApp extends Application {

    /**
     * Minutes without user interaction after which the session is signed out; SplashActivity ends
     * a session after the same time.
     */
    public static final long SESSION_TIMEOUT_MINUTES = 600;

    public static SharedPreferences mPref;
    public static SharedPreferences.Editor mEditor;
    public static DBConnection db;

    public static String sessionID = "";
    public static String userName = "";
    public static String hostName = "";
    public static String deviceToken;
    public static String latestAlert = "null";
    public static int numMessages = 0;
    public static Intent mIntent;
    public static boolean hasUsers = false;
    public static int userCount = 0;

    static RelianceACOApp app;
    private static Handler sessionHandler;
    private static Runnable sessionTimeout;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because AutoMail and getRacoUsers read app.
        app = this;
        mPref = getSharedPreferences("RACOAlerts", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        db = new DBConnection(this);
        // Bound to the main looper, so the timeout runs on the UI thread whichever thread calls
        // startSession.
        sessionHandler = new Handler(Looper.getMainLooper());

        // Restores the signed-in user from the preferences when the process starts again.
        sessionID = mPref.getString("sessionId", "");
        userName = mPref.getString("pr_id", "");
        hostName = mPref.getString("display_name", "");
        deviceToken = mPref.getString("DEVICE_TOKEN", null);

        ZoomSDK.getInstance().initialize(this, "YOUR_ZOOM_APP_KEY", "YOUR_ZOOM_APP_SECRET", "zoom.us");
    }

    /**
     * Restarts the inactivity countdown. When it runs out while a session is open, the session is
     * signed out.
     */
    public static void startSession(final Context context) {
        // Keeps only one countdown pending by removing the previous one before posting a new one.
        if (sessionTimeout != null) {
            sessionHandler.removeCallbacks(sessionTimeout);
        }
        sessionTimeout = new Runnable() {
            @Override
            public void run() {
                // The session id is read again when the countdown fires, so a session that has
                // already ended does nothing.
                String sessionId = mPref.getString("sessionId", "");
                if (!TextUtils.isEmpty(sessionId)) {
                    Log.d("RACO Alerts ", "Session timed out");
                    new SignOutActivity(context, sessionId, "stop_session");
                }
            }
        };
        // 600 minutes * 60000 ms = 36,000,000 ms, i.e. 10 hours.
        sessionHandler.postDelayed(sessionTimeout, SESSION_TIMEOUT_MINUTES * 60000);
    }

    /**
     * Loads the team's user list from the server, page by page from offset, into the local
     * database until a page comes back empty.
     */
    public static void getRacoUsers(String offset) {
        HttpConnection httpConnection = new HttpConnection(app);
        // No request is made unless hasUsers is already true when this is called.
        while (hasUsers) {
            String result = httpConnection.getRacoUsers(sessionID, offset);
            // Cleared before each page, so a failed request, a code other than "100" or bad JSON
            // ends the loop just as an empty page does.
            hasUsers = false;
            if (result != null) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("code").equals("100")) {
                        JSONArray users = resultJson.getJSONArray("users");
                        hasUsers = users.length() > 0;
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject obj = users.getJSONObject(i);
                            // Counts every user received, including ones already stored, and
                            // becomes the next offset. With pages of 20, the offsets are 0, 20,
                            // 40.
                            userCount++;
                            // Users already in the database are kept as they are.
                            if (!db.isUserExist(obj.getString("user_name"))) {
                                RacoUser racoUser = new RacoUser();
                                racoUser.setUserName(obj.getString("user_name"));
                                racoUser.setDisplayName(obj.getString("display_name"));
                                racoUser.setEmailId(obj.getString("email"));
                                racoUser.setPhoneNo(obj.getString("phone"));
                                racoUser.setGroupId(obj.getString("group_id"));
                                db.insertUser(racoUser);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            offset = String.valueOf(userCount);
        }
    }

    /**
     * The time stamp stored with an opened alert.
     */
    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, e.g. "2024-03-05 09:07:00"
        // in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Turns a meeting time in UTC such as "2024-03-05T09:07:00Z" into the form the meeting lists
     * show, in the device's time zone: "Mar 05, 2024 09:07 AM" on a device in UTC.
     */
    public static String parseDateTime(String dateTime) {
        // The single-letter fields also accept unpadded input such as "2024-3-5T9:7:0Z". 'Z' is a
        // literal, so UTC is set explicitly below.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d'T'H:m:s'Z'", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return out.format(in.parse(dateTime));
        } catch (ParseException e) {
            // Text that does not parse is returned unchanged.
            return dateTime;
        }
    }

    /**
     * Marks that a login has run on this device.
     */
    public static void setRunned() {
        mEditor.putBoolean("runned", true);
        mEditor.apply();
    }
}
