/*
 * Stand-in for the Zoom SDK's meeting options.
 */
package us.zoom.sdk;

public class MeetingOptions {
    public boolean no_driving_mode;
}
