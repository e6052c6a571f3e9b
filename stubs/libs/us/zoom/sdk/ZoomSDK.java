/*
 * Stand-in for the Zoom meeting SDK (not served; a video renderer is not rebuilt here): it is
 * initialized by the app and hands out the meeting service.
 */
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {
    private static final ZoomSDK instance = new ZoomSDK();
    private final MeetingService meetingService = new MeetingService();
    private boolean initialized;

    public static ZoomSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, String appSecret, String webDomain) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
