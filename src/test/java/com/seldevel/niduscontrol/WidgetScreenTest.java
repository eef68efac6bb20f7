/*
 * Robolectric tests that open the four widget screens and the main screen's widget button against
 * a local device server, and check bars, texts, timers and the weight pages. The widget to open
 * and its options are read from default shared preferences, which each test writes before opening
 * a screen. open restarts the server with the document a test needs, builds the activity and waits
 * for its first reading. Several tests load the app's demo document through demoWith and change
 * one value, so their numbers depend on that file. Private fields such as menu, timerDelay and the
 * timer handler are reached by reflection.
 */
package com.seldevel.niduscontrol;

import static com.seldevel.niduscontrol.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.seldevel.niduscontrol.activities.MainActivity;
import com.seldevel.niduscontrol.fragment_widget.GraphWeightFrag;
import com.seldevel.niduscontrol.fragment_widget.InfoWeightFrag;
import com.seldevel.niduscontrol.fragment_widget.ValuesWeightFrag;
import com.seldevel.niduscontrol.values_data.WeightSystem;
import com.seldevel.niduscontrol.widget.AutoResizeTextView;
import com.seldevel.niduscontrol.widget.WidgetByUnitsActivity;
import com.seldevel.niduscontrol.widget.WidgetCustomActivity;
import com.seldevel.niduscontrol.widget.WidgetMeteoActivity;
import com.seldevel.niduscontrol.widget.WidgetWeightSystemActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import device.DeviceServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetScreenTest {
    /**
     * A document with one sensor and no Scales section, used for the weight widget's no-system
     * path.
     */
    private static final String NO_SYSTEMS = "<?xml version=\"1.0\"?><Root><Device><Version>1</Version></Device><Values><Sensors>"
            + "<Entry><ID>0</ID><Name>Only</Name><State>1</State><Val>100</Val><Min>0</Min><Max>200</Max><Units>V</Units><LastUpdate>t</LastUpdate></Entry>"
            + "</Sensors></Values></Root>";

    private DeviceServer device;
    /**
     * Every write below uses commit, so each value is stored synchronously before the next screen
     * is built.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void stopDevice() {
        // The test may already have stopped and cleared the server.
        if (device != null) device.stop();
    }

    /** The widget as the main screen opens it, once its first reading is shown. */
    private <T extends Activity> T open(Class<T> type, String values) {
        // Only one server runs at a time, so a second open in the same test replaces the first
        // server and leaves earlier widgets without it.
        if (device != null) device.stop();
        // A null document means the server's default one.
        device = values == null ? startDevice() : startDevice(values);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ip", "127.0.0.1:" + device.port());
        // the weather screen is not drawn and its pointer turns as on a device, so that the animation
        // started every second does not keep Robolectric's frame clock running
        ShadowView.setUseRealViewAnimations(true);
        // For the weather widget the lifecycle is run step by step up to resume; setup would also
        // make the activity visible.
        T widget = type == WidgetMeteoActivity.class ? Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get()
                : Robolectric.buildActivity(type, intent).setup().get();
        // Waiting ends as soon as the widget has finished, shows no progress dialog, or shows a
        // reading.
        waitFor("the first reading", () -> widget.isFinishing()
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) || readingShown(widget));
        return widget;
    }

    private static boolean readingShown(Activity widget) {
        // Each widget shows a reading differently: the weather widget replaces its placeholder
        // title, the weight widget has its Info page and a title other than the app name, and the
        // bar widgets have chart children.
        if (widget instanceof WidgetMeteoActivity) return !text(widget, R.id.titleText).equals("Device name");
        if (widget instanceof WidgetWeightSystemActivity) return page((WidgetWeightSystemActivity) widget, InfoWeightFrag.class) != null
                && ((WidgetWeightSystemActivity) widget).getActionBar().getTitle() != null
                && !((WidgetWeightSystemActivity) widget).getActionBar().getTitle().toString().equals(string(R.string.app_name));
        return ((ViewGroup) widget.findViewById(R.id.relativeLayoutCharts)).getChildCount() > 0;
    }

    private static List<String> chartTexts(Activity widget) {
        ViewGroup charts = widget.findViewById(R.id.relativeLayoutCharts);
        List<String> texts = new ArrayList<>();
        // Bars are plain views, so only the TextView children are collected, in layout order.
        for (int i = 0; i < charts.getChildCount(); i++)
            if (charts.getChildAt(i) instanceof TextView) texts.add(((TextView) charts.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void widgetButtonOpensTheChosenWidget() {
        device = startDevice();
        String ip = "127.0.0.1:" + device.port();
        Class<?>[] widgets = {WidgetMeteoActivity.class, WidgetByUnitsActivity.class, WidgetCustomActivity.class, WidgetWeightSystemActivity.class};
        // This main screen is built with callFromWidget set, unlike the launcher start further
        // down.
        Intent fromSettings = new Intent().putExtra("ip", ip).putExtra("callFromWidget", true);
        MainActivity main = checked(Robolectric.buildActivity(MainActivity.class, fromSettings).setup().get());
        for (int i = 0; i < widgets.length; i++) {
            // indexWidget 1 to 4 selects the widgets in array order; 0 means no widget is chosen
            // and brings up a dialog.
            prefs.edit().putInt("indexWidget", i + 1).commit();
            main.findViewById(R.id.button_main_3).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(widgets[i].getName(), started.getComponent().getClassName());
            // The widget gets the same address the main screen was given.
            assertEquals(ip, started.getStringExtra("ip"));
        }
        prefs.edit().putInt("indexWidget", 0).commit();
        main.findViewById(R.id.button_main_3).performClick();
        assertEquals(string(R.string.dialog_no_widget), dialogMessage());

        // started by the launcher while connected, the app jumps to the last widget
        prefs.edit().putInt("indexWidget", 4).commit();
        // With index 4, starting from the launcher opens the weight widget.
        MainActivity launched = launch(ip);
        assertEquals(WidgetWeightSystemActivity.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());

        // Nothing listens on a free port, so the main screen starts no widget, and the button
        // reports that there is no connection.
        MainActivity offline = launch("127.0.0.1:" + freePort());
        assertNull(shadowOf(offline).getNextStartedActivity());
        offline.findViewById(R.id.button_main_3).performClick();
        assertEquals(string(R.string.dialog_no_connexion), dialogMessage());
    }

    @Test
    public void weatherWidgetShowsTheStationsAndCyclesThem() {
        WidgetMeteoActivity meteo = open(WidgetMeteoActivity.class, null);
        assertEquals("Station North", text(meteo, R.id.titleText));
        assertEquals("270 °", text(meteo, R.id.degreeText));
        // The target of the pointer's rotate animation, read from its private mToDegrees field,
        // equals the 270 ° wind direction.
        assertEquals(270f, (float) ReflectionHelpers.getField(meteo.findViewById(R.id.imageViewPointer).getAnimation(), "mToDegrees"), 0f);
        assertEquals("3.5 m/s", text(meteo, R.id.windSpeedText));
        assertEquals("21.5 °C", text(meteo, R.id.tempVal));
        assertEquals("65 %", text(meteo, R.id.humVal));
        assertEquals("101325 Pa", text(meteo, R.id.pressVal));
        assertEquals("12", text(meteo, R.id.rainVal));
        // The min and max labels of the four bars, in order: temperature, humidity, pressure,
        // rain.
        assertEquals(Arrays.asList("-20", "60", "0", "100", "0", "140000", "0", "10000"), bounds(meteo));
        assertEquals(View.VISIBLE, meteo.findViewById(R.id.btnChange).getVisibility());
        // A full bar is the display width divided by 1.5.
        double full = meteo.getWindowManager().getDefaultDisplay().getWidth() / 1.5;
        // (21.5 + 20) / (20 + 60) of the bar
        assertEquals((int) (full * (41.5f / 80)), meteo.findViewById(R.id.tempFg).getLayoutParams().width);

        // The default document has two stations: each press moves to the next, and the second
        // press wraps back to the first.
        meteo.findViewById(R.id.btnChange).performClick();
        assertEquals("Station South", text(meteo, R.id.titleText));
        assertEquals("90 °", text(meteo, R.id.degreeText));
        assertEquals("18.0 °C", text(meteo, R.id.tempVal));
        // South has no rain register: its bar keeps the default bounds and shows a dash
        assertEquals("-", text(meteo, R.id.rainVal));
        // Only the temperature bounds change with the station, to -30..50 for South.
        assertEquals(Arrays.asList("-30", "50", "0", "100", "0", "140000", "0", "10000"), bounds(meteo));
        // 18.0 - (-30) = 48 of the 80-unit range.
        assertEquals((int) (full * (48f / 80)), meteo.findViewById(R.id.tempFg).getLayoutParams().width);

        meteo.findViewById(R.id.btnChange).performClick();
        assertEquals("Station North", text(meteo, R.id.titleText));
    }

    /**
     * Reads the eight bound labels in a fixed order so one list comparison covers all of them.
     */
    private static List<String> bounds(Activity meteo) {
        return Arrays.asList(text(meteo, R.id.tempMin), text(meteo, R.id.tempMax), text(meteo, R.id.humMin), text(meteo, R.id.humMax),
                text(meteo, R.id.pressMin), text(meteo, R.id.pressMax), text(meteo, R.id.rainMin), text(meteo, R.id.rainMax));
    }

    @Test
    public void weatherBarsAreClampedToTheirBounds() {
        WidgetMeteoActivity meteo = open(WidgetMeteoActivity.class, null);
        int full = (int) (meteo.getWindowManager().getDefaultDisplay().getWidth() / 1.5);
        // 90 is above the maximum of 60, so the bar stops at full width and the value text turns
        // white.
        meteo.setTemp(90f);
        assertEquals(full, meteo.findViewById(R.id.tempFg).getLayoutParams().width);
        assertEquals(Color.WHITE, ((TextView) meteo.findViewById(R.id.tempVal)).getCurrentTextColor());
        // -5 is below the minimum of 0, so the bar is empty and the text is black.
        meteo.setHum(-5);
        assertEquals(0, meteo.findViewById(R.id.humFg).getLayoutParams().width);
        assertEquals(Color.BLACK, ((TextView) meteo.findViewById(R.id.humVal)).getCurrentTextColor());
        // 70000 is the midpoint of 0..140000; the delta of 1 allows for rounding of the width.
        meteo.setPress(70000);
        assertEquals(full / 2, meteo.findViewById(R.id.pressFg).getLayoutParams().width, 1);
        // 20000 exceeds the rain maximum of 10000 and is clamped to a full bar as well.
        meteo.setRain(20000);
        assertEquals(full, meteo.findViewById(R.id.rainFg).getLayoutParams().width);
    }

    @Test
    public void weatherWidgetReadsEverySecondAndClosesWhenTheControllerIsGone() {
        WidgetMeteoActivity meteo = open(WidgetMeteoActivity.class, null);
        // Three one-second ticks with the server up must leave the widget open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(meteo.isFinishing());
        device.stop();
        device = null;
        // One more tick after the server stops makes the read fail; waitFor polls until the widget
        // has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the widget to close", meteo::isFinishing);
    }

    @Test
    public void weatherWithoutAnAN21StationResetsTheChoice() {
        // A widget choice is stored first so the reset to 0 can be seen.
        prefs.edit().putInt("indexWidget", 1).commit();
        // RULES, shared from ValuesScreenTest, is a document the weather widget answers with an
        // error dialog.
        WidgetMeteoActivity meteo = open(WidgetMeteoActivity.class, ValuesScreenTest.RULES);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.dialog_error_widget_msg), dialogMessage());
        // The neutral button clears the stored choice and closes the widget.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click's effects are posted to the main looper, so the looper is drained before
        // checking them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("indexWidget", -1));
        assertTrue(meteo.isFinishing());
    }

    @Test
    public void unitsWidgetShowsABarPerSensorOfTheChosenUnit() {
        // Only sensors whose units are C get a bar.
        prefs.edit().putString("selectedUnits", "C").commit();
        WidgetByUnitsActivity units = open(WidgetByUnitsActivity.class, null);
        // Each sensor adds its name, its value with units, its max and its min as separate texts,
        // and the list ends with one empty text.
        assertEquals(Arrays.asList("Temp hall", "21.5 C", "50", "-20", "Temp out", "-3.5 C", "45", "-30", ""), chartTexts(units));

        // No sensor in the default document has lux units, so the widget shows a single message
        // instead.
        prefs.edit().putString("selectedUnits", "lux").commit();
        WidgetByUnitsActivity none = open(WidgetByUnitsActivity.class, null);
        assertEquals(Arrays.asList(string(R.string.widget_conductivity_no_sensors)), chartTexts(none));

        device.stop();
        device = null;
        // Enough main-looper time for the widget's timer to fire after the server stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the widget to close", none::isFinishing);
    }

    @Test
    public void customWidgetShowsTheChosenSensorsWithClampedBars() {
        // Sensors are chosen by their IDs, stored as strings in a set.
        prefs.edit().putStringSet("selectedSensorsId", new HashSet<>(Arrays.asList("2", "3"))).commit();
        WidgetCustomActivity custom = open(WidgetCustomActivity.class, null);
        // Humidity reads 65.0 in 0..100 and Tank reads 12.0 in 0..10.
        assertEquals(Arrays.asList("Humidity", "65.0 %", "100", "0", "Tank", "12.0 bar", "10", "0", ""), chartTexts(custom));
        ViewGroup charts = custom.findViewById(R.id.relativeLayoutCharts);
        // Here a full bar uses the smaller of the display's width and height, unlike the weather
        // widget.
        int full = (int) (Math.min(custom.getWindowManager().getDefaultDisplay().getWidth(), custom.getWindowManager().getDefaultDisplay().getHeight()) / 1.5);
        // Tank reads above its max: a full bar and a dark red name
        assertEquals(full, charts.getChildAt(8).getLayoutParams().width);
        assertEquals(Color.rgb(153, 0, 0), ((TextView) charts.getChildAt(6)).getCurrentTextColor());
        // 65 of 100 gives 0.65 of a full bar, truncated to int.
        assertEquals((int) (full * 0.65f), charts.getChildAt(2).getLayoutParams().width);

        // An empty selection shows only the no-sensors message.
        prefs.edit().putStringSet("selectedSensorsId", new HashSet<>()).commit();
        WidgetCustomActivity none = open(WidgetCustomActivity.class, null);
        assertEquals(Arrays.asList(string(R.string.widget_custom_no_sensors)), chartTexts(none));
    }

    @Test
    public void weightWidgetShowsInfoGraphAndDaysAndCyclesSystems() {
        WidgetWeightSystemActivity weight = open(WidgetWeightSystemActivity.class, null);
        // The title is the name of the first weight system in the default document.
        assertEquals("Broilers A", weight.getActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Info", "Graph", "Days"), Arrays.asList(weight.getActionBar().getTabAt(0).getText().toString(),
                weight.getActionBar().getTabAt(1).getText().toString(), weight.getActionBar().getTabAt(2).getText().toString()));
        List<String> info = rows(page(weight, InfoWeightFrag.class).getView(), R.id.listView);
        // Row 1 holds the current day and the count of valid reads.
        assertEquals("6 (46 " + string(R.string.weight_info_valid_read) + ")", info.get(1));
        assertEquals("182.0 g", info.get(7));
        assertEquals("172.0 g (07.12.2026 06:10:00)", info.get(9));

        // The graph holds four series whose x values run up to day 6, the current day.
        GraphView graph = tab(weight, 1, GraphWeightFrag.class).getView().findViewById(R.id.graph);
        assertEquals(4, graph.getSeries().size());
        assertEquals(6, graph.getSeries().get(0).getHighestValueX(), 0.0);

        ValuesWeightFrag days = tab(weight, 2, ValuesWeightFrag.class);
        // The refresh item is shown once the Days tab is selected.
        assertTrue(menuItem(weight, R.id.action_refresh).isVisible());
        // Seven groups for days 0 to 6, each labelled with its day number.
        assertEquals(7, days.groupItem.size());
        assertEquals(string(R.string.weight_values_day) + " 6", days.groupItem.get(6));
        ExpandableListView list = days.getView().findViewById(R.id.expandableListView);
        // The last day has five child rows; the fifth is a graph of five series over days 2 to 6,
        // a five-day window ending on that day.
        assertEquals(5, list.getExpandableListAdapter().getChildrenCount(6));
        GraphView window = list.getExpandableListAdapter().getChildView(6, 4, true, null, list).findViewById(R.id.graph);
        assertEquals(5, window.getSeries().size());
        assertEquals(2, window.getSeries().get(0).getLowestValueX(), 0.0);
        assertEquals(6, window.getSeries().get(0).getHighestValueX(), 0.0);

        // action_change cycles through the systems and wraps from the second back to the first.
        shadowOf(weight).clickMenuItem(R.id.action_change);
        assertEquals("Broilers B", weight.getActionBar().getTitle().toString());
        shadowOf(weight).clickMenuItem(R.id.action_change);
        assertEquals("Broilers A", weight.getActionBar().getTitle().toString());

        // refresh, shown on Days, reads the controller again: without it the widget closes
        device.stop();
        device = null;
        shadowOf(weight).clickMenuItem(R.id.action_refresh);
        waitFor("the widget to close", weight::isFinishing);

        // Without a Scales section, the title and the Info rows say that there is no weight
        // system.
        WidgetWeightSystemActivity none = open(WidgetWeightSystemActivity.class, NO_SYSTEMS);
        assertEquals(string(R.string.weight_no_system), none.getActionBar().getTitle().toString());
        assertEquals(Arrays.asList(string(R.string.weight_no_system_msg), string(R.string.weight_no_system_msg_2)),
                rows(page(none, InfoWeightFrag.class).getView(), R.id.listView));
    }

    /** The demo document with one text replaced. */
    private static String demoWith(String text, String replacement) throws java.io.IOException {
        // The path is relative to the working directory, so the test must run from the module
        // root, where src/main/res exists.
        String demo = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/raw/values.xml")), java.nio.charset.StandardCharsets.UTF_8);
        // Guards against a demo change that would make the replacement silently do nothing.
        assertTrue(demo.contains(text));
        // replaceFirst reads text as a regular expression, so the dots in a date match any
        // character. replacement must not contain $ or backslashes.
        return demo.replaceFirst(text, replacement);
    }

    @Test
    public void weightDaysAreWholeCalendarDays() throws Exception {
        // The default time zone is JVM-wide, so it is saved here and restored in finally to keep
        // later tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        // the clocks go forward on 29 March there: that day is 23 hours long
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // The two dates are ten calendar days apart, across one 23-hour day. Counting elapsed
            // time would give 239 hours, 9.96 days, truncated to 9; the expected 10 shows whole
            // calendar days are counted.
            assertEquals(10, new WeightSystem(0, 1, "S", 1, "g", 30, "20.03.2026", "30.03.2026", 0, "", 0, 0, new ArrayList<>()).getCurrentDay());
        } finally {
            TimeZone.setDefault(zone);
        }

        // a start date that can't be read counts as day 0
        WidgetWeightSystemActivity weight = open(WidgetWeightSystemActivity.class, demoWith("<StatDate>01.12.2026</StatDate>", "<StatDate>soon</StatDate>"));
        // The widget still opens on the first system, showing day 0 and 40 valid reads.
        assertEquals("Broilers A", weight.getActionBar().getTitle().toString());
        assertEquals("0 (40 " + string(R.string.weight_info_valid_read) + ")", rows(page(weight, InfoWeightFrag.class).getView(), R.id.listView).get(1));
    }

    @Test
    public void earlyDaysGraphTheFirstFiveDays() throws Exception {
        // The raw date moves four days earlier, which makes the current day 2 instead of 6.
        WidgetWeightSystemActivity weight = open(WidgetWeightSystemActivity.class, demoWith("<StatRawDate>07.12.2026</StatRawDate>", "<StatRawDate>03.12.2026</StatRawDate>"));
        ValuesWeightFrag days = tab(weight, 2, ValuesWeightFrag.class);
        // Three groups, for days 0 to 2.
        assertEquals(3, days.groupItem.size());
        ExpandableListView list = days.getView().findViewById(R.id.expandableListView);
        GraphView window = list.getExpandableListAdapter().getChildView(2, 4, true, null, list).findViewById(R.id.graph);
        // With fewer than five days behind it, the window covers days 0 to 4 instead of ending on
        // the selected day.
        assertEquals(0, window.getSeries().get(0).getLowestValueX(), 0.0);
        assertEquals(4, window.getSeries().get(0).getHighestValueX(), 0.0);
    }

    @Test
    public void barsRunFromMinToMax() throws Exception {
        // Sensor 0 becomes 2000 in 1000..3000 and the other 1500 in -3000..3000, in raw units.
        // replace, unlike replaceFirst, matches the text literally.
        String values = demoWith("<Val>2150</Val><Min>-2000</Min><Max>5000</Max>", "<Val>2000</Val><Min>1000</Min><Max>3000</Max>")
                .replace("<Val>-350</Val><Min>-3000</Min><Max>4500</Max>", "<Val>1500</Val><Min>-3000</Min><Max>3000</Max>");
        // The preferences select unit C for the units widget and IDs 0 and 1 for the custom one.
        prefs.edit().putString("selectedUnits", "C").putStringSet("selectedSensorsId", new HashSet<>(Arrays.asList("0", "1"))).commit();
        for (Class<? extends Activity> type : Arrays.asList(WidgetByUnitsActivity.class, WidgetCustomActivity.class)) {
            Activity widget = open(type, values);
            ViewGroup charts = widget.findViewById(R.id.relativeLayoutCharts);
            int width = widget.getWindowManager().getDefaultDisplay().getWidth(), height = widget.getWindowManager().getDefaultDisplay().getHeight();
            double full = Math.min(width, height) / 1.5;
            // 20 in 10..30 fills half the bar, 15 in -30..30 three quarters
            assertEquals(type.getSimpleName(), full * 0.5, charts.getChildAt(2).getLayoutParams().width, 1);
            assertEquals(type.getSimpleName(), full * 0.75, charts.getChildAt(8).getLayoutParams().width, 1);
        }
    }

    @Test
    public void widgetsReadASlowControllerOffTheUIThreadAndStopWithTheScreen() throws Exception {
        prefs.edit().putString("selectedUnits", "C").putStringSet("selectedSensorsId", new HashSet<>(Arrays.asList("0"))).commit();
        for (Class<? extends Activity> type : Arrays.asList(WidgetMeteoActivity.class, WidgetByUnitsActivity.class, WidgetCustomActivity.class, WidgetWeightSystemActivity.class)) {
            Activity widget = open(type, null);
            // Each widget's refresh period comes from its private timerDelay field.
            int delay = ReflectionHelpers.getField(widget, "timerDelay");
            try (AutoCloseable slow = stall(device)) {
                // One period of main-looper time while the server is stalled must return promptly,
                // so the timer tick must not wait for the read.
                quick(type.getSimpleName() + "'s refresh", () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay)));
            }
            // The handler and runnable are the private fields the widget uses to reschedule its
            // refresh.
            android.os.Handler handler = ReflectionHelpers.getField(widget, "customHandler");
            Runnable timer = ReflectionHelpers.getField(widget, "updateTimerThread");
            // Once the slow read is over, the next tick is posted again.
            waitFor("the next refresh to be set", () -> handler.hasCallbacks(timer));
            assertFalse(widget.isFinishing());

            // destroyed, as on a rotation: nothing reads on
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(widget);
            // Destroying the activity must remove the pending tick.
            assertFalse(type.getSimpleName(), handler.hasCallbacks(timer));
        }
    }

    @Test
    public void weightRefreshWithFewerSystemsShowsTheFirst() throws Exception {
        WidgetWeightSystemActivity weight = open(WidgetWeightSystemActivity.class, null);
        // Switches to the second system and then to the Days tab, where refresh is offered.
        shadowOf(weight).clickMenuItem(R.id.action_change);
        assertEquals("Broilers B", weight.getActionBar().getTitle().toString());
        tab(weight, 2, ValuesWeightFrag.class);
        // The server restarts on the same port, so the widget's stored address still reaches it.
        int port = device.port();
        device.stop();
        // Broilers B now has State 0.
        device = startDevice(port, demoWith("<State>1</State><Name>Broilers B</Name>", "<State>0</State><Name>Broilers B</Name>"));
        shadowOf(weight).clickMenuItem(R.id.action_refresh);
        // After the refresh the widget shows the first system and stays open.
        waitFor("the first system", () -> "Broilers A".equals(weight.getActionBar().getTitle().toString()));
        assertFalse(weight.isFinishing());
    }

    private static android.view.MenuItem menuItem(Activity activity, int id) {
        // Reads the activity's private menu field by reflection.
        return ((android.view.Menu) ReflectionHelpers.getField(activity, "menu")).findItem(id);
    }

    @Test
    public void autoResizedTextsStayInsideTheirBoxes() {
        // scaledDensity converts sp to px for the size limits checked below.
        float sp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
        WidgetMeteoActivity meteo = open(WidgetMeteoActivity.class, null);
        View content = meteo.findViewById(android.R.id.content);
        // a second pass, as the window runs one for views that asked for layout during the first
        for (int pass = 0; pass < 2; pass++) {
            // requestLayout before each pass makes measure and layout run fully again.
            content.requestLayout();
            // An exact 320 by 470 px frame, independent of the Robolectric display size.
            content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 320, 470);
        }
        // The weather screen's auto-resizing texts share the title's parent.
        ViewGroup root = (ViewGroup) meteo.findViewById(R.id.titleText).getParent();
        int checked = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (!(root.getChildAt(i) instanceof AutoResizeTextView)) continue;
            AutoResizeTextView view = (AutoResizeTextView) root.getChildAt(i);
            // Empty texts are skipped, since there is nothing to fit.
            if (view.getText().length() == 0) continue;
            String what = view.getText() + " in " + view.getWidth() + "x" + view.getHeight() + " at " + view.getTextSize();
            // The title may be at most 100 sp and every other text at most 50 sp.
            assertTrue(what, view.getTextSize() <= (view.getId() == R.id.titleText ? 100 : 50) * sp);
            // inside its box, or at the smallest size when the platform's metrics allow nothing else
            assertTrue(what, view.getTextSize() == 1
                    || view.getLayout().getHeight() <= view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom());
            checked++;
        }
        // 19 non-empty auto-resizing texts are expected, so a view that leaves the check fails
        // here.
        assertEquals(19, checked);
        // the degree box is 30 px high: the 50 sp text had to shrink
        assertTrue(((TextView) meteo.findViewById(R.id.degreeText)).getTextSize() < 50 * sp);

        // a message with room to spare keeps the size it was given
        prefs.edit().putString("selectedUnits", "lux").commit();
        // With lux, the units widget shows only its no-sensors message.
        WidgetByUnitsActivity units = open(WidgetByUnitsActivity.class, null);
        // The message is the first child of the charts layout.
        TextView message = (TextView) ((ViewGroup) units.findViewById(R.id.relativeLayoutCharts)).getChildAt(0);
        assertTrue(message.getHeight() > 0);
        // The message keeps exactly 50 sp.
        assertEquals(50 * sp, message.getTextSize(), 0f);
    }
}
