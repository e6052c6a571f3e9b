/*
 * Stores patient ids with their creation time in a single local SQLite table and answers queries
 * over it. The SQLiteOpenHelper base creates the database file on first use and calls onCreate
 * once to build the table; onUpgrade does nothing, so raising DATABASE_VERSION leaves the schema
 * as it is. Each method gets its handle through getReadableDatabase or getWritableDatabase, and
 * closeDB closes it; a later call opens it again. Only patient_id and created_at of a Patient are
 * persisted, so rows read back carry just those two fields.
 */
package com.britevan.relianceacoalerts.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.britevan.relianceacoalerts.Models.Patient;

import java.util.ArrayList;
import java.util.List;

public class DBOperations extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "RACOAlerts";

    // Patient table name
    private static final String TABLE_NAME = "Patient";

    // Patient Table Columns names
    private static final String ID = "id";
    private static final String PATIENT_ID = "patient_id";
    private static final String CREATED_AT = "created_at";


    public DBOperations(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; patient_id has no UNIQUE
        // constraint, so the same id can be stored more than once.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE "
                + TABLE_NAME + "("
                + ID + " INTEGER PRIMARY KEY,"
                + PATIENT_ID + " TEXT,"
                + CREATED_AT + " TEXT)";

        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    public void closeDB() {
        // The helper caches one database object, so closing the handle returned here closes the
        // one the other methods share.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    public void insertPatient(Patient patient) {
        Log.d("RACO Alerts ", "Row Created");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Only these two columns are written; every other Patient field is dropped, and id is left
        // for SQLite to fill.
        values.put(PATIENT_ID, patient.patient_id);
        values.put(CREATED_AT, patient.created_at);

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    public void deletePatient(Patient patient) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every row whose patient_id matches, so duplicates go together; result is the
        // number of rows removed, 0 when none matched.
        int result = db.delete(TABLE_NAME, PATIENT_ID + " = ?",
                    new String[]{String.valueOf(patient.patient_id)});

        Log.d("RACO Alerts ", "Row Deleted with result "+String.valueOf(result));
    }

    /**
     * Returns all stored patients
     * */
    public List<Patient> selectAllPatients() {

        List<Patient> patientArrayList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        // On an empty table moveToFirst returns false, the loop is skipped and an empty list is
        // returned.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Patient patient = new Patient();
                // Columns are read by position: SELECT * follows the CREATE TABLE order, so index
                // 0 is id, 1 is patient_id and 2 is created_at.
                patient.patient_id = cursor.getString(1);
                patient.created_at = cursor.getString(2);
                patientArrayList.add(patient);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return patientArrayList;
    }

    /**
     * Counts matching rows by fetching them and taking the cursor's row count; after inserting the
     * same id twice it returns 2.
     */
    public int getPatientCount(String patient_id) {

        // a null id matches no row
        if (patient_id == null)
            return 0;

        String countQuery = "select patient_id from "+TABLE_NAME+" where "+PATIENT_ID+ " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{patient_id});
        int i = cursor.getCount();
        cursor.close();

        return i;
    }
}
