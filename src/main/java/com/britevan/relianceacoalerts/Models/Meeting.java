package com.britevan.relianceacoalerts.Models;

import java.io.Serializable;

/**
 * A meeting as the meeting API answers it (read by Gson) and as the app server lists it.
 * participants and checked are the app's own: the invited people and the row's selection.
 */
public class Meeting implements Serializable {
    /**
     * Field names match the API's JSON keys because Gson maps by field name, so renaming one drops
     * that value on read.
     */
    private String id;
    private String topic;
    private String start_time;
    private String timezone;
    /**
     * Kept as the text received, e.g. "30", not as a number.
     */
    private String duration;
    private String join_url;
    private String participants;
    /**
     * Serializable lets a Meeting travel as an Intent extra, so any new field must be serializable
     * too.
     */
    private boolean checked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getStart_time() { return start_time; }
    public void setStart_time(String start_time) { this.start_time = start_time; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getJoin_url() { return join_url; }
    public void setJoin_url(String join_url) { this.join_url = join_url; }
    public String getParticipants() { return participants; }
    public void setParticipants(String participants) { this.participants = participants; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
