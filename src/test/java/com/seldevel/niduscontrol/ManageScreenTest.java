/*
 * Robolectric tests of the admin side of ValuesActivity against a DeviceServer that accepts only
 * admin/admin. An edit goes through tap on a row, an edit dialog typed in by confirm, and a post
 * whose progress dialog posted waits out. Each result is checked twice: in the rows the adapters
 * show and in device.document(), the XML the server holds. The tests cover the bounds SVendor 0 to
 * 32768, a DeviceName of up to 16 characters and analog values 0 to 1023, and use stall to show
 * that a slow controller does not hold the UI thread. Widget choices are checked in the default
 * SharedPreferences. The device field holds the current server, and stopDevice stops it after each
 * test.
 */
package com.seldevel.niduscontrol;

import static com.seldevel.niduscontrol.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.seldevel.niduscontrol.activities.MainActivity;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.fragment_manage.AnalogsFragAdmin;
import com.seldevel.niduscontrol.fragment_manage.DeviceFragAdmin;
import com.seldevel.niduscontrol.fragment_manage.OutputsFragAdmin;
import com.seldevel.niduscontrol.fragment_manage.WidgetsFragAdmin;

import device.DeviceServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageScreenTest {
    /**
     * Set by manage or startDevice; a test that restarts the server overwrites it, so stopDevice
     * stops the one started last.
     */
    private DeviceServer device;

    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    /**
     * With values null the demo document is served, otherwise the given XML. The screen always
     * opens with user admin, and since the server only accepts admin/admin, pass "wrong" makes
     * every post fail.
     */
    private ValuesActivity manage(String values, String pass) {
        device = values == null ? startDevice() : startDevice(values);
        return openValues("127.0.0.1:" + device.port(), true, "admin", pass);
    }

    /** A finger put down and lifted on the row. */
    private static void tap(View row) {
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, so this is a
        // press at (1,1) lifted 10 ms later, a short tap.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Types into the edit dialog that the tap opened and confirms it. */
    private static void confirm(String value) {
        // The dialog view is expected to hold the EditText as its first child; any other layout
        // makes the cast fail.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work queued by the positive button run, such as showing a
        // progress dialog or an error.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the value and waits for the post's result. */
    private static void enter(String value) {
        confirm(value);
        posted();
    }

    private static View deviceRow(ValuesActivity values, int position) {
        ListView list = page(values, DeviceFragAdmin.class).getView().findViewById(R.id.listView);
        // getView builds a fresh row for the position, with no recycled view, straight from the
        // adapter, so taps reach whatever the adapter attached to that row.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> deviceRows(ValuesActivity values) {
        return rows(page(values, DeviceFragAdmin.class).getView(), R.id.listView);
    }

    /** The "Val : " line of one group of an admin list, as the adapter shows it. */
    private static View valueRow(View page, int group, int child) {
        ExpandableListView list = page.findViewById(R.id.expandableListView);
        // The arguments are isLastChild false and no convertView; the row's textViewChild is the
        // view that takes the tap.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.textViewChild);
    }

    @Test
    public void manageOpensTheFourAdminTabs() {
        device = startDevice();
        android.content.Intent intent = new android.content.Intent().putExtra("ip", "127.0.0.1:" + device.port())
                .putExtra("id", "admin").putExtra("pass", "admin");
        MainActivity main = checked(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        main.findViewById(R.id.button_main_2).performClick();
        ValuesActivity values = follow(main, ValuesActivity.class);
        // The tabs are counted only once the Device page shows the parsed device, so the action
        // bar is fully built.
        waitFor("the admin device tab", () -> page(values, DeviceFragAdmin.class) != null && deviceRows(values).contains("DeviceName : Demo Hall"));
        assertEquals(4, values.getActionBar().getTabCount());
        assertEquals(Arrays.asList("Device", "Outputs", "Analogs", "Widgets"), Arrays.asList(
                values.getActionBar().getTabAt(0).getText().toString(), values.getActionBar().getTabAt(1).getText().toString(),
                values.getActionBar().getTabAt(2).getText().toString(), values.getActionBar().getTabAt(3).getText().toString()));
    }

    @Test
    public void deviceNameAndSVendorArePostedWithinTheirBounds() {
        ValuesActivity values = manage(null, "admin");

        // Row 5 is the SVendor row and row 6 the DeviceName row, as the assertions that follow
        // show.
        tap(deviceRow(values, 5));
        // 32768 is the upper bound and is accepted; it shows in the row and reaches the server.
        enter("32768");
        assertTrue(deviceRows(values).contains("SVendor : 32768"));
        assertTrue(device.document().contains("<SVendor>32768</SVendor>"));

        tap(deviceRow(values, 5));
        enter("32769");
        // The message is the error string followed by the allowed range, "(0, 32768) !"; 32769 is
        // just above it.
        assertEquals(string(R.string.dialog_error_msg_1) + " (0, 32768) !", dialogMessage());
        tap(deviceRow(values, 5));
        enter("-1");
        assertEquals(string(R.string.dialog_error_msg_1) + " (0, 32768) !", dialogMessage());
        tap(deviceRow(values, 5));
        enter("0");
        // 0, the lower bound, is accepted, while -1 was refused just before.
        assertTrue(device.document().contains("<SVendor>0</SVendor>"));

        tap(deviceRow(values, 6));
        // "Sixteen chars ok" counts 7 + 1 + 5 + 1 + 2 = 16 characters, exactly the limit;
        // "Seventeen chars !" is one more.
        enter("Sixteen chars ok");
        assertTrue(deviceRows(values).contains("DeviceName : Sixteen chars ok"));
        assertTrue(device.document().contains("<DeviceName>Sixteen chars ok</DeviceName>"));

        tap(deviceRow(values, 6));
        enter("Seventeen chars !");
        assertEquals(string(R.string.dialog_error_msg_3) + " (16) !", dialogMessage());
        // The refused name never reaches the server, which keeps the last accepted one.
        assertTrue(device.document().contains("<DeviceName>Sixteen chars ok</DeviceName>"));
    }

    @Test
    public void aRefusedPostShowsTheErrorAndPutsTheOldValueBack() {
        ValuesActivity values = manage(null, "wrong");
        tap(deviceRow(values, 5));
        enter("77");
        assertEquals(string(R.string.dialog_error_post_msg), dialogMessage());
        // After the refused post, both the row and the server still hold 1200, the value from
        // before the edit.
        assertTrue(deviceRows(values).contains("SVendor : 1200"));
        assertTrue(device.document().contains("<SVendor>1200</SVendor>"));

        device.stop();
        // A fresh server with the right password, so that this time the failure comes from the
        // value itself and not from the login.
        values = manage(null, "admin");
        // the stand-in cannot read this name as XML and answers 1
        tap(deviceRow(values, 6));
        enter("A & B");
        assertEquals(string(R.string.dialog_error_post_msg), dialogMessage());
        assertTrue(deviceRows(values).contains("DeviceName : Demo Hall"));

        tab(values, 1, OutputsFragAdmin.class);
        // The server is stopped after the Outputs page is open, so the toggle's post cannot reach
        // it.
        device.stop();
        tap(valueRow(page(values, OutputsFragAdmin.class).getView(), 1, 2));
        posted();
        assertEquals(string(R.string.dialog_error_post_msg), dialogMessage());
        // The model value goes back to 0 along with the shown line, so the failed toggle leaves no
        // ON anywhere.
        assertEquals(0, values.getValues().getOutputs().get(1).getVal());
        // childItem holds one list per group, and index 2 of that list is the "Val : " line.
        assertEquals("Val : OFF", ((List<?>) page(values, OutputsFragAdmin.class).childItem.get(1)).get(2));
    }

    @Test
    public void tappingAnOutputTogglesAndPostsIt() {
        ValuesActivity values = manage(null, "admin");
        OutputsFragAdmin outputs = tab(values, 1, OutputsFragAdmin.class);
        // Group 1 is Heater; it starts OFF, and one tap toggles it to ON and posts Val 1.
        assertEquals("Val : OFF", ((List<?>) outputs.childItem.get(1)).get(2));
        tap(valueRow(outputs.getView(), 1, 2));
        posted();
        assertEquals("Val : ON", ((List<?>) page(values, OutputsFragAdmin.class).childItem.get(1)).get(2));
        assertTrue(device.document().contains("<Name>Heater</Name><Invert>0</Invert><Val>1</Val>"));

        // Group 0 is Fan; the same kind of tap posts Val 0 for it.
        tap(valueRow(page(values, OutputsFragAdmin.class).getView(), 0, 2));
        posted();
        assertTrue(device.document().contains("<Name>Fan</Name><Invert>0</Invert><Val>0</Val>"));
    }

    @Test
    public void postsToASlowControllerLeaveTheScreenFree() throws Exception {
        ValuesActivity values = manage(null, "admin");
        // The tap only opens the dialog, so it comes before stall; only the confirm that posts is
        // timed.
        tap(deviceRow(values, 5));
        // stall holds the server's monitor, so the post waits for a reply while quick measures how
        // long the UI thread was busy.
        try (AutoCloseable slow = stall(device)) {
            quick("posting SVendor", () -> confirm("77"));
            // The progress dialog is still showing after confirm returned, so the post runs in the
            // background.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        }
        // Closing the hold released the server, so the post can now complete and its result can be
        // checked.
        posted();
        assertTrue(deviceRows(values).contains("SVendor : 77"));

        tap(deviceRow(values, 6));
        try (AutoCloseable slow = stall(device)) {
            quick("posting the name", () -> confirm("Slow"));
        }
        posted();
        assertTrue(deviceRows(values).contains("DeviceName : Slow"));

        // The row is built before the stall, so only the toggle's post is timed.
        View output = valueRow(tab(values, 1, OutputsFragAdmin.class).getView(), 1, 2);
        try (AutoCloseable slow = stall(device)) {
            quick("posting the output", () -> tap(output));
        }
        posted();
        assertTrue(device.document().contains("<Name>Heater</Name><Invert>0</Invert><Val>1</Val>"));

        tap(valueRow(tab(values, 2, AnalogsFragAdmin.class).getView(), 1, 1));
        try (AutoCloseable slow = stall(device)) {
            quick("posting the analog", () -> confirm("7"));
        }
        posted();
        // The group title is the name, two spaces and the value in brackets.
        assertEquals("Dimmer  (7)", page(values, AnalogsFragAdmin.class).groupItem.get(1));
    }

    @Test
    public void analogValuesArePostedWithinZeroTo1023() {
        ValuesActivity values = manage(null, "admin");
        AnalogsFragAdmin analogs = tab(values, 2, AnalogsFragAdmin.class);
        tap(valueRow(analogs.getView(), 1, 1));
        enter("1023");
        // Group 1 is Dimmer; 1023 is the upper bound and is accepted.
        assertEquals("Dimmer  (1023)", page(values, AnalogsFragAdmin.class).groupItem.get(1));
        assertTrue(device.document().contains("<Name>Dimmer</Name><Val>1023</Val>"));

        tap(valueRow(page(values, AnalogsFragAdmin.class).getView(), 1, 1));
        enter("1024");
        assertEquals(string(R.string.dialog_error_msg_1) + " (0, 1023) !", dialogMessage());
        // Group 0 is Valve, at 512; the refused -1 leaves it, and Dimmer, unchanged on the server.
        tap(valueRow(page(values, AnalogsFragAdmin.class).getView(), 0, 1));
        enter("-1");
        assertEquals(string(R.string.dialog_error_msg_1) + " (0, 1023) !", dialogMessage());
        assertTrue(device.document().contains("<Name>Dimmer</Name><Val>1023</Val>"));
        assertTrue(device.document().contains("<Name>Valve</Name><Val>512</Val>"));
    }

    @Test
    public void widgetChoiceIsKeptWithItsSensorsOrUnit() {
        ValuesActivity values = manage(null, "admin");
        ListView list = tab(values, 3, WidgetsFragAdmin.class).getView().findViewById(R.id.listWidgets);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With no choice stored yet, position 0 is checked.
        assertEquals(0, list.getCheckedItemPosition());

        // performItemClick takes the view, the position and the id. Position 1 opens no dialog and
        // is stored as indexWidget right away.
        list.performItemClick(null, 1, 1);
        assertEquals(1, prefs.getInt("indexWidget", -1));

        // Position 3 opens a multi-choice list with four sensors; the ticked positions are saved
        // only once the positive button is pressed.
        list.performItemClick(null, 3, 3);
        AlertDialog sensors = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, sensors.getListView().getCount());
        assertEquals("Temp hall (C)", sensors.getListView().getItemAtPosition(0));
        sensors.getListView().performItemClick(null, 0, 0);
        sensors.getListView().performItemClick(null, 2, 2);
        sensors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("indexWidget", -1));
        // The sensors are kept as a set of their positions written as strings, here "0" and "2".
        assertEquals(new HashSet<>(Arrays.asList("0", "2")), prefs.getStringSet("selectedSensorsId", null));

        // Position 2 offers the units as a single-choice list, and the chosen unit is saved as a
        // string.
        list.performItemClick(null, 2, 2);
        AlertDialog units = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("C", "%", "bar"), Arrays.asList(units.getListView().getItemAtPosition(0),
                units.getListView().getItemAtPosition(1), units.getListView().getItemAtPosition(2)));
        units.getListView().performItemClick(null, 1, 1);
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("indexWidget", -1));
        assertEquals("%", prefs.getString("selectedUnits", null));
    }

    @Test
    public void weatherCannotBeChosenWithoutAnAN21Station() {
        // The RULES document used here produces no weather station, so the weather entry at
        // position 1 is labelled not available.
        ValuesActivity values = manage(ValuesScreenTest.RULES, "admin");
        ListView list = tab(values, 3, WidgetsFragAdmin.class).getView().findViewById(R.id.listWidgets);
        assertEquals(string(R.string.widget_weather) + " " + string(R.string.widget_not_available), list.getItemAtPosition(1));
        list.performItemClick(null, 4, 4);
        // Picking the unavailable entry after position 4 leaves both the checked row and the
        // stored index at 4.
        list.performItemClick(null, 1, 1);
        assertEquals(4, list.getCheckedItemPosition());
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("indexWidget", -1));
    }
}
