/*
 * Shows the device description from the hosting ValuesActivity as a plain list of "label : value"
 * rows. onCreateView fetches the Device and has fillItems build nine strings into items. It then
 * gives them to an ArrayAdapter that uses the platform's one-line list item layout.
 */
package com.seldevel.niduscontrol.fragment_control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.device_data.Device;

import java.util.ArrayList;

public class DeviceFrag extends Fragment{

    ArrayList<String> items = null;
    Device device = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.frag_device, container, false);

        // The cast throws ClassCastException under any other host activity, and device must be set
        // before fillItems runs.
        device = ((ValuesActivity) getActivity()).getDevice();

        items = new ArrayList<>();

        fillItems();

        ListView lv1 = (ListView) page.findViewById(R.id.listView);
        lv1.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));

        return page;
    }

    /**
     * Adds nine rows in a fixed order; string concatenation turns any null reference field into
     * the text "null" rather than failing.
     */
    public void fillItems(){
        items.add("Version : "+device.getVersion());
        items.add("XmlVer : "+device.getXmlVer());
        items.add("MAC : "+device.getMac());
        items.add("Model : "+device.getModel());
        items.add("Vendor : "+device.getVendor());
        items.add("SVendor : "+device.getsVendor());
        items.add("DeviceName : "+device.getDeviceName());
        items.add("Date : "+device.getDate());
        items.add("UpTime : "+device.getUpTime());
    }
}
