/*
 * Robolectric tests that start MainActivity against a local DeviceServer, a socket that never
 * answers, an empty address or a port where nothing listens. They check the status text in
 * textView3, the address in textView5, and what the button_main_1 and button_main_2 clicks start
 * or show. The app checks the connection on its own threads, so the Screens helpers checked,
 * follow and waitFor run the main looper until the expected screen or text appears. A test that
 * needs a controller keeps it in the device field, and stopDevice shuts it down after each test.
 */
package com.seldevel.niduscontrol;

import static com.seldevel.niduscontrol.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.EditText;

import com.seldevel.niduscontrol.activities.MainActivity;
import com.seldevel.niduscontrol.activities.SettingsActivity;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.fragment_control.DeviceFrag;

import device.DeviceServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Stays null in tests that need no controller, which is why stopDevice checks it before
     * calling stop.
     */
    private DeviceServer device;

    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    /** The main screen as Settings' Save starts it. */
    private MainActivity mainFromSettings(String ip, String id, String pass) {
        // The ip, id and pass extras replace the stored preferences for this start, and
        // callFromWidget is set to true as well.
        Intent intent = new Intent().putExtra("ip", ip).putExtra("id", id).putExtra("pass", pass).putExtra("callFromWidget", true);
        return checked(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    @Test
    public void demoAddressShowsDemoStatusAndControlListsTheDemoDevice() {
        MainActivity main = launch("1.2.3.4");
        assertEquals("Demo", text(main, R.id.textView3));
        assertEquals("1.2.3.4", text(main, R.id.textView5));

        main.findViewById(R.id.button_main_1).performClick();
        ValuesActivity values = follow(main, ValuesActivity.class);
        // The Device page is created only after the values are parsed, so the check first waits
        // for the fragment and then for the demo row.
        waitFor("the demo device", () -> {
            DeviceFrag frag = page(values, DeviceFrag.class);
            return frag != null && rows(frag.getView(), R.id.listView).contains("DeviceName : Demo Hall");
        });
    }

    @Test
    public void adminRightsFollowThePassword() {
        device = startDevice();
        // The address is one "host:port" string; it is passed whole as the ip extra and shown the
        // same way.
        String ip = "127.0.0.1:" + device.port();

        MainActivity admin = mainFromSettings(ip, "admin", "admin");
        assertEquals("Controller", text(admin, R.id.textView3));
        assertEquals(ip, text(admin, R.id.textView5));
        admin.findViewById(R.id.button_main_2).performClick();
        // getNextStartedActivity pops the intent the click recorded; a second call would return
        // null.
        Intent manage = shadowOf(admin).getNextStartedActivity();
        assertEquals(ValuesActivity.class.getName(), manage.getComponent().getClassName());
        assertTrue(manage.getBooleanExtra("admin", false));
        assertEquals("admin", manage.getStringExtra("pass"));

        // Against the same controller, a wrong password still gives Controller as the status, so
        // the status follows only whether the controller answered; the admin right shows up only
        // on button_main_2.
        MainActivity refused = mainFromSettings(ip, "admin", "wrong");
        assertEquals("Controller", text(refused, R.id.textView3));
        refused.findViewById(R.id.button_main_2).performClick();
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(string(R.string.dialog_no_admin), dialogMessage());
    }

    @Test
    public void aControllerThatDoesNotAnswerLeavesTheScreenFree() throws Exception {
        // Port 0 picks a free port, the backlog is 50 and the socket is bound to loopback. Nothing
        // calls accept, so connections wait in the backlog and never get a reply.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // it takes connections and never answers; closed in any case after five seconds, so
            // that a check waiting for it on the UI thread goes on
            new Thread(() -> {
                try { Thread.sleep(5000); silent.close(); } catch (Exception e) { }
            }).start();
            Intent intent = new Intent().putExtra("ip", "127.0.0.1:" + silent.getLocalPort()).putExtra("id", "admin").putExtra("pass", "admin");
            // A one-element array lets the lambda store the activity, because a lambda can only
            // capture effectively final locals.
            MainActivity[] main = new MainActivity[1];
            // quick fails if building and setting up the activity holds this thread for three
            // seconds or more.
            quick("the main screen", () -> main[0] = Robolectric.buildActivity(MainActivity.class, intent).setup().get());
            // The socket is closed as soon as setup returns; the later close by
            // try-with-resources, and the one in the five-second thread, have no effect on a
            // closed ServerSocket.
            silent.close();
            // Even though no admin answer came back, the status still reads Controller, and Manage
            // reports no admin right.
            assertEquals("Controller", text(checked(main[0]), R.id.textView3));
            main[0].findViewById(R.id.button_main_2).performClick();
            assertEquals(string(R.string.dialog_no_admin), dialogMessage());
        }
    }

    @Test
    public void noConnectionWhenNothingListens() {
        // freePort closes its socket before returning, so nothing listens on this port.
        MainActivity main = launch("127.0.0.1:" + freePort());
        assertEquals("No connection", text(main, R.id.textView3));

        main.findViewById(R.id.button_main_1).performClick();
        assertEquals(string(R.string.dialog_no_connexion), dialogMessage());
        main.findViewById(R.id.button_main_2).performClick();
        assertEquals(string(R.string.dialog_no_connexion), dialogMessage());
        // Neither click started a screen; only the dialogs appeared.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unsetAddressMakesControlAskForSettings() {
        // An empty string is stored as the address, and the click asks for settings instead of
        // trying to connect.
        MainActivity main = launch("");
        main.findViewById(R.id.button_main_1).performClick();
        assertEquals(string(R.string.dialog_ip_noset), dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsUpAndSaveWithTheTypedAccess() {
        device = startDevice();
        String ip = "127.0.0.1:" + device.port();
        MainActivity before = launch("1.2.3.4");
        shadowOf(before).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(before, SettingsActivity.class);
        // The settings field is filled from the address that launch stored.
        assertEquals("1.2.3.4", text(settings, R.id.editTextIP));
        // Up goes to the manifest's parent; the host carries out the navigation itself
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        // NavUtils reads the parent activity from the manifest, so this checks the declared parent
        // rather than an activity actually started.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());

        ((EditText) settings.findViewById(R.id.editTextIP)).setText(ip);
        ((EditText) settings.findViewById(R.id.editTextID)).setText("admin");
        ((EditText) settings.findViewById(R.id.editTextPassWord)).setText("admin");
        Intent[] started = new Intent[1];
        clickSave(settings);
        // The intent from Save can show up only after the looper has run, so waitFor polls for it
        // and keeps it in the array.
        waitFor("the main screen", () -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);

        // The new main screen is built from exactly the intent Save started, so it receives the
        // typed ip, id and pass.
        MainActivity after = checked(Robolectric.buildActivity(MainActivity.class, started[0]).setup().get());
        assertEquals("Controller", text(after, R.id.textView3));
        assertEquals(ip, text(after, R.id.textView5));
        after.findViewById(R.id.button_main_2).performClick();
        assertTrue(shadowOf(after).getNextStartedActivity().getBooleanExtra("admin", false));
    }

    /**
     * saveSettings declares InterruptedException; wrapping it in an AssertionError lets the test
     * method go without a throws clause.
     */
    private static void clickSave(SettingsActivity settings) {
        try {
            settings.saveSettings(null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void refreshChecksTheConnectionAgain() {
        // The port is known to be free, the first launch finds nothing listening, and the
        // controller is then started on that same port.
        int port = freePort();
        MainActivity main = launch("127.0.0.1:" + port);
        assertEquals("No connection", text(main, R.id.textView3));

        device = startDevice(port);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Refresh finishes this screen and starts a new MainActivity, which repeats the connection
        // check now that the controller is up.
        assertTrue(main.isFinishing());
        MainActivity again = checked(follow(main, MainActivity.class));
        assertEquals("Controller", text(again, R.id.textView3));
    }
}
