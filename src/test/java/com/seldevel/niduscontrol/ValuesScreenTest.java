/*
 * Robolectric tests that drive the values screen against a local device server and check what its
 * nine tabs and the XML parser make of the controller's answer. Each test starts a server with
 * either its default document or RULES. It then opens the screen through the shared Screens
 * helpers, either with launch and a button click or with openValues. The server is kept in the
 * device field so stopDevice can shut it after each test; tests that stop it themselves null the
 * field first. Readings arrive on other threads, so checks of new data poll with waitFor instead
 * of asserting straight after a click.
 */
package com.seldevel.niduscontrol;

import static com.seldevel.niduscontrol.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.seldevel.niduscontrol.activities.MainActivity;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.fragment_control.AnalogFrag;
import com.seldevel.niduscontrol.fragment_control.DeviceFrag;
import com.seldevel.niduscontrol.fragment_control.GSMEmailFrag;
import com.seldevel.niduscontrol.fragment_control.InputsFrag;
import com.seldevel.niduscontrol.fragment_control.ModbusFrag;
import com.seldevel.niduscontrol.fragment_control.NetworkFrag;
import com.seldevel.niduscontrol.fragment_control.OutputsFrag;
import com.seldevel.niduscontrol.fragment_control.SensorsFrag;
import com.seldevel.niduscontrol.fragment_control.WatchdogFrag;
import com.seldevel.niduscontrol.parser.XMLParser;
import com.seldevel.niduscontrol.values_data.Values;
import com.seldevel.niduscontrol.values_data.WeightSystem;

import androidx.test.platform.app.InstrumentationRegistry;

import device.DeviceServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ValuesScreenTest {
    /** Edge cases for the parser and the value tabs; fields go by position, as the controller sends them. */
    static final String RULES = """
            <?xml version="1.0" encoding="UTF-8"?>
            <Root>
            <Device><Version>9.9</Version><XmlVer>1</XmlVer><MAC>m</MAC><Model>X</Model><Vendor>V</Vendor><SVendor>abc</SVendor><DeviceName>Rules</DeviceName><Date>d</Date></Device>
            <Network><UseDHCP>1</UseDHCP><IP>127.0.0.9</IP><Mask>255.0.0.0</Mask><Gateway></Gateway><DNS1>x</DNS1><DNS2>y</DNS2><HttpPort>none</HttpPort></Network>
            <Values>
            <Com><Entry><ID>3</ID><Source>x</Source></Entry></Com>
            <Portal><State>1</State><PushPeriod>60</PushPeriod></Portal>
            <Modems>
            <Entry><ID>0</ID><Name>Modem</Name><State>2</State><MState>0</MState><Signal>2</Signal><LastMState>0</LastMState><LastDate>d1</LastDate><LastSMS>s1</LastSMS><LastMsg>m1</LastMsg></Entry>
            <Entry><ID>1</ID><Name>Modem</Name><State>9</State><MState>7</MState><Signal>8</Signal><LastMState>4</LastMState><LastDate>d2</LastDate><LastSMS>s2</LastSMS><LastMsg>m2</LastMsg></Entry>
            </Modems>
            <Email>
            <Entry><ID>0</ID><Name>Mail</Name><State>1</State><MState>0</MState><LastMState>1</LastMState><LastDate>d3</LastDate><Email>a@example.com</Email><LastMsg>m3</LastMsg></Entry>
            <Entry><ID>1</ID><Name>Mail 2</Name><State>5</State><MState>1</MState><LastMState>0</LastMState><LastDate>d4</LastDate><Email>b@example.com</Email><LastMsg>m4</LastMsg></Entry>
            </Email>
            <Inputs>
            <Entry><ID>0</ID><Name>In on</Name><Invert>1</Invert><Val>1</Val><ValPC>0</ValPC><Alarm>1</Alarm><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>1</ID><Name>In off</Name><Invert>0</Invert><Val>0</Val><ValPC>5</ValPC><Alarm>0</Alarm><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>2</ID><Name>In odd</Name><Invert>3</Invert><Val>2</Val><ValPC>-1</ValPC><Alarm>3</Alarm><LastUpdate>t</LastUpdate></Entry>
            </Inputs>
            <Outputs>
            <Entry><ID>0</ID><Name>Out on</Name><Invert>0</Invert><Val>1</Val><Alarm>0</Alarm><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>1</ID><Name>Out off</Name><Invert>1</Invert><Val>0</Val><Alarm>1</Alarm><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>2</ID><Name>Out odd</Name><Invert>0</Invert><Val>7</Val><Alarm>0</Alarm><LastUpdate>t</LastUpdate></Entry>
            </Outputs>
            <Analog>
            <Entry><ID>0</ID><Name>Low</Name><Val>0</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>1</ID><Name>High</Name><Val>1024</Val><LastUpdate>t</LastUpdate></Entry>
            </Analog>
            <Sensors>
            <Entry><ID>0</ID><Name>Ok</Name><State>1</State><Val>2345</Val><Min>-1000</Min><Max>5000</Max><Units>C</Units><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>1</ID><Name>Over</Name><State>1</State><Val>5001</Val><Min>-1000</Min><Max>5000</Max><Units></Units><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>2</ID><Name>Broken</Name><State>1</State><Val>n/a</Val><Min></Min><Max></Max><Units>C</Units><LastUpdate>t</LastUpdate></Entry>
            </Sensors>
            <Watchdog>
            <Entry><ID>0</ID><Name>Up</Name><Host>127.0.0.2</Host><State>1</State><Alarm>0</Alarm><Val>0</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>1</ID><Name>Down</Name><Host>127.0.0.3</Host><State>4</State><Alarm>4</Alarm><Val>-1</Val><LastUpdate>t</LastUpdate></Entry>
            </Watchdog>
            <Modbus>
            <Devices><Entry><ID>0</ID><State>1</State><Name>Meter</Name><Model>EM24</Model></Entry></Devices>
            <Groups><Entry><ID>0</ID><State>1</State><Name>Main</Name></Entry></Groups>
            <Registers>
            <Entry><ID>0</ID><State>1</State><Name>R0</Name><Scale>10</Scale><SOper>0</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x01</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>1</ID><State>1</State><Name>R1</Name><Scale>10</Scale><SOper>1</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x02</Address><Min>0</Min><Max>200</Max><Val>255</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>2</ID><State>1</State><Name>R2</Name><Scale>10</Scale><SOper>2</SOper><Units></Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x03</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>3</ID><State>1</State><Name>R3</Name><Scale>10</Scale><SOper>3</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>4</DeviceID><Address>0x04</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>4</ID><State>1</State><Name>R4</Name><Scale>10</Scale><SOper>4</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x05</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>5</ID><State>1</State><Name>R5</Name><Scale>0</Scale><SOper>1</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x06</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>6</ID><State>1</State><Name>R6</Name><Scale>40000</Scale><SOper>0</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x07</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>7</ID><State>1</State><Name>R7</Name><Scale>10</Scale><SOper>5</SOper><Units>V</Units><GroupID>0</GroupID><DeviceID>0</DeviceID><Address>0x08</Address><Min>0</Min><Max>300</Max><Val>250</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>8</ID><State>1</State><Name>R8</Name><Scale>10</Scale><SOper>1</SOper><Units>V</Units><GroupID>9</GroupID><DeviceID>0</DeviceID><Address>0x09</Address><Min>0</Min><Max>300</Max><Val>oops</Val><LastUpdate>t</LastUpdate></Entry>
            <Entry><ID>9</ID><State>1</State><Name>R9</Name><Scale>10</Scale><SOper>0</SOper><Units>V</Units><GroupID>-1</GroupID><DeviceID>0</DeviceID><Address>0x0A</Address><Min>0</Min><Max>300</Max><Val>7</Val><LastUpdate>t</LastUpdate></Entry>
            </Registers>
            </Modbus>
            <Scales>
            <Entry><ID>0</ID><State>1</State><Name>S0</Name><SType>1</SType><Units>g</Units><Days>3</Days><StatDate>01.12.2026</StatDate><StatRawDate>02.12.2026</StatRawDate><StatRawVal>5000</StatRawVal><StatLastDate>l</StatLastDate><StatLastVal>4000</StatLastVal><StatLastNumber>x</StatLastNumber>
            <Registers>
            <Entry><Idx>0</Idx><BodyWeight>1000</BodyWeight><DailyGain>0</DailyGain><AverageDailyGain>0</AverageDailyGain><DailyIntake>1</DailyIntake><CumulativeIntake>1</CumulativeIntake><FCR>1</FCR><MeasuredWeight>1100</MeasuredWeight><LowWeight>900</LowWeight><LowWeightDate>a</LowWeightDate><HighWeight>1300</HighWeight><HighWeightDate>b</HighWeightDate><TotalWeight>9</TotalWeight><SampleNumber>4</SampleNumber></Entry>
            <Entry><Idx>1</Idx><BodyWeight>2000</BodyWeight><DailyGain>z</DailyGain></Entry>
            </Registers>
            </Entry>
            <Entry><ID>1</ID><State>1</State><Name>S1</Name><SType>1</SType><Units>g</Units><Days>2</Days><StatDate>01.12.2026</StatDate><StatRawDate>05.12.2026</StatRawDate><StatRawVal>1</StatRawVal><StatLastDate>l</StatLastDate><StatLastVal>1</StatLastVal><StatLastNumber>1</StatLastNumber>
            <Registers>
            <Entry><Idx>0</Idx><BodyWeight>3000</BodyWeight><DailyGain>0</DailyGain><AverageDailyGain>0</AverageDailyGain><DailyIntake>1</DailyIntake><CumulativeIntake>1</CumulativeIntake><FCR>1</FCR><MeasuredWeight>1</MeasuredWeight><LowWeight>1</LowWeight><LowWeightDate>a</LowWeightDate><HighWeight>1</HighWeight><HighWeightDate>b</HighWeightDate><TotalWeight>1</TotalWeight><SampleNumber>1</SampleNumber></Entry>
            </Registers>
            </Entry>
            </Scales>
            </Values>
            </Root>
            """;

    /**
     * The server of the running test, or null once the test has stopped and cleared it itself, so
     * the teardown does not stop it twice.
     */
    private DeviceServer device;

    @After
    public void stopDevice() {
        // Null when nothing was started or the test already stopped the server.
        if (device != null) device.stop();
    }

    /**
     * Builds host:port from the port the server reports, the form that launch, openValues and
     * XMLParser are given.
     */
    private static String ip(DeviceServer device) {
        return "127.0.0.1:" + device.port();
    }

    /**
     * Follows the user's path: main screen, first button, values screen. It then visits every tab
     * and checks one known reading of the default document on each.
     */
    @Test
    public void controlShowsTheControllerInNineTabs() {
        device = startDevice();
        // The name is changed before launch, so the Device tab can only show it if it reads the
        // server's answer.
        device.apply("<Root><Device><DeviceName>From stand-in</DeviceName></Device></Root>");
        MainActivity main = launch(ip(device));
        main.findViewById(R.id.button_main_1).performClick();
        ValuesActivity values = follow(main, ValuesActivity.class);
        // The first page is filled asynchronously, so the test polls for both the page and its
        // row.
        waitFor("the device", () -> page(values, DeviceFrag.class) != null
                && rows(page(values, DeviceFrag.class).getView(), R.id.listView).contains("DeviceName : From stand-in"));

        String[] names = {"Device", "Network", "Sensors", "Inputs", "Outputs", "Analogs", "Modbus", "Watchdog", "GSM/Email"};
        // There are exactly nine tabs, in this order, on the action bar.
        assertEquals(names.length, values.getActionBar().getTabCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], values.getActionBar().getTabAt(i).getText().toString());

        // tab(values, i, type) switches to index i and returns that page as type; each line checks
        // the first group or row of one tab.
        assertTrue(rows(tab(values, 1, NetworkFrag.class).getView(), R.id.listView).contains("IP : 127.0.0.20"));
        // A group row is the name, two spaces, then the value with its units in brackets.
        assertEquals("Temp hall  (21.5 C)", groups(tab(values, 2, SensorsFrag.class).getView(), R.id.expandableListView).get(0));
        assertEquals(Arrays.asList("Door", "Window"), groups(tab(values, 3, InputsFrag.class).getView(), R.id.expandableListView));
        assertEquals(Arrays.asList("Fan", "Heater"), groups(tab(values, 4, OutputsFrag.class).getView(), R.id.expandableListView));
        assertEquals("Valve  (512)", groups(tab(values, 5, AnalogFrag.class).getView(), R.id.expandableListView).get(0));
        // On the Modbus tab a group header row comes before the registers that belong to that
        // group.
        List<String> modbus = groups(tab(values, 6, ModbusFrag.class).getView(), R.id.expandableListView);
        assertEquals("Group : Weather", modbus.get(0));
        assertEquals("Temperature N  (21.5 C)", modbus.get(1));
        assertEquals(Arrays.asList("Router", "Camera"), groups(tab(values, 7, WatchdogFrag.class).getView(), R.id.expandableListView));
        assertEquals(Arrays.asList("Modem", "Backup modem", "Mail", "Mail backup"),
                groups(tab(values, 8, GSMEmailFrag.class).getView(), R.id.expandableListView));
    }

    @Test
    public void refreshReadsTheControllerAgain() {
        device = startDevice();
        ValuesActivity values = openValues(ip(device), false, null, null);
        // Changed after the screen has its first reading, so only a new read can show the new
        // name.
        device.apply("<Root><Device><DeviceName>Renamed</DeviceName></Device></Root>");
        shadowOf(values).clickMenuItem(R.id.action_refresh);
        waitFor("the new name", () -> rows(page(values, DeviceFrag.class).getView(), R.id.listView).contains("DeviceName : Renamed"));
    }

    @Test
    public void liveModeRefreshesSensorsAndModbusEveryFourSeconds() throws Exception {
        device = startDevice();
        ValuesActivity values = openValues(ip(device), false, null, null);
        // Live mode is not offered on every tab: on the Device tab, selected first, its menu item
        // is hidden.
        assertFalse(menu(values).findItem(R.id.action_live).isVisible());

        tab(values, 2, SensorsFrag.class);
        // Selecting the Sensors tab makes the live item visible.
        assertTrue(menu(values).findItem(R.id.action_live).isVisible());
        // a slow controller does not hold the screen
        try (AutoCloseable slow = stall(device)) {
            // The click and a drain of the main looper run inside quick while the server is
            // stalled, so the first live read must not be waited for on the main thread.
            quick("the first live reading", () -> {
                shadowOf(values).clickMenuItem(R.id.action_live);
                shadowOf(Looper.getMainLooper()).idle();
            });
        }
        // The selected tab's title gains a (Live) suffix and the menu item switches to Stop.
        assertEquals("Sensors (Live)", values.getActionBar().getSelectedTab().getText().toString());
        assertEquals("Stop", menu(values).findItem(R.id.action_live).getTitle().toString());

        device.apply("<Root><Device><DeviceName>Live 1</DeviceName></Device></Root>");
        // idleFor advances the paused main-looper clock by one four-second period, which fires the
        // live timer; the read itself finishes later, hence waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("Live 1", () -> "Live 1".equals(values.getDevice().getDeviceName()));
        // A second change after another period shows that the timer reposts itself and does not
        // fire only once.
        device.apply("<Root><Device><DeviceName>Live 2</DeviceName></Device></Root>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("Live 2", () -> "Live 2".equals(values.getDevice().getDeviceName()));

        // hidden, the screen reads nothing; back in front, live mode goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(values);
        // While the screen is paused, two periods pass and the name changes, yet the shown value
        // must stay at Live 2.
        device.apply("<Root><Device><DeviceName>Hidden</DeviceName></Device></Root>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The sleep gives any read started on another thread time to finish and post back, and the
        // idle then runs what it posted, so a timer left running would change the name.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Live 2", values.getDevice().getDeviceName());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(values);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After resume, one period is enough for the next tick to pick up the name set while the
        // screen was hidden.
        waitFor("the reading after resume", () -> "Hidden".equals(values.getDevice().getDeviceName()));

        // leaving the tab stops live mode and gives the tab its name back
        tab(values, 6, ModbusFrag.class);
        // Tab 2 loses its suffix as soon as another tab is selected.
        assertEquals("Sensors", values.getActionBar().getTabAt(2).getText().toString());
        device.apply("<Root><Device><DeviceName>Not live</DeviceName></Device></Root>");
        // Same sleep-and-idle pattern as above: with live mode off, nothing replaces Hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hidden", values.getDevice().getDeviceName());

        // On the Modbus tab the same item turns live mode on and off, and turning it off restores
        // both the plain title and the Live label.
        shadowOf(values).clickMenuItem(R.id.action_live);
        assertEquals("Modbus (Live)", values.getActionBar().getSelectedTab().getText().toString());
        shadowOf(values).clickMenuItem(R.id.action_live);
        assertEquals("Modbus", values.getActionBar().getSelectedTab().getText().toString());
        assertEquals("Live", menu(values).findItem(R.id.action_live).getTitle().toString());
    }

    @Test
    public void aControllerThatStopsAnsweringSendsBackToTheMainScreen() {
        device = startDevice();
        // Two screens are opened on the same server before it stops: one is used to test refresh
        // and the other to test live mode.
        ValuesActivity refreshed = openValues(ip(device), false, null, null);
        ValuesActivity live = openValues(ip(device), false, null, null);
        device.stop();
        // Cleared so the teardown does not stop the server again.
        device = null;

        shadowOf(refreshed).clickMenuItem(R.id.action_refresh);
        // A refresh that gets no answer finishes the screen.
        waitFor("the screen to close", refreshed::isFinishing);

        tab(live, 2, SensorsFrag.class);
        shadowOf(live).clickMenuItem(R.id.action_live);
        waitFor("the live screen to close", live::isFinishing);
        // A failed live read also finishes the screen, and it starts MainActivity on its way out.
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parserReadsFieldsByPositionWithDefaults() {
        device = startDevice(RULES);
        // The parser is used without any activity: parseStore reads the document once, and the
        // create methods build objects from what it stored. createDevice is called three times
        // below, so it can be called again after one read.
        XMLParser parser = new XMLParser(RuntimeEnvironment.getApplication(), ip(device));
        parser.parseStore();
        // SVendor is abc, not a number, so the int falls back to -1.
        assertEquals(-1, parser.createDevice().getsVendor());
        assertEquals("Rules", parser.createDevice().getDeviceName());
        // The fixture's Device section has no UpTime, and the missing field comes back as an empty
        // string.
        assertEquals("", parser.createDevice().getUpTime());
        // HttpPort none gives -1, and the empty Gateway gives an empty string.
        assertEquals(-1, parser.createNetwork().getHttpPort());
        assertEquals("", parser.createNetwork().getGateway());

        Values values = parser.createValues();
        assertEquals(-1, values.getCom().get(0).getSource());
        // a Portal that lacks fields falls back as a whole
        assertEquals(-1, values.getPortal().getState());
        assertEquals("", values.getPortal().getMainMsg());
        // the Email field inside an entry does not close the Email section
        assertEquals(2, values.getEmail().size());
        assertEquals("b@example.com", values.getEmail().get(1).getLastComEmail());
        // All three Inputs entries are kept, including the one with out-of-range numbers.
        assertEquals(3, values.getInputs().size());
        // Sensor 2 has Val n/a and an empty Min: the value becomes Err, and Min takes the int
        // fallback -2147483647, one above Integer.MIN_VALUE.
        assertEquals("Err", values.getSensors().get(2).getVal());
        assertEquals(-2147483647, values.getSensors().get(2).getMin());
        // Register 6 has Scale 40000 and is read back as 99999. Register 7 has SOper 5 and gets
        // -1, and register 8's Val oops becomes Err.
        assertEquals(99999, values.getModbus().getRegisters().get(6).getScale());
        assertEquals(-1, values.getModbus().getRegisters().get(7).getsOper());
        assertEquals("Err", values.getModbus().getRegisters().get(8).getValue());

        // each weight system keeps its own day registers, short ones padded with defaults
        List<WeightSystem> all = values.getAvailableWeightSystems();
        // The fixture has two Scales entries, yet only one is returned as available.
        assertEquals(1, all.size());
        WeightSystem s0 = all.get(0);
        // StatLastNumber is x, so it is read as -1.
        assertEquals(-1, s0.getStatLastNumber());
        assertEquals(2, s0.getRegisters().size());
        // The second day register has only Idx, BodyWeight and an unreadable DailyGain.
        assertEquals(2000, s0.getRegisters().get(1).getBodyWeight());
        // Its other fields are filled with -1 for numbers and an empty string for texts.
        assertEquals(-1, s0.getRegisters().get(1).getDailyGain());
        assertEquals("", s0.getRegisters().get(1).getHighWeightDate());
        // The raw date is one day after the start date in the fixture, so the current day is 1.
        assertEquals(1, s0.getCurrentDay());

        // the logging pass reads nothing when nothing answers
        new XMLParser(RuntimeEnvironment.getApplication(), "127.0.0.1:" + freePort()).parsePrint();
    }

    @Test
    public void valueTabsMarkStatesAndErrors() {
        device = startDevice(RULES);
        ValuesActivity values = openValues(ip(device), false, null, null);

        SensorsFrag sensors = tab(values, 2, SensorsFrag.class);
        // Sensor values are shown divided by 100, so 2345 reads 23.45 and 5001 reads 50.01. Over
        // has empty units, so its bracket has no unit.
        assertEquals(Arrays.asList("Ok  (23.45 C)", "Over  (50.01)", "Broken  (Err)"), sensors.groupItem);
        assertEquals("Val : 23.45  C", ((List<?>) sensors.childItem.get(0)).get(2));
        // The third child row is the value line. It is black when the value is in range, and red
        // when it is above Max (5001 > 5000) or unreadable.
        assertEquals(Color.BLACK, ((List<?>) sensors.childItemTextColor.get(0)).get(2));
        assertEquals(Color.RED, ((List<?>) sensors.childItemTextColor.get(1)).get(2));
        assertEquals(Color.RED, ((List<?>) sensors.childItemTextColor.get(2)).get(2));
        // Min -1000 is divided the same way, giving -10.0.
        assertEquals("Min : -10.0", ((List<?>) sensors.childItem.get(0)).get(3));

        InputsFrag inputs = tab(values, 3, InputsFrag.class);
        // Val 1 and 0 show as ON and OFF, and any other number, here 2, shows as Unknown. ValPC -1
        // shows as Error.
        assertEquals(Arrays.asList("Val : ON", "Val : OFF", "Val : Unknown"), Arrays.asList(
                ((List<?>) inputs.childItem.get(0)).get(2), ((List<?>) inputs.childItem.get(1)).get(2), ((List<?>) inputs.childItem.get(2)).get(2)));
        assertEquals("ValPC : Error", ((List<?>) inputs.childItem.get(2)).get(3));
        // The group icons follow the same value: green for ON, red for OFF, and a warning
        // otherwise.
        assertIcon(inputs.getView(), 0, R.drawable.green_ball);
        assertIcon(inputs.getView(), 1, R.drawable.red_ball);
        assertIcon(inputs.getView(), 2, R.drawable.warning);

        OutputsFrag outputs = tab(values, 4, OutputsFrag.class);
        assertEquals(Arrays.asList("Val : ON", "Val : OFF", "Val : Unknown"), Arrays.asList(
                ((List<?>) outputs.childItem.get(0)).get(2), ((List<?>) outputs.childItem.get(1)).get(2), ((List<?>) outputs.childItem.get(2)).get(2)));
        // Out odd, with Val 7, has its value row in red.
        assertEquals(Color.RED, ((List<?>) outputs.childItemTextColor.get(2)).get(2));

        // Analog Val 0 is shown as it is, while 1024 is shown as Unknown.
        assertEquals(Arrays.asList("Low  (0)", "High  (Unknown)"), tab(values, 5, AnalogFrag.class).groupItem);

        WatchdogFrag watchdog = tab(values, 7, WatchdogFrag.class);
        // Watchdog entry 1 has State 4, Alarm 4 and Val -1, which become Unknown, Unknown and
        // Error. Entry 0 with Val 0 shows 0.
        assertEquals(Arrays.asList("ID : 1", "Host : 127.0.0.3", "State : Unknown", "Alarm : Unknown", "Val : Error", "LastUpdate : t"), watchdog.childItem.get(1));
        assertEquals("Val : 0", ((List<?>) watchdog.childItem.get(0)).get(4));

        GSMEmailFrag gsm = tab(values, 8, GSMEmailFrag.class);
        // The groups are the entry names in order, modems first and then mail accounts; the
        // repeated name Modem appears twice.
        assertEquals(Arrays.asList("Modem", "Modem", "Mail", "Mail 2"), gsm.groupItem);
        // Modem 0 has State 2, MState 0, Signal 2 and LastMState 0, which map to these labels. The
        // last-message lines are indented with five tabs under a header row.
        assertEquals(Arrays.asList("ID : 0", "State : Local + Server", "Network State : Not Connected", "Signal : Weak (2/5)", "Last Message ",
                "\t\t\t\t\tState : Error", "\t\t\t\t\tDate : d1", "\t\t\t\t\tSMS : s1", "\t\t\t\t\tMessage : m1"), gsm.childItem.get(0));
        // Modem 1 has State 9, shown as Unknown, and Signal 8, shown as None (0/5).
        assertEquals("State : Unknown", ((List<?>) gsm.childItem.get(1)).get(1));
        assertEquals("Signal : None (0/5)", ((List<?>) gsm.childItem.get(1)).get(3));
        // Mail 2 has State 5, shown as Unknown, MState 1, shown as Connected, and LastMState 0,
        // shown as Error.
        assertEquals(Arrays.asList("ID : 1", "State : Unknown", "SMTP State : Connected", "Last Message ",
                "\t\t\t\t\tState : Error", "\t\t\t\t\tDate : d4", "\t\t\t\t\tEmail : b@example.com", "\t\t\t\t\tMessage : m4"), gsm.childItem.get(3));
        // The icons follow the same signal mapping: 2 gives signal_2 and 8 gives signal_0.
        assertIcon(gsm.getView(), 0, R.drawable.signal_2);
        assertIcon(gsm.getView(), 1, R.drawable.signal_0);
    }

    @Test
    public void modbusTabGroupsRegistersAndAppliesScaleAndOperator() {
        device = startDevice(RULES);
        ValuesActivity values = openValues(ip(device), false, null, null);
        ModbusFrag modbus = tab(values, 6, ModbusFrag.class);
        // Each register is listed under its group. R8 (GroupID 9) and R9 (GroupID -1) match no
        // group and go under Group : Error. With Scale 10 on Val 250, SOper 0 shows the raw value
        // and 1 divides (Val 255 gives 25.5). 2 multiplies (2500.0), 3 subtracts (240.0) and 4
        // adds (260.0).
        assertEquals(Arrays.asList("Group : Main", "R0  (250 V)", "R1  (25.5 V)", "R2  (2500.0)", "R3  (240.0 V)", "R4  (260.0 V)",
                "R5  (Err)", "R6  (Err)", "R7  (Err)", "Group : Error", "R8  (Err)", "R9  (7 V)"), modbus.groupItem);
        // Min and Max use the same operator, so Max 200 / 10 gives 20, and 25.5 above it turns the
        // value row red.
        assertEquals(Arrays.asList("Value : 25.5 V", "Min : 0", "Max : 20"), ((List<?>) modbus.childItem.get(2)).subList(1, 4));
        assertEquals(Color.RED, ((List<?>) modbus.childItemTextColor.get(2)).get(1));
        // R3 points to DeviceID 4, which has no device entry.
        assertEquals("Device : Error ", ((List<?>) modbus.childItem.get(4)).get(5));
        // R5 divides by Scale 0, R6's Scale was read as 99999 and R7's SOper as -1. Each Err names
        // where it came from.
        assertEquals("Value : Err (by scale and soper)", ((List<?>) modbus.childItem.get(6)).get(1));
        assertEquals("Value : Err (by scale)", ((List<?>) modbus.childItem.get(7)).get(1));
        assertEquals("Value : Err (by soper)", ((List<?>) modbus.childItem.get(8)).get(1));
        // Child index 10 is R8, counting both group headers. Its value is unreadable, yet its Max
        // 300 is still scaled to 30.
        assertEquals(Arrays.asList("Value : Err ", "Min : 0", "Max : 30", "Group : Error "), ((List<?>) modbus.childItem.get(10)).subList(1, 5));
    }

    /**
     * Reads the screen's private field named menu by reflection, so renaming that field breaks
     * these tests.
     */
    private static android.view.Menu menu(ValuesActivity values) {
        return ReflectionHelpers.getField(values, "menu");
    }

    private static void assertIcon(android.view.View page, int group, int drawable) {
        ExpandableListView list = page.findViewById(R.id.expandableListView);
        // Builds the group row through the list's adapter, not from the laid-out list, so the row
        // need not be on screen.
        CheckedTextView row = (CheckedTextView) list.getExpandableListAdapter().getGroupView(group, false, null, list);
        // Index 2 of getCompoundDrawables is the right-hand drawable; its source resource id is
        // compared.
        assertEquals(drawable, shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId());
    }
}
