/*
 * Holds one stored chat row. SmackConnection encrypts the message text before inserting it and
 * sets status to "read" for sent messages and "unread" for received ones.
 */
package com.britevan.relianceacoalerts.Models;

/**
 * One chat message as stored in the local ChatMessages table; me marks the user's own messages.
 */
public class ChatMessage {
    private long id;
    private String sender;
    private String receiver;
    private String message;
    private String status;
    private String date;
    /**
     * SmackConnection does not set this when storing; ChatActivity reads it to align each row.
     */
    private boolean me;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getReceiver() { return receiver; }
    public void setReceiver(String receiver) { this.receiver = receiver; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public boolean isMe() { return me; }
    public void setMe(boolean me) { this.me = me; }
}
