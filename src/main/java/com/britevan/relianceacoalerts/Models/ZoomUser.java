package com.britevan.relianceacoalerts.Models;

/**
 * A user of the meeting API, as Gson reads it.
 */
public class ZoomUser {
    /**
     * Gson fills these by field name. No setters are needed.
     */
    private String id;
    private String first_name;

    public String getId() { return id; }
    public String getFirst_name() { return first_name; }
}
