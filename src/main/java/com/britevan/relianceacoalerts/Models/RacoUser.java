/*
 * Carries one team member's contact details, group and presence status. The status starts as
 * Offline and the selection flag starts false.
 */
package com.britevan.relianceacoalerts.Models;

/**
 * A team member as stored in the local RacoUsers table. Status is "Online", "Away" or "Offline".
 */
public class RacoUser {
    private String userName;
    private String displayName;
    private String emailId;
    private String phoneNo;
    private String groupId;
    /**
     * A member whose presence has never been set shows as Offline rather than with a null status.
     */
    private String status = "Offline";
    private boolean selected;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }
    public String getPhoneNo() { return phoneNo; }
    public void setPhoneNo(String phoneNo) { this.phoneNo = phoneNo; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public boolean isSelected() { return selected; }
}
