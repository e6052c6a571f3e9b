/*
 * Drives the admitted-alerts list as a signed-in user. The tests cover paging as the list scrolls,
 * marking an alert read and calling a number from its details, colouring rows by alert age, and
 * feedback that shows again after a refresh. Each test starts from ten loaded rows. Helpers wait
 * for background loads and lay out rows so their views can be read by position.
 */
package com.britevan.relianceacoalerts;

import static com.britevan.relianceacoalerts.Screens.follow;
import static com.britevan.relianceacoalerts.Screens.logIn;
import static com.britevan.relianceacoalerts.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britevan.relianceacoalerts.Activities.AlertsDetailsActivity;
import com.britevan.relianceacoalerts.Activities.AlertsListActivity;
import com.britevan.relianceacoalerts.Models.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private ActivityController<AlertsListActivity> controller;
    private ListView list;

    @Before
    public void openAdmittedAlerts() {
        logIn("carol", "carol-pass");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The alert_type extra holds the admitted string resource; the scroll test expects the
        // title Admitted Alerts for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertsListActivity.class)
                .putExtra("alert_type", RuntimeEnvironment.getApplication().getString(R.string.text_admitted));
        controller = Robolectric.buildActivity(AlertsListActivity.class, intent).setup();
        list = (ListView) controller.get().findViewById(R.id.listView);
        // The first page holds ten rows, and every test starts only once it has loaded.
        waitForRows(10);
    }

    private void waitForRows(int rows) {
        // Loading counts as done only when there is no footer view and the count is exact, so a
        // page still loading is not mistaken for a finished one.
        waitFor(rows + " rows", () -> list.getFooterViewsCount() == 0 && list.getCount() == rows);
    }

    private View row(int position) {
        // The list has no child views until populateItems lays them out. Children are indexed from
        // the first visible row, so position 9 with row 5 first visible is child 4.
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        assertEquals("James Smith", ((TextView) row(0).findViewById(R.id.textName)).getText().toString());
        assertEquals("Admitted Alerts", controller.get().getActionBar().getTitle().toString());
        // Selecting row 9, the last of the first page, makes the list load the next page, bringing
        // the total to 12.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        waitForRows(12);
        // Reaching row 11 asks for another page; none comes, so the app toasts that the last
        // record is reached and the count stays 12.
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the end of the list", () -> controller.get().getString(R.string.msg_last_record_reached)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getCount());
    }

    @Test
    public void anOpenedAlertIsMarkedReadAndItsPhoneCanBeCalled() {
        // An unread alert hides its read mark.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.image_read_status).getVisibility());
        list.performItemClick(row(0), 0, 0);
        AlertsDetailsActivity details = follow(AlertsDetailsActivity.class);
        // Pausing and resuming the list, as when returning from the details, must refresh row 0 so
        // it shows the read mark.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.image_read_status).getVisibility());

        ListView detailList = (ListView) details.findViewById(R.id.listViewDetail);
        shadowOf(detailList).populateItems();
        View phoneRow = null;
        // The phone row is the first laid-out row whose call icon is visible.
        for (int i = 0; i < detailList.getChildCount(); i++) {
            if (detailList.getChildAt(i).findViewById(R.id.image_call).getVisibility() == View.VISIBLE) {
                phoneRow = detailList.getChildAt(i);
                break;
            }
        }
        assertNotNull(phoneRow);
        phoneRow.findViewById(R.id.image_call).performClick();
        // The call has to be confirmed in a dialog; the positive button is what starts the
        // ACTION_CALL intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0210", call.getData().toString());

        // the phone row's view, recycled for a row that holds no number, shows no call icon
        View registrationRow = detailList.getAdapter().getView(0, phoneRow, detailList);
        assertEquals(View.INVISIBLE, registrationRow.findViewById(R.id.image_call).getVisibility());
    }

    @Test
    public void rowsAreColouredByTheAgeOfTheirAlert() {
        Patient first = (Patient) list.getItemAtPosition(0);
        SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy");
        Calendar date = Calendar.getInstance();
        // Dates use the MM-dd-yyyy form. Changing the first patient's date in place and building a
        // fresh view shows that the colour follows the date.
        first.date_time = day.format(date.getTime());
        assertEquals(color(R.color.new_alert_color), background(0));
        // the same day of the month before is an old alert
        date.add(Calendar.MONTH, -1);
        first.date_time = day.format(date.getTime());
        assertEquals(color(R.color.old_alert_color), background(0));
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private int background(int position) {
        // A null convertView makes the adapter build a new row, so the background reflects the
        // current data.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    @Test
    public void feedbackIsSubmittedAndShownNextTime() {
        // nanoTime makes the memo unique, so finding it after the refresh shows this run's
        // submission was saved, not an earlier one.
        String memo = "Called the family " + System.nanoTime();
        row(1).findViewById(R.id.bttn_feedback).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Mary Johnson", ((TextView) popup.getContentView().findViewById(R.id.text_patient_name)).getText().toString());
        ((EditText) popup.getContentView().findViewById(R.id.edit_memo)).setText(memo);
        popup.getContentView().findViewById(R.id.bttn_submit).performClick();
        waitFor("the feedback answer", () -> controller.get().getString(R.string.msg_feedback_submitted_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        popup.dismiss();

        // Refresh reloads the first page; the popup for row 1 must then hold the saved memo.
        shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
        waitForRows(10);
        row(1).findViewById(R.id.bttn_feedback).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(memo, ((EditText) popup.getContentView().findViewById(R.id.edit_memo)).getText().toString());
    }
}
