/*
 * Shows a scrolling list of patient alerts of one type and fetches them from the server one page
 * at a time. The alert type comes from the launching intent. fillList starts the first page at
 * offset 0, and the scroll listener starts each later page, with the current row count as the
 * offset, once the last row is fully on screen. Two shared flags gate these loads: GetData sets
 * and clears loading around each request and adds a footer view while it runs, and hasData says
 * whether another page may exist. The local database decides each row's read marker. Tapping a row
 * opens the details screen, and a row's feedback icon opens a popup that sends a memo through
 * SubmitFeedback.
 */
package com.britevan.relianceacoalerts.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.britevan.relianceacoalerts.Classes.HttpConnection;
import com.britevan.relianceacoalerts.Classes.RelianceACOApp;
import com.britevan.relianceacoalerts.Models.Patient;
import com.britevan.relianceacoalerts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the activity, not the adapter, because GetData, ListAdapter and the
 * listeners all read and write the same fields.
 */
public class AlertsListActivity extends AppCompatActivity {
    private ListView listView;
    private ListAdapter listAdapter;
    private ImageView imageReadStatus;
    protected View footerView;
    /**
     * alert_type defaults to an empty string, so without the intent extra the title reads "
     * Alerts". GetData then matches none of the three known types and loads nothing.
     */
    private String alert_type = "", latestMessage;
    /**
     * loading is true from GetData.onPreExecute until onPostExecute or onCancelled. hasData is
     * false while a page is loading and after the server returns a status other than "100". load()
     * needs hasData true and loading false before it starts another page.
     */
    protected boolean loading = false, hasData = false;
    public Context context;
    private int patientPosition;

    @Override
    public void onUserInteraction() {
        // Android calls onUserInteraction for every key, touch or trackball event, so
        // RelianceACOApp.startSession runs again on each interaction as well as in onCreate.
        super.onUserInteraction();
        RelianceACOApp.startSession(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RelianceACOApp.startSession(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_list);
        // get data within Intent
        alert_type = getIntent().hasExtra("alert_type") ? getIntent().getStringExtra("alert_type") : "";

        // The title joins alert_type with " Alerts", and the same alert_type value later picks the
        // server endpoint in GetData.doInBackground.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(alert_type + " Alerts");
        listView = (ListView) findViewById(R.id.listView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer has to exist before fillList runs, because GetData.onPreExecute adds it to
        // the list as soon as the first load starts.
        footerView = inflater.inflate(R.layout.view_footer, null, false);
        fillList();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // load() fires only when the last row is fully visible and no request is running,
                // so one scroll gesture cannot queue several overlapping pages.
                if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
                    if (HttpConnection.isNetworkOnline(getApplicationContext())) {
                        // get list once user reached the end
                        GetData getData = new GetData(view.getContext());
                        // totalItemCount is used as the server offset. The footer is only attached
                        // while loading is true, so at this point the count is just the loaded
                        // rows. For example, with 20 rows on screen the next request passes "20".
                        getData.execute(alert_type, String.valueOf(totalItemCount));
                    } else {
                        // show message
                        Toast.makeText(AlertsListActivity.this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long idx) {
                // The footer was added as not selectable, so a click position always indexes a
                // real row in the adapter's list.
                final Patient patient = listAdapter.listDataContainers.get(position);
                Intent intent = new Intent();
                intent.setClass(AlertsListActivity.this, AlertsDetailsActivity.class);
                intent.putExtra("id", patient.patient_id);
                intent.putExtra("patient_name", patient.patient_name);
                intent.putExtra("fin", patient.fin);
                intent.putExtra("er_time_stamp", patient.er_time_stamp);
                intent.putExtra("mrn", patient.mrn);
                intent.putExtra("gender", patient.gender);
                intent.putExtra("dob", patient.dob);
                intent.putExtra("phone", patient.phone);
                intent.putExtra("primary_care_physician_pcp", patient.primary_care_physician_pcp);
                intent.putExtra("pcp_phone", patient.pcp_phone);
                intent.putExtra("location", patient.location);
                intent.putExtra("facility", patient.facility);
                intent.putExtra("referring_doctor", patient.referring_doctor);
                intent.putExtra("admitting_doctor", patient.admitting_doctor);
                intent.putExtra("attending", patient.attending);
                intent.putExtra("reason_for_visit_rfv", patient.reason_for_visit_rfv);
                intent.putExtra("admit_date", patient.admit_date);
                intent.putExtra("discharge_date", patient.discharge_date);
                intent.putExtra("hie_time", patient.hie_time);
                intent.putExtra("alert_type", alert_type);

                // if no record exists for this patient yet, save it as read
                int patient_count = RelianceACOApp.db.getPatientCount(patient.patient_id);
                // The database holds only patients that have been opened. A first open stores the
                // row as read and also changes this Patient object in place, so onResume's refresh
                // shows its read marker.
                if (patient_count == 0) {
                    patient.read_status = "read";
                    patient.created_at = RelianceACOApp.getCurrentDate();
                    RelianceACOApp.db.insertPatient(patient);
                }
                // Setting hasData here re-enables paging after the server has said there are no
                // more rows. Scrolling to the end after returning from the details screen will ask
                // for another page.
                hasData = true;
                startActivity(intent);
            }
        });
    }

    public void showPopup(View anchorView, final Patient patient) {

        View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_feedback, null);
        // A focusable popup with a background drawable closes when the user touches outside it.
        // Without the drawable, outside touches would not dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e2e2e6")));

        // Show at the anchor's vertical position, horizontally centered
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // location[1] is the anchor's top edge in screen pixels. Using it as the y offset with TOP
        // gravity lines the popup's top up with the tapped row's icon.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1]);

        final EditText editMemo = (EditText) popupView.findViewById(R.id.edit_memo);
        // The memo box starts with the server's earlier message for this patient. GetData has
        // already turned a literal "null" into an empty string.
        editMemo.setText(patient.msg);

        final TextView textPatientName = (TextView) popupView.findViewById(R.id.text_patient_name);
        textPatientName.setText(patient.patient_name);

        Button btnSubmit = (Button) popupView.findViewById(R.id.bttn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String memoData = editMemo.getText().toString();
                SubmitFeedback submitData = new SubmitFeedback(v.getContext());
                // The argument order must match SubmitFeedback.doInBackground: session id, memo
                // text, patient name, fin. The popup stays open after submitting.
                submitData.execute(RelianceACOApp.mPref.getString("sessionId", ""), memoData, patient.patient_name, patient.fin);
            }
        });
        Button btnCancel = (Button) popupView.findViewById(R.id.bttn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button btnClear = (Button) popupView.findViewById(R.id.bttn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMemo.setText("");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a repaint is needed here, because read changes are made directly on the Patient
        // objects the adapter already holds.
        if (hasData && listAdapter.listDataContainers.size() > 0)
            listAdapter.notifyDataSetChanged();
    }

    public void fillList() {
        // The loading guard stops a refresh from starting a second GetData while a page is still
        // loading.
        if (!loading) {
            // check if network is online
            if (HttpConnection.isNetworkOnline(this)) {
                // set information message (optional)
                Toast.makeText(AlertsListActivity.this, getString(R.string.msg_loading_patient_data), Toast.LENGTH_SHORT).show();
                // set adapter
                listAdapter = new ListAdapter(new ArrayList<Patient>());
                // A refresh builds a new adapter with an empty list, so the earlier rows are
                // dropped and paging starts again from offset 0.
                listView.setAdapter(listAdapter);
                listAdapter.listDataContainers.clear();
                // GetData.onPreExecute sets hasData back to false straight away. The flag turns
                // true again only if the first page returns rows.
                hasData = true;
                // fill data
                GetData getData = new GetData(this);
                getData.execute(alert_type, "0");
            } else {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Two checks must both pass. First, the last visible position equals the total count.
        // Second, the last child's bottom edge is within the list's height, so a row that is only
        // partly shown does not count. With no visible children, getChildAt(-1) returns null and
        // the check fails.
        boolean inEndOfList = firstVisibleItem + visibleItemCount == totalItemCount
                && listView.getChildAt(visibleItemCount - 1) != null
                && listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight();
        // An empty list never pages by scrolling. Only fillList or a row click can set hasData
        // again.
        return (hasData && inEndOfList && !loading);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_signout) {
            // The sign-out object gets the application context, the stored session id (or an empty
            // string) and the action "sign_out". This branch does not finish the activity itself.
            new SignOutActivity(getApplicationContext(), RelianceACOApp.mPref.getString("sessionId", ""), "sign_out");
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_refresh) {
            fillList();
        } else
            return super.onOptionsItemSelected(item);

        // Returning true marks sign-out, settings and refresh as handled. Any other item goes to
        // the superclass.
        return true;
    }

    // @desc: Inner Class for Listview adapter to fill the listview display
    public class ListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial empty list with the list it is given. fillList
         * passes a new empty list, and GetData later fills it with addAll.
         */
        public ArrayList<Patient> listDataContainers = new ArrayList<>();

        ListAdapter(ArrayList<Patient> listDataContainers) {
            this.listDataContainers = listDataContainers;
        }

        @Override
        public int getCount() {
            return listDataContainers.size();
        }

        @Override
        public Patient getItem(int position) {
            return listDataContainers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions. They change whenever the list is rebuilt, so they cannot
            // identify a patient.
            return position;
        }


        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            final Patient patient = listDataContainers.get(pos);
            // Recycled rows keep their old text, marker visibility, background and click listener.
            // Every field below is therefore set again on each call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflate a layout when view is null
                convertView = inflater.inflate(R.layout.alert_list_item, parent, false);
            }

            TextView pa_name = (TextView) convertView.findViewById(R.id.textName);
            TextView pa_fin = (TextView) convertView.findViewById(R.id.textMrn);
            TextView pa_date = (TextView) convertView.findViewById(R.id.textAdmitDate);
            imageReadStatus = (ImageView) convertView.findViewById(R.id.image_read_status);
            ImageView bttnFeedback = (ImageView) convertView.findViewById(R.id.bttn_feedback);
            // A new listener is attached on every bind so that a recycled row's feedback icon
            // opens the popup for the patient now shown, not the one it showed before.
            bttnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup(view, patient);
                }
            });
            // Populate fields with extracted values
            pa_name.setText(patient.patient_name);
            pa_fin.setText(patient.fin);
            pa_date.setText(patient.date_time);


            // set imageview, show/hide based on read status of message
            if (patient.read_status.contentEquals("unread")) {
                // Unread rows hide the marker and read rows show it. Any other read_status leaves
                // the marker as the recycled view had it.
                imageReadStatus.setVisibility(View.INVISIBLE);
            } else if (patient.read_status.contentEquals("read")) {
                imageReadStatus.setVisibility(View.VISIBLE);
            }

            // set background color according to the day difference between today and the alert date
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
            // Today is formatted and then parsed with the same pattern, which cuts it to midnight
            // so it can be compared with the alert's day.
            String toDay = dateFormat.format(Calendar.getInstance().getTime());
            String createdDay = patient.date_time;
            Date dtCurrentDate = new Date();
            Date dtCreatedDate = new Date();
            try {
                dtCurrentDate = dateFormat.parse(toDay);
                // parse reads from the start of date_time and ignores any text after the date, so
                // a value with a trailing time still parses as long as it begins with the pattern.
                dtCreatedDate = dateFormat.parse(createdDay);
                // Whole days between the two midnights, rounded so a daylight-saving hour does
                // not change the count.
                switch ((int) Math.round((dtCurrentDate.getTime() - dtCreatedDate.getTime()) / 86400000.0)) {
                    // The rounding shown in the comment above handles a short day. For example,
                    // 169200000 ms divided by 86400000 is 1.958, which rounds to 2 and lands here.
                    // Day differences 0, 2 and 4 get the new-alert colour.
                    case 0:
                    case 2:
                    case 4:
                        convertView.setBackgroundColor(getResources().getColor(R.color.new_alert_color));
                        break;
                    case 1:
                    case 3:
                        convertView.setBackgroundColor(getResources().getColor(R.color.old_alert_color));
                        break;
                    // A difference of 1 or 3 days, anything above 4, or a negative difference from
                    // a future date all get the old-alert colour.
                    default:
                        convertView.setBackgroundColor(getResources().getColor(R.color.old_alert_color));
                        break;
                }
            } catch (ParseException e) {
                // If either date fails to parse, the row keeps whatever background it already had.
                e.printStackTrace();
            }

            return convertView;
        }
    }

    // @desc: Inner Class for AsyncTask
    public class GetData extends AsyncTask<String, String, String> {

        Context context;
        /**
         * patients holds the server's raw JSON array, and rows holds the Patient objects built
         * from it. Only rows reaches the adapter.
         */
        JSONArray patients;
        /**
         * The page's rows; they join the list on the UI thread, in onPostExecute.
         */
        ArrayList<Patient> rows = new ArrayList<>();

        public GetData(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // hasData is cleared before the request, so load() cannot start another page until
            // this one proves that more data exists.
            hasData = false;
            super.onPreExecute();
            // loading is set after the footer exists and cleared only once the footer has been
            // removed. That is why totalItemCount never counts the footer when load() passes.
            loading = true;
            // show footer view
            listView.addFooterView(footerView, null, false);
        }

        @Override
        protected String doInBackground(String... params) {
            String resultList = "";

            // get the list
            HttpConnection httpConnection = new HttpConnection(AlertsListActivity.this);
            // The type text is matched against three string resources: admitted, discharged and
            // emergency. Each picks its own HttpConnection call, passing the stored session id and
            // the offset from params[1].
            if (params[0].contentEquals(getResources().getString(R.string.text_admitted))) {
                resultList = httpConnection.getAdmissionData(RelianceACOApp.mPref.getString("sessionId", ""), params[1]);
            } else if (params[0].contentEquals(getResources().getString(R.string.text_discharged))) {
                resultList = httpConnection.getDischargeData(RelianceACOApp.mPref.getString("sessionId", ""), params[1]);
            } else if (params[0].contentEquals(getResources().getString(R.string.text_emergency))) {
                resultList = httpConnection.getEmergencyData(RelianceACOApp.mPref.getString("sessionId", ""), params[1]);
            }

            // check for error
            if (resultList != null) {
                Log.d("RACO Alerts ResultList ", resultList);
                try {
                    // A type that matched nothing leaves resultList empty, so this parse throws a
                    // JSONException and the page adds no rows.
                    JSONObject result_json = new JSONObject(resultList);
                    String statusCode = result_json.getString("code");
                    // check status code
                    if (statusCode != null && statusCode.equals("100")) {
                        // Status "100" means rows are present under the "address" key. An empty
                        // array leaves hasData false, so paging stops.
                        patients = result_json.getJSONArray("address");

                        if (patients.length() > 0) {
                            // hasData is set once per non-empty page, before the rows are parsed,
                            // so a parse error later in the loop still leaves paging enabled.
                            hasData = true;
                            for (int i = 0; i < patients.length(); i++) {
                                JSONObject obj = (JSONObject) patients.get(i);
                                Patient patient = new Patient();
                                patient.patient_id = obj.getString("id");
                                // Double quotes are stripped from names, and the result is checked
                                // further down to decide whether the row is kept.
                                patient.patient_name = obj.getString("patient_name").replace("\"", "");
                                patient.fin = obj.getString("fin");
                                patient.hie_time = obj.getString("hie_time");
                                patient.er_time_stamp = obj.getString("er_timestamp");
                                patient.mrn = obj.getString("mrn");
                                patient.gender = obj.getString("gender");
                                // Removing "00:00:00" from the date of birth drops a midnight
                                // time, though any space before it stays.
                                patient.dob = obj.getString("dob").replace("00:00:00", "");
                                patient.phone = obj.getString("patient_phone");
                                patient.primary_care_physician_pcp = obj.getString("pcp");
                                patient.pcp_phone = obj.getString("pcp_phone");
                                patient.location = obj.getString("location");
                                patient.facility = obj.getString("facility");
                                patient.referring_doctor = obj.getString("referring_doctor");
                                patient.admitting_doctor = obj.getString("admitting_doctor");
                                patient.attending = obj.getString("attending");
                                patient.reason_for_visit_rfv = obj.getString("reason_for_visit");
                                patient.admit_date = obj.getString("admit_date");
                                patient.discharge_date = obj.getString("discharge_date");
                                patient.problem = obj.getString("problem");
                                patient.encounter = obj.getString("encounter");
                                patient.medication = obj.getString("medication");
                                patient.allergies = obj.getString("allergies");
                                patient.date_time = obj.getString("date_time");
                                patient.status = obj.getString("status");
                                patient.file_name = obj.getString("file_name");
                                patient.file_created_date = obj.getString("file_created_date");
                                // The literal text "null" becomes an empty memo so that it never
                                // shows in the feedback popup.
                                patient.msg = obj.getString("msg").contentEquals("null") ? "" : obj.getString("msg");

                                // get record is in database or not by patient_id
                                if (RelianceACOApp.db.getPatientCount(patient.patient_id) == 0) {
                                    // A patient with no database record has never been opened, so
                                    // it is shown as unread. Any stored record, which onItemClick
                                    // always writes as read, shows it as read.
                                    patient.read_status = "unread";
                                } else {
                                    patient.read_status = "read";
                                }

                                // Rows with an empty name after quote stripping are skipped, so a
                                // page can add fewer rows than the server sent. The offset for the
                                // next page then counts only the rows kept.
                                if (!patient.patient_name.contentEquals("")) {
                                    rows.add(patient);
                                }
                            }
                        }
                    } else {
                        // show message
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast shown depends on whether any rows are loaded. An empty
                                // list means no data at all, and otherwise the end of the list has
                                // been reached.
                                if (listAdapter.listDataContainers.size() == 0) {
                                    Toast.makeText(AlertsListActivity.this, getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(AlertsListActivity.this, getString(R.string.msg_last_record_reached), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // A status other than "100" turns off further scroll loading until
                        // fillList or a row click sets hasData again.
                        hasData = false;
                    }
                } catch (JSONException e) {
                    // Rows parsed before the bad field are kept in rows, and onPostExecute still
                    // adds them to the list.
                    e.printStackTrace();
                }
            } else {
                // A null response means the request failed. No rows are added, and hasData stays
                // false from onPreExecute.
                Log.d("RACO Alerts ", getString(R.string.error_connection_to_server_failed));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlertsListActivity.this, getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result is returned only to let onPostExecute clean up and add the page's rows.
            return resultList;
        }

        @Override
        protected void onPostExecute(String resultList) {
            super.onPostExecute(resultList);

            // Rows join the adapter's list only here, on the UI thread. Changing the list from
            // doInBackground could race with getView.
            listAdapter.listDataContainers.addAll(rows);
            listAdapter.notifyDataSetChanged();
            // remove footer view
            listView.removeFooterView(footerView);
            // loading is cleared after the footer is removed, which lets the next scroll-end check
            // start another page.
            loading = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // remove footer view
            listView.removeFooterView(footerView);
            // A cancelled load adds none of its rows but undoes the footer and the loading flag,
            // so paging can start again.
            loading = false;
        }
    }

    // @desc: Inner Class for AsyncTask
    public class SubmitFeedback extends AsyncTask<String, String, String> {

        Context context;

        public SubmitFeedback(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty result is returned when the device is offline. A null result means
            // HttpConnection could not reach the server.
            String result = "";

            // check network online or not
            if (HttpConnection.isNetworkOnline(AlertsListActivity.this)) {
                // show message
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlertsListActivity.this, getString(R.string.msg_submitting_your_feedback), Toast.LENGTH_SHORT).show();
                    }
                });

                // params : sessionId, msg, patient_name, fin
                // call feedback web service
                HttpConnection httpConnection = new HttpConnection(AlertsListActivity.this);
                // The parameters arrive in the order showPopup passes them: session id, memo,
                // patient name, fin. Toasts go through runOnUiThread because this method runs off
                // the UI thread.
                result = httpConnection.submitFeedback(params[0], params[1], params[2], params[3]);

                // check result
                if (result != null) {
                    // A non-null response is parsed as JSON, and a reply that is not JSON gets the
                    // same failure toast as a rejected submission.
                    Log.d("RACO Alerts FeedbackAPI", result);
                    try {
                        JSONObject result_json = new JSONObject(result);
                        // Only the status code "100" is reported as success.
                        String statusCode = result_json.getString("code");
                        // check status code
                        if (statusCode != null && statusCode.equals("100")) {
                            // show message
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AlertsListActivity.this, getString(R.string.msg_feedback_submitted_successfully), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // show message
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AlertsListActivity.this, getString(R.string.error_submit_feedback_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlertsListActivity.this, getString(R.string.error_submit_feedback_failed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // show message
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlertsListActivity.this, getString(R.string.error_connection_to_server_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // show message
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlertsListActivity.this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result only reaches onPostExecute, which does nothing beyond the superclass, so
            // every message to the user has already been shown above.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
