package com.seldevel.niduscontrol;

import android.widget.TextView;

import com.seldevel.niduscontrol.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, for the address in -Dip (default 127.0.0.1:8080, the
 * controller stand-in), and prints what the main screen shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity main = Screens.launch(System.getProperty("ip", "127.0.0.1:8080"));
        System.out.println("Status : " + ((TextView) main.findViewById(R.id.textView3)).getText());
        System.out.println("IP : " + ((TextView) main.findViewById(R.id.textView5)).getText());
    }
}
