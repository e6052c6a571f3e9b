/*
 * Stand-in for the Zoom SDK's meeting service: it records and logs each join or start request and
 * tells the listeners that the meeting is connecting. No video is shown.
 */
package us.zoom.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MeetingService {
    public static final int MEETING_EVENT_CONNECTING = 1;

    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public int joinMeeting(Context context, String meetingNo, String displayName, MeetingOptions options) {
        return request("join " + meetingNo + " as " + displayName);
    }

    public int startMeeting(Context context, String userId, String zoomToken, int userType,
                            String meetingNo, String displayName, MeetingOptions options) {
        return request("start " + meetingNo + " as " + displayName);
    }

    private int request(String request) {
        Log.d("ZoomSDK", request);
        requests.add(request);
        for (MeetingServiceListener listener : new ArrayList<>(listeners)) {
            listener.onMeetingEvent(MEETING_EVENT_CONNECTING, 0, 0);
        }
        return 0;
    }

    public List<String> getRequests() {
        return requests;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }
}
