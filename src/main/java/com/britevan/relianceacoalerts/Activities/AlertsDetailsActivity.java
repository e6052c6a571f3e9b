/*
 * Shows one patient alert's details as a list of label and value rows built from the launching
 * intent's extras. onCreate reads the name, FIN and alert type extras, puts name and FIN in the
 * action bar subtitle, attaches an adapter over an empty list, then calls fillListView to append
 * rows in a fixed order. The alert type decides which time rows appear. The adapter's getView
 * gives rows whose label mentions a phone a call icon, and tapping it fades the icon and opens a
 * confirmation dialog that dials the row's value. Creating the screen and every user touch call
 * RelianceACOApp.startSession, and the options menu opens settings or signs out.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.PatientDetails;
import com.britevan.relianceacoalerts.R;

import java.util.ArrayList;

public class AlertsDetailsActivity extends AppCompatActivity {

    private ListView listView;
    private MyListAdapter listAdapter;
    /**
     * Reused as a scratch holder: fillListView assigns a new object before building each row, so
     * after onCreate this field refers to the last row added.
     */
    PatientDetails patientDetails;
    /**
     * Never null after onCreate, because a missing extra becomes an empty string; the
     * contentEquals checks in fillListView rely on that.
     */
    String alert_type;

    // Below event is triggered on any user interaction with the app
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Restart the session on interaction
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, as well as on every interaction, so the session is started
        // as soon as the screen opens.
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_details);
        // Missing extras fall back to empty strings, so with neither extra present the subtitle
        // reads " | ".
        String patientName = "";
        String fin = "";
        if (getIntent().hasExtra("patient_name")) {
            patientName = getIntent().getStringExtra("patient_name");
        }
        if (getIntent().hasExtra("fin")) {
            fin = getIntent().getStringExtra("fin");
        }
        if (getIntent().hasExtra("alert_type")) {
            alert_type = getIntent().getStringExtra("alert_type");
        } else {
            alert_type = "";
        }
        ActionBar actionBar = getSupportActionBar();
        // Setting the options this way replaces all earlier display flags rather than adding to
        // them.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setSubtitle(patientName + " | " + fin);

        this.listView = (ListView) findViewById(R.id.listViewDetail);
        listAdapter = new MyListAdapter(new ArrayList<PatientDetails>());
        listView.setAdapter(listAdapter);
        listAdapter.listDataContainers.clear();
        listAdapter.notifyDataSetChanged();
        // Populate list view with data
        fillListView();
        // Rows are added straight to the adapter's list, so the ListView only sees them after this
        // notify.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the fade animation and plays it on the given view; the call icon uses it as tap
     * feedback before the dialog opens.
     */
    public void fade(View v) {
        // Create the animation
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade);
        // Start the animation
        v.startAnimation(animation);
    }

    // List Adapter
    public class MyListAdapter extends BaseAdapter {

        /**
         * The initial empty list is replaced in the constructor, so the adapter shares the
         * caller's list by reference and adding to it changes what is shown.
         */
        public ArrayList<PatientDetails> listDataContainers = new ArrayList<>();

        MyListAdapter(ArrayList<PatientDetails> alertsList) {
            listDataContainers = alertsList;
        }

        // total number of list items
        @Override
        public int getCount() {
            return listDataContainers.size();
        }

        // get a specific item based on list position
        @Override
        public PatientDetails getItem(int position) {
            return listDataContainers.get(position);
        }

        // returns the id of a list item
        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        // returns a view associated with a position
        @Override
        public View getView(int pos, View childView, ViewGroup parent) {
            // if the view is not created then create the view
            if (childView == null) {

                // get a layout and convert the xml nodes into java objects
                LayoutInflater inflaterObject = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attach set to false applies its layout params while
                // leaving the ListView to add the row itself.
                childView = inflaterObject.inflate(R.layout.patientdetail_listitem_layout, parent, false);
            }

            // Views are looked up on every bind, for both new and recycled rows.
            TextView itemLabelText = (TextView) childView.findViewById(R.id.text_item_label);
            TextView itemDescriptionText = (TextView) childView.findViewById(R.id.text_item_desc);
            final ImageView imageCall = (ImageView) childView.findViewById(R.id.image_call);

            final PatientDetails patient = listDataContainers.get(pos);
            // Only rows whose label contains "Phone" ("Patient Phone:" and "PCP Phone:") get the
            // call icon made visible; a recycled row hides it again for any other row. The click
            // listener below dials whatever the row's description holds.
            if (patient.item_label.contains("Phone")) {
                imageCall.setImageResource(R.drawable.ic_call);
                imageCall.setVisibility(View.VISIBLE);
            } else {
                imageCall.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on each bind, replacing the one left from a recycled row, so
            // it always captures the patient for this position.
            imageCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fade(imageCall);
                    showAlertDialog(patient);
                }
            });

            // set the text from the details list
            itemLabelText.setText(patient.item_label);
            itemDescriptionText.setText(patient.item_description);
            return (childView);
        }
    }

    /**
     * Appends one row per field, each taking its matching intent extra or an empty string when the
     * extra is absent. A discharged alert gives 17 rows (Registration, Admit, Discharge, then the
     * rest), an admitted alert gives 16, and any other type gives 15.
     */
    private void fillListView() {
        patientDetails = new PatientDetails();
        patientDetails.item_label = "Registration Time:";
        patientDetails.item_description = (getIntent().hasExtra("er_time_stamp")) ? getIntent().getStringExtra("er_time_stamp") : "";
        listAdapter.listDataContainers.add(patientDetails);

        // contentEquals compares exact characters, so the alert type must match the string
        // resource text including case.
        if (alert_type.contentEquals(getResources().getString(R.string.text_discharged)) || alert_type.contentEquals(getResources().getString(R.string.text_admitted))) {
            patientDetails = new PatientDetails();
            patientDetails.item_label = "Admit Time:";
            patientDetails.item_description = (getIntent().hasExtra("admit_date")) ? getIntent().getStringExtra("admit_date") : "";
            listAdapter.listDataContainers.add(patientDetails);
        }
        if (alert_type.contentEquals(getResources().getString(R.string.text_discharged))) {
            patientDetails = new PatientDetails();
            patientDetails.item_label = "Discharge Time:";
            patientDetails.item_description = (getIntent().hasExtra("discharge_date")) ? getIntent().getStringExtra("discharge_date") : "";
            listAdapter.listDataContainers.add(patientDetails);
        }
        patientDetails = new PatientDetails();
        patientDetails.item_label = "MRN:";
        patientDetails.item_description = (getIntent().hasExtra("mrn")) ? getIntent().getStringExtra("mrn") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Gender:";
        patientDetails.item_description = (getIntent().hasExtra("gender")) ? getIntent().getStringExtra("gender") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "DOB:";
        patientDetails.item_description = (getIntent().hasExtra("dob")) ? getIntent().getStringExtra("dob") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        // The label contains "Phone", so getView shows the call icon for this row and the dial
        // uses its value.
        patientDetails.item_label = "Patient Phone:";
        patientDetails.item_description = (getIntent().hasExtra("phone")) ? getIntent().getStringExtra("phone") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Primary Care Physician (PCP):";
        patientDetails.item_description = (getIntent().hasExtra("primary_care_physician_pcp")) ? getIntent().getStringExtra("primary_care_physician_pcp") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        // Also contains "Phone", so the PCP number gets the call icon too.
        patientDetails.item_label = "PCP Phone:";
        patientDetails.item_description = (getIntent().hasExtra("pcp_phone")) ? getIntent().getStringExtra("pcp_phone") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Location:";
        patientDetails.item_description = (getIntent().hasExtra("location")) ? getIntent().getStringExtra("location") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Facility:";
        patientDetails.item_description = (getIntent().hasExtra("facility")) ? getIntent().getStringExtra("facility") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Referring Doctor:";
        patientDetails.item_description = (getIntent().hasExtra("referring_doctor")) ? getIntent().getStringExtra("referring_doctor") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Admitting Doctor:";
        patientDetails.item_description = (getIntent().hasExtra("admitting_doctor")) ? getIntent().getStringExtra("admitting_doctor") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Attending:";
        patientDetails.item_description = (getIntent().hasExtra("attending")) ? getIntent().getStringExtra("attending") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "Reason For Visit (RFV):";
        patientDetails.item_description = (getIntent().hasExtra("reason_for_visit_rfv")) ? getIntent().getStringExtra("reason_for_visit_rfv") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        patientDetails.item_label = "HIE Time:";
        patientDetails.item_description = (getIntent().hasExtra("hie_time")) ? getIntent().getStringExtra("hie_time") : "";
        listAdapter.listDataContainers.add(patientDetails);

        patientDetails = new PatientDetails();
        // This label has no "Phone", so the row never shows the call icon; its description reads
        // the same hie_time extra as the row above.
        patientDetails.item_label = "Chat With Patient";
        patientDetails.item_description = (getIntent().hasExtra("hie_time")) ? getIntent().getStringExtra("hie_time") : "";
        listAdapter.listDataContainers.add(patientDetails);
    }

    /**
     * Builds the call confirmation on the UI thread. YES dials the row's description, so a value
     * of 5551234 becomes "tel:5551234", while NO just closes the dialog.
     */
    private void showAlertDialog(final PatientDetails patientDetails) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AlertsDetailsActivity.this);
                alertDialog.setMessage(getString(R.string.msg_voice_call));
                alertDialog.setIcon(R.drawable.ic_share);
                // Back and outside taps do not dismiss it, so the user has to choose YES or NO.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which on Android needs the CALL_PHONE permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + patientDetails.item_description));
                        startActivity(callIntent);
                        // Closes the details screen after the call starts, so returning from the
                        // call does not land back here.
                        finish();
                    }
                });
                // The empty handler still dismisses the dialog, because the dialog button closes
                // it by default.
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                // An explicit intent that opens the settings screen on top of this one.
                Intent i = new Intent();
                i.setClass(this, SettingsActivity.class);
                startActivity(i);
                returnValue = true;
                break;

            case R.id.action_signout:
                // Passes the application context, the stored session id (an empty string if none
                // is saved) and the "sign_out" action. The created object is not kept, so any
                // effect comes from constructing it.
                new SignOutActivity(AlertsDetailsActivity.this.getApplicationContext(), RelianceACOApp.mPref.getString("sessionId", ""), "sign_out");
                returnValue = true;
                break;

            default:
                // Any other item, such as the home button, goes to the default handling.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
