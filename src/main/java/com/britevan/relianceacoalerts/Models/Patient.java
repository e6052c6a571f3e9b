/*
 * Plain data holder for one patient alert, with every field a public String set and read directly
 * by callers. No field has a default, so unset fields stay null; DBOperations keeps only
 * patient_id and created_at.
 */
package com.britevan.relianceacoalerts.Models;

public class Patient {
    public String patient_name;
    public String msg;
    public String patient_id;
    public String read_status;
    public String mrn;
    public String fin;
    public String gender;
    public String dob;
    public String encounter;
    public String status;
    public String problem;
    public String allergies;
    public String admit_date;
    public String discharge_date;
    public String admitting_doctor;
    public String facility;
    public String phone;
    public String primary_care_physician_pcp;
    public String pcp_phone;
    public String attending;
    public String referring_doctor;
    public String date_time;
    public String medication;
    public String location;
    public String reason_for_visit_rfv;
    public String file_name;
    public String file_created_date;
    public String hie_time;
    public String er_time_stamp;
    public String created_at;
}
