/*
 * Label and description pair, both starting as empty strings, not null.
 */
package com.britevan.relianceacoalerts.Models;

public class PatientDetails {
    public String item_label = "";
    public String item_description ="";
}
