/*
 * Immutable row of the chat user list that can be written to a Parcel and rebuilt from one.
 */
package com.britevan.relianceacoalerts.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the chat user list; Parcelable so the list survives a screen restart.
 */
public class ChatUser implements Parcelable {
    private final String displayName;
    private final String userName;
    private final String status;

    public ChatUser(String displayName, String userName, String status) {
        this.displayName = displayName;
        this.userName = userName;
        this.status = status;
    }

    public String getDisplayName() { return displayName; }
    public String getUserName() { return userName; }
    public String getStatus() { return status; }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor arguments in CREATOR. Java evaluates the
        // three readString calls left to right, so display name, user name and status line up, and
        // changing only one side swaps fields.
        dest.writeString(displayName);
        dest.writeString(userName);
        dest.writeString(status);
    }

    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };
}
