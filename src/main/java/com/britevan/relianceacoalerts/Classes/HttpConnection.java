/*
 * Talks to two servers. The app server gets form-encoded POSTs, and its JSON text is returned as a
 * String. The meeting API gets JSON or bodiless requests, and its response comes back as an
 * InputStream. Both paths go through request, which reads the whole response into memory and
 * disconnects before returning. An unreachable server, an I/O error or a status of 300 or more all
 * give null.
 */
package com.britevan.relianceacoalerts.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.britevan.relianceacoalerts.Models.Meeting;
import com.britevan.relianceacoalerts.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the app server (form posts answered with JSON) and of the meeting API (JSON bodies).
 * Every call returns null when the server can't be reached.
 */
public class HttpConnection {

    private final String appServerUrl;
    private final String meetingApiUrl;

    public HttpConnection(Context context) {
        // Both base URLs are read once, and endpoint paths are appended directly, so each base
        // must end with a slash.
        appServerUrl = context.getString(R.string.app_server_url);
        meetingApiUrl = context.getString(R.string.meeting_api_url);
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads the whole stream as text. A stream that supports mark, as the ones returned here do,
     * is reset afterwards so that it can be read again.
     */
    public static String readStream(InputStream in) throws IOException {
        if (in.markSupported()) {
            // A read limit of Integer.MAX_VALUE keeps the mark valid however long the stream is.
            in.mark(Integer.MAX_VALUE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        if (in.markSupported()) {
            in.reset();
        }
        // All bytes are decoded at once rather than per buffer, so a multi-byte UTF-8 character
        // split across two 4096-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }

    public String doLogin(String user, String password, String deviceToken) {
        return post("login", "username", user, "password", password, "device_token", deviceToken);
    }

    public String doForgotPassword(String email) {
        return post("forgot_password", "email", email);
    }

    public String doLogout(String sessionId) {
        return post("logout", "sessionId", sessionId);
    }

    public String getAdmissionData(String sessionId, String offset) {
        // The three alert calls share this endpoint and differ only in type; offset is passed
        // through as given.
        return post("alerts", "sessionId", sessionId, "type", "admit", "offset", offset);
    }

    public String getDischargeData(String sessionId, String offset) {
        return post("alerts", "sessionId", sessionId, "type", "discharge", "offset", offset);
    }

    public String getEmergencyData(String sessionId, String offset) {
        return post("alerts", "sessionId", sessionId, "type", "emergency", "offset", offset);
    }

    public String submitFeedback(String sessionId, String memo, String patientName, String fin) {
        return post("feedback", "sessionId", sessionId, "msg", memo, "patient_name", patientName, "fin", fin);
    }

    public String getRacoUsers(String sessionId, String offset) {
        // RelianceACOApp.getRacoUsers passes as offset the number of users already read, so each
        // call returns the next page.
        return post("users", "sessionId", sessionId, "offset", offset);
    }

    public String insertMeeting(Meeting meeting, String hostId) {
        return post("meetings/insert", "host_id", hostId, "meeting_id", meeting.getId(),
                "topic", meeting.getTopic(), "start_time", meeting.getStart_time(),
                "timezone", meeting.getTimezone(), "duration", meeting.getDuration(),
                "join_url", meeting.getJoin_url(), "participants", meeting.getParticipants());
    }

    /**
     * An empty argument leaves that field of the meeting as it is.
     */
    public String updateMeetingDetails(String id, String duration, String startTime, String timezone, String participants) {
        return post("meetings/update", "meeting_id", id, "duration", duration, "start_time", startTime,
                "timezone", timezone, "participants", participants);
    }

    public String deleteMeeting(String id) {
        return post("meetings/delete", "meeting_id", id);
    }

    public String getHostedMeetings(String hostId) {
        return post("meetings/hosted", "host_id", hostId);
    }

    public String getInvitedMeetings() {
        // The session id comes from stored preferences rather than a parameter, and an empty
        // string is sent when none is stored.
        return post("meetings/invited", "sessionId", RelianceACOApp.mPref.getString("sessionId", ""));
    }

    public InputStream createZoomMeeting(String topic, String timezone, String startTime, String duration) {
        try {
            JSONObject body = new JSONObject();
            body.put("topic", topic);
            body.put("type", 2);
            body.put("start_time", startTime);
            body.put("duration", duration);
            body.put("timezone", timezone);
            return request("POST", meetingApiUrl + "meetings", "application/json", body.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public InputStream updateZoomMeeting(String id, String startTime, String duration, String timezone) {
        try {
            JSONObject body = new JSONObject();
            body.put("start_time", startTime);
            body.put("duration", duration);
            body.put("timezone", timezone);
            return request("PUT", meetingApiUrl + "meetings/" + id, "application/json", body.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public InputStream deleteZoomMeeting(String id) {
        // A null body skips the output stream, so no Content-Type header is set.
        return request("DELETE", meetingApiUrl + "meetings/" + id, null, null);
    }

    public InputStream getZoomHostID(String userId) {
        return request("GET", meetingApiUrl + "users/" + userId, null, null);
    }

    /**
     * Posts the key and value pairs as a form to the app server and returns its answer.
     */
    private String post(String path, String... keysAndValues) {
        StringBuilder form = new StringBuilder();
        try {
            // Arguments alternate key and value. Keys are appended unencoded and values are
            // URL-encoded, so post("logout", "sessionId", "a b") sends "sessionId=a+b", and a null
            // value sends an empty field such as "email=".
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];
                form.append(keysAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            InputStream result = request("POST", appServerUrl + path, "application/x-www-form-urlencoded", form.toString());
            // The returned stream is a ByteArrayInputStream, so readStream can read it without
            // network I/O.
            return result == null ? null : readStream(result);
        } catch (IOException e) {
            return null;
        }
    }

    private InputStream request(String method, String url, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Allows 15 s to connect and 30 s for each read; a timeout is an IOException and ends
            // as null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status of 300 or above is logged and returned as null, so callers cannot tell a
            // refused request from a network failure.
            if (connection.getResponseCode() >= 300) {
                Log.d("RACO Alerts ", method + " " + url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            // The body is copied into memory because the finally block disconnects, and a stream
            // read after that would fail.
            byte[] data = readStream(in).getBytes("UTF-8");
            in.close();
            return new ByteArrayInputStream(data);
        } catch (IOException e) {
            Log.d("RACO Alerts ", method + " " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, success included, which is why the response was copied first.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
