package com.seldevel.niduscontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevel.niduscontrol.activities.MainActivity;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.fragment_control.DeviceFrag;
import com.seldevel.niduscontrol.fragment_manage.DeviceFragAdmin;

import device.DeviceServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the screen tests: starting activities as the app does and waiting for its threads. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper until the condition holds; the app parses on its own threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Stores the address as the app does and starts the main screen as the launcher does. */
    public static MainActivity launch(String ip) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ip", ip).commit();
        return checked(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The main screen once its connection checks, run on their own thread, show the status. */
    public static MainActivity checked(MainActivity main) {
        waitFor("the status", () -> text(main, R.id.textView3).length() > 0);
        return main;
    }

    /** Waits until no progress dialog of a post is showing, so that its result is shown. */
    public static void posted() {
        waitFor("the post", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Keeps the stand-in from answering, as a slow controller does, until the returned hold is
     * closed; for five seconds at most, so that an app that waits for it on its UI thread goes on.
     */
    public static AutoCloseable stall(DeviceServer device) {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (device) {
                held.countDown();
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }).start();
        try { held.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
        return release::countDown;
    }

    /** Runs the action and fails when it kept the calling thread, the UI thread here, for three seconds or more. */
    public static void quick(String what, Runnable action) {
        long start = System.nanoTime();
        action.run();
        long millis = (System.nanoTime() - start) / 1000000;
        if (millis >= 3000) fail(what + " kept the UI thread for " + millis + " ms");
    }

    /** Starts the activity that the given one asked for, with its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName()))
            next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no " + type.getSimpleName() + " was started");
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        return controller.get();
    }

    /** The values screen as the main screen's Control (admin false) or Manage button opens it, once loaded. */
    public static ValuesActivity openValues(String ip, boolean admin, String id, String pass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValuesActivity.class)
                .putExtra("ip", ip).putExtra("admin", admin).putExtra("id", id).putExtra("pass", pass);
        ValuesActivity values = Robolectric.buildActivity(ValuesActivity.class, intent).setup().get();
        waitFor("the values screen", () -> values.isFinishing() || loaded(values));
        return values;
    }

    /** The Device page shows the parsed device, not the empty one built before parsing. */
    private static boolean loaded(ValuesActivity values) {
        Fragment first = page(values, DeviceFrag.class);
        if (first == null) first = page(values, DeviceFragAdmin.class);
        return first != null && !rows(first.getView(), R.id.listView).get(0).endsWith(": error");
    }

    /** Selects a tab as a tap on it does and returns its page once shown. */
    public static <F extends Fragment> F tab(FragmentActivity activity, int index, Class<F> type) {
        activity.getActionBar().setSelectedNavigationItem(index);
        waitFor(type.getSimpleName(), () -> page(activity, type) != null);
        return page(activity, type);
    }

    /** The resumed page fragment of the given type, or null. */
    public static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** The rows of a plain list. */
    public static List<String> rows(View root, int listId) {
        Adapter adapter = ((ListView) root.findViewById(listId)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        return rows;
    }

    /** The group titles of an expandable list. */
    public static List<String> groups(View root, int listId) {
        ExpandableListAdapter adapter = ((ExpandableListView) root.findViewById(listId)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) rows.add(String.valueOf(adapter.getGroup(i)));
        return rows;
    }

    /** The controller stand-in on a free port of this machine, serving the demo data; user admin/admin. */
    public static DeviceServer startDevice() {
        return startDevice(0);
    }

    public static DeviceServer startDevice(int port) {
        return startDevice(port, Paths.get("src/main/res/raw/values.xml"));
    }

    /** The stand-in serving the given values document. */
    public static DeviceServer startDevice(String valuesXml) {
        return startDevice(0, valuesXml);
    }

    public static DeviceServer startDevice(int port, String valuesXml) {
        try {
            Path file = Files.createTempFile("values", ".xml");
            Files.write(file, valuesXml.getBytes(StandardCharsets.UTF_8));
            file.toFile().deleteOnExit();
            return startDevice(port, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static DeviceServer startDevice(int port, Path values) {
        try {
            DeviceServer device = new DeviceServer(port, "admin", "admin", values);
            device.start();
            return device;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A port on which nothing listens. */
    public static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The message of the dialog shown last, framework or support one. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
