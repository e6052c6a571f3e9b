/*
 * Holds one invitee's user name, display name, email and a selection flag kept as the text "true"
 * or "false". Android can pass it between screens because the four strings are written to a Parcel
 * and read back in the same order.
 */
package com.britevan.relianceacoalerts.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team member on the invite list; isChecked is "true" or "false".
 */
public class MeetingParticipants implements Parcelable {
    private final String userName;
    private final String displayName;
    private final String emailId;
    private String isChecked;

    /**
     * The argument order is the order CREATOR reads the Parcel, so it has to match writeToParcel.
     */
    public MeetingParticipants(String userName, String displayName, String emailId, String isChecked) {
        this.userName = userName;
        this.displayName = displayName;
        this.emailId = emailId;
        this.isChecked = isChecked;
    }

    public String getUserName() { return userName; }
    public String getDisplayName() { return displayName; }
    public String getEmailId() { return emailId; }
    public String getIsChecked() { return isChecked; }
    public void setIsChecked(String isChecked) { this.isChecked = isChecked; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in createFromParcel; swapping two lines would
        // silently exchange fields.
        dest.writeString(userName);
        dest.writeString(displayName);
        dest.writeString(emailId);
        dest.writeString(isChecked);
    }

    public static final Creator<MeetingParticipants> CREATOR = new Creator<MeetingParticipants>() {
        @Override
        public MeetingParticipants createFromParcel(Parcel in) {
            // Java evaluates the four readString calls left to right, so they fill userName,
            // displayName, emailId and isChecked in the order they were written.
            return new MeetingParticipants(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MeetingParticipants[] newArray(int size) {
            return new MeetingParticipants[size];
        }
    };
}
