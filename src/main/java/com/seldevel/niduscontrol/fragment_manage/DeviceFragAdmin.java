/*
 * Shows the device record held by the hosting ValuesActivity as a flat list of nine "Label :
 * value" lines. fillItems builds the lines, and they go with the activity to
 * DeviceFragAdminListAdapter.
 */
package com.seldevel.niduscontrol.fragment_manage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.adapter.DeviceFragAdminListAdapter;
import com.seldevel.niduscontrol.device_data.Device;

import java.util.ArrayList;

public class DeviceFragAdmin extends Fragment {

    Device device = null;
    ListView list = null;

    public ArrayList<String> groupItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_device, container, false);
        // The cast requires a ValuesActivity host, and fillItems reads device, so this must come
        // first.
        device = ((ValuesActivity) getActivity()).getDevice();

        groupItem = new ArrayList<String>();
        // A single-level list is used here, so no child or color lists are built.
        fillItems();

        list = (ListView) rootView.findViewById(R.id.listView);

        DeviceFragAdminListAdapter adapter = new DeviceFragAdminListAdapter(groupItem, (ValuesActivity) getActivity());
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        list.setAdapter(adapter);

        return rootView;
    }


    public void fillItems() {
        // Each getter result is joined as text, so a null value appears as "null".
        groupItem.add("Version : " + device.getVersion());
        groupItem.add("XmlVer : " + device.getXmlVer());
        groupItem.add("MAC : " + device.getMac());
        groupItem.add("Model : " + device.getModel());
        groupItem.add("Vendor : " + device.getVendor());
        groupItem.add("SVendor : " + device.getsVendor());
        groupItem.add("DeviceName : " + device.getDeviceName());
        groupItem.add("Date : " + device.getDate());
        groupItem.add("UpTime : " + device.getUpTime());
    }

}
