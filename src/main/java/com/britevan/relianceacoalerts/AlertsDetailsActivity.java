/*
 * Shows one patient's alert details as a list of label and value rows, built entirely from string
 * extras on the Intent that launched the activity. onCreate calls RelianceACOApp.startSession,
 * puts the patient name and fin in the action bar subtitle, attaches an adapter over an empty
 * list, then has fillListView append rows whose set depends on alert_type. MyListAdapter shares
 * that same list and binds each entry's label and description into a row view. Every user
 * interaction calls startSession again, and the options menu offers sign-out and settings.
 */
package com.britevan.relianceacoalerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Models.PatientDetails;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;

import java.util.ArrayList;

public class AlertsDetailsActivity extends AppCompatActivity {
    private ListView listView;
    private MyListAdapter listAdapter;
    /**
     * Scratch reference reused by fillListView; each row gets a fresh instance, so list entries
     * never share one object.
     */
    PatientDetails patientDetails;
    /**
     * Set in onCreate before fillListView reads it; an absent extra gives an empty string, which
     * matches neither the admitted nor the discharged resource text.
     */
    String alert_type;

    /**
     * The framework calls this on touch, key or trackball input, so the session is restarted on
     * each interaction while this screen is shown.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //session starts
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_details);

        String patientName = "";
        String fin = "";

        // Absent extras keep the empty defaults, so the subtitle becomes " | " with neither extra,
        // or "Doe | 123" for name "Doe" and fin "123".
        if (getIntent().hasExtra("patient_name"))
            patientName = getIntent().getStringExtra("patient_name");
        if (getIntent().hasExtra("fin"))
            fin = getIntent().getStringExtra("fin");
        alert_type = getIntent().hasExtra("alert_type") ? getIntent().getStringExtra("alert_type") : "";

        ActionBar actionBar = this.getSupportActionBar();

        // setDisplayOptions replaces the whole flag set, so only the home element and title are
        // shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setSubtitle(patientName + " | " + fin);

        // Get ListView object from xml
        listView = (ListView) findViewById(R.id.listViewDetail);
        // Define a new Adapter
        listAdapter = new MyListAdapter(new ArrayList<PatientDetails>());
        // Assign adapter to ListView
        listView.setAdapter(listAdapter);
        // The list was just created empty, so this clear and notify leave the ListView with zero
        // rows until fillListView runs.
        listAdapter.listDataContainers.clear();
        listAdapter.notifyDataSetChanged();


        // Rows are appended straight into the adapter's list; the notify that follows makes the
        // ListView re-query getCount and redraw.
        fillListView();

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds rows in fixed display order: 14 rows for most alert types, 15 when alert_type matches
     * the admitted text, and 16 when it matches the discharged text.
     */
    private void fillListView()
    {
        patientDetails = new PatientDetails();
        patientDetails.item_label = "Registration Time:";
        // Each missing extra still produces a row, just with an empty description.
        patientDetails.item_description = getIntent().hasExtra("er_time_stamp") ? getIntent().getStringExtra("er_time_stamp") : "";
        listAdapter.listDataContainers.add(patientDetails);

        // contentEquals is an exact, case-sensitive comparison against the localized string
        // resources, so the caller must send the same text.
        if (this.alert_type.contentEquals(getResources().getString(R.string.text_discharged)) || this.alert_type.contentEquals(getResources().getString(R.string.text_admitted)))
        {
            patientDetails = new PatientDetails();
            patientDetails.item_label = "Admit Time:";
            patientDetails.item_description = getIntent().hasExtra("admit_date") ? getIntent().getStringExtra("admit_date") : "";
            listAdapter.listDataContainers.add(patientDetails);
        }

        // Discharged alerts get both Admit Time (from the previous block) and Discharge Time,
        // placed right after Registration Time.
        if (this.alert_type.contentEquals(getResources().getString(R.string.text_discharged)))
        {
            patientDetails = new PatientDetails();
            patientDetails.item_label = "Discharge Time:";
            patientDetails.item_description = getIntent().hasExtra("discharge_date") ? getIntent().getStringExtra("discharge_date") : "";
            listAdapter.listDataContainers.add(patientDetails);
        }

        // The remaining rows are unconditional and always follow the time rows.
        patientDetails = new PatientDetails();
        patientDetails.item_label = "MRN:";
        patientDetails.item_description = getIntent().hasExtra("mrn") ? getIntent().getStringExtra("mrn") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Gender:";
        patientDetails.item_description = getIntent().hasExtra("gender") ? getIntent().getStringExtra("gender") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "DOB:";
        patientDetails.item_description = getIntent().hasExtra("dob") ? getIntent().getStringExtra("dob") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Patient Phone:";
        patientDetails.item_description = getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Primary Care Physician (PCP):";
        patientDetails.item_description = getIntent().hasExtra("primary_care_physician_pcp") ? getIntent().getStringExtra("primary_care_physician_pcp") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "PCP Phone:";
        patientDetails.item_description = getIntent().hasExtra("pcp_phone") ? getIntent().getStringExtra("pcp_phone") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Location:";
        patientDetails.item_description = getIntent().hasExtra("location") ? getIntent().getStringExtra("location") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Facility:";
        patientDetails.item_description = getIntent().hasExtra("facility") ? getIntent().getStringExtra("facility") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Referring Doctor:";
        patientDetails.item_description = getIntent().hasExtra("referring_doctor") ? getIntent().getStringExtra("referring_doctor") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Admitting Doctor:";
        patientDetails.item_description = getIntent().hasExtra("admitting_doctor") ? getIntent().getStringExtra("admitting_doctor") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Attending:";
        patientDetails.item_description = getIntent().hasExtra("attending") ? getIntent().getStringExtra("attending") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Reason For Visit (RFV):";
        patientDetails.item_description = getIntent().hasExtra("reason_for_visit_rfv") ? getIntent().getStringExtra("reason_for_visit_rfv") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "HIE Time:";
        patientDetails.item_description = getIntent().hasExtra("hie_time") ? getIntent().getStringExtra("hie_time") : "";
        listAdapter.listDataContainers.add(patientDetails);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_signout) {
            // Passes the application context, the current RelianceACOApp.sessionID and the
            // "sign_out" string to a new SignOutActivity instance; the reference is not kept.
            new SignOutActivity(getApplicationContext(), RelianceACOApp.sessionID, "sign_out");
        } else if (id == R.id.action_settings) {
            // Explicit intent naming SettingsActivity, started on top of this screen.
            Intent i = new Intent();
            i.setClass(this, SettingsActivity.class);
            startActivity(i);
        } else {
            // Items not handled here, such as the home button, fall through to the base class,
            // whose return value is passed back.
            return super.onOptionsItemSelected(item);
        }

        // True tells the framework the sign-out or settings item was consumed.
        return true;
    }

    // MyListAdapter - Custom Adapter Class
    public class MyListAdapter extends BaseAdapter {
        /**
         * The initializer's list is replaced by the constructor argument, so the adapter holds the
         * caller's list and outside add or clear calls change what it shows after a
         * notifyDataSetChanged.
         */
        public ArrayList<PatientDetails> listDataContainers = new ArrayList<PatientDetails>();

        MyListAdapter(ArrayList<PatientDetails> listDataContainers) {
            this.listDataContainers = listDataContainers;
        }

        @Override
        public int getCount() {
            // Get the size of the ArrayList
            return listDataContainers.size();
        }

        @Override
        public PatientDetails getItem(int position) {
            return listDataContainers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids do not stay with an entry if the list is
            // reordered.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // If View is not created (Not Recycled) then inflate layout
            if (convertView == null) {
                convertView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.patientdetail_listitem_layout,
                                parent, false);
            }

            // Both TextViews are looked up on every call, for recycled views as well as new ones.
            TextView itemLabel = (TextView) convertView
                    .findViewById(R.id.text_item_label);

            TextView itemDescription = (TextView) convertView
                    .findViewById(R.id.text_item_desc);

            // get current item to be displayed
            PatientDetails currentPatientDetails = listDataContainers.get(pos);

            // Recycled views are fully overwritten here, so no text from a previous row remains.
            itemLabel.setText(currentPatientDetails.item_label);
            itemDescription.setText(currentPatientDetails.item_description);
            return convertView;
        }
    }
}
