/*
 * Lists the watchdog ping entries from the hosting ValuesActivity's values in an expandable list,
 * one group per entry titled by its name. For each entry, fillItems builds child lines for ID,
 * host, state, alarm, value and last update, along with a matching list of text colors. Both go to
 * ValuesFragListAdapter. The title carries no reading, and the list position is not saved.
 */
package com.seldevel.niduscontrol.fragment_control;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.adapter.ValuesFragListAdapter;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;

public class WatchdogFrag extends Fragment {

    Values values = null;

    public ArrayList<String> groupItem;
    public ArrayList<Object> childItem;
    public ArrayList<Object> childItemTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_values, container, false);
        // Requires a ValuesActivity host; the cast fails for any other activity.
        values = ((ValuesActivity) getActivity()).getValues();

        groupItem = new ArrayList<String>();
        childItem = new ArrayList<Object>();
        childItemTextColor = new ArrayList<Object>();
        // Runs after the three lists exist and values is set, because it appends to them and reads
        // values.
        fillItems();

        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        list.setDividerHeight(2);
        list.setGroupIndicator(null);
        list.setClickable(true);

        ValuesFragListAdapter adapter = new ValuesFragListAdapter(groupItem, childItem, childItemTextColor);
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        ((ExpandableListView) rootView.findViewById(R.id.expandableListView)).setAdapter(adapter);

        return rootView;
    }


    public void fillItems() {
        // Each pass adds one group, one child list and one color list, so index i stays aligned
        // across all three.
        for (int i=0; i<values.getWatchdog().getPing().size(); i++) {
            groupItem.add(values.getWatchdog().getPing().get(i).getName());
            ArrayList<String> child = new ArrayList<String>();
            ArrayList<Integer> textColor = new ArrayList<Integer>();

            child.add("ID : "+values.getWatchdog().getPing().get(i).getId());
            textColor.add(Color.BLACK);
            child.add("Host : "+values.getWatchdog().getPing().get(i).getHost());
            textColor.add(Color.BLACK);

            // States other than 1 or 0 read Unknown in red, and the alarm below is handled the
            // same way.
            if (values.getWatchdog().getPing().get(i).getState() == 1) {
                child.add("State : Enabled");
                textColor.add(Color.BLACK);
            } else if (values.getWatchdog().getPing().get(i).getState() == 0) {
                child.add("State : Disabled");
                textColor.add(Color.BLACK);
            } else {
                child.add("State : Unknown");
                textColor.add(Color.RED);
            }

            if (values.getWatchdog().getPing().get(i).getAlarm() == 1) {
                child.add("Alarm : Yes");
                textColor.add(Color.BLACK);
            } else if (values.getWatchdog().getPing().get(i).getAlarm() == 0) {
                child.add("Alarm : No");
                textColor.add(Color.BLACK);
            } else {
                child.add("Alarm : Unknown");
                textColor.add(Color.RED);
            }

            // A negative value counts as an error and is shown in red. Zero and above are printed
            // as they are, so 12 gives "Val : 12".
            if (values.getWatchdog().getPing().get(i).getVal() < 0) {
                child.add("Val : Error");
                textColor.add(Color.RED);
            } else {
                child.add("Val : "+values.getWatchdog().getPing().get(i).getVal());
                textColor.add(Color.BLACK);
            }

            child.add("LastUpdate : "+values.getWatchdog().getPing().get(i).getLastUpdate());
            textColor.add(Color.BLACK);

            // Each child list and its color list hold six entries, one color per line.
            childItem.add(child);
            childItemTextColor.add(textColor);
        }
    }
}
