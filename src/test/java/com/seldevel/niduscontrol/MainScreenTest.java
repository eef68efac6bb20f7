package com.seldevel.niduscontrol;

import static com.seldevel.niduscontrol.Screens.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.seldevel.niduscontrol.activities.MainActivity;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.fragment_control.DeviceFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void demoAddressShowsDemoStatusAndControlListsTheDemoDevice() {
        MainActivity main = launch(MainActivity.class, "1.2.3.4");
        assertEquals("Demo", ((TextView) main.findViewById(R.id.textView3)).getText().toString());
        assertEquals("1.2.3.4", ((TextView) main.findViewById(R.id.textView5)).getText().toString());

        main.findViewById(R.id.button_main_1).performClick();
        ValuesActivity values = follow(main, ValuesActivity.class);
        waitFor("the demo device", () -> {
            DeviceFrag device = page(values, DeviceFrag.class);
            return device != null && rows(device.getView(), R.id.listView).contains("DeviceName : Demo Hall");
        });
    }
}
