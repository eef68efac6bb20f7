/*
 * Shows the sensors from the hosting ValuesActivity's values as an expandable list. Each sensor is
 * a group titled with its name and current reading. Its children are ID, state, value, min, max
 * and last update lines. fillItems builds the titles and two parallel per-sensor lists, one of
 * text lines and one of colors, and both go to ValuesFragListAdapter. On destroy the first visible
 * row is handed back to the activity, and the "selected" argument sets the starting row.
 */
package com.seldevel.niduscontrol.fragment_control;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.adapter.ValuesFragListAdapter;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;

public class SensorsFrag extends Fragment {

    private Values values = null;       // json data of the selected device (control)

    private Button btnLive;             // button live on/off

    /**
     * Read from the "live" argument when arguments are present, and false otherwise.
     */
    private Boolean live = false;

    private ExpandableListView list;

    /**
     * Entry i of groupItem, childItem and childItemTextColor all describe the same sensor. Each
     * child list and its color list have equal length, with one color for each text line.
     */
    public ArrayList<String> groupItem;
    public ArrayList<Object> childItem;
    public ArrayList<Object> childItemTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_values_live, container, false);
        // The cast needs the fragment to be attached to a ValuesActivity; any other host throws
        // ClassCastException.
        values = ((ValuesActivity) getActivity()).getValues();

        groupItem = new ArrayList<String>();
        childItem = new ArrayList<Object>();
        childItemTextColor = new ArrayList<Object>();
        // Must run after the lists are created and values is fetched, since fillItems appends to
        // the lists and reads values.
        fillItems();

        list = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        list.setDividerHeight(2);
        list.setGroupIndicator(null);
        list.setClickable(true);

        ValuesFragListAdapter adapter = new ValuesFragListAdapter(groupItem, childItem, childItemTextColor);
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        ((ExpandableListView) rootView.findViewById(R.id.expandableListView)).setAdapter(adapter);

        int index = 0;
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the list starts at the top, at index 0.
            index = args.getInt("selected");
            live = args.getBoolean("live");
        }

        list.setSelection(index);

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Hands the first visible row to the activity through setSelectedSensors.
        super.onDestroy();
        ((ValuesActivity) getActivity()).setSelectedSensors(list.getFirstVisiblePosition());
    }



    /**
     * method for the list: fill the list with sensors-data
     */
    public void fillItems() {

        for (int i=0; i< values.getSensors().size(); i++) {
            groupItem.add(values.getSensors().get(i).getName());
            ArrayList<String> child = new ArrayList<String>();
            ArrayList<Integer> textColors = new ArrayList<Integer>();

            child.add("ID : "+values.getSensors().get(i).getId());
            textColors.add(Color.BLACK);

            // Only 1 and 0 are known states; any other value reads Unknown in red.
            if (values.getSensors().get(i).getState() == 1) {
                child.add("State : Enabled");
                textColors.add(Color.BLACK);
            } else if (values.getSensors().get(i).getState() == 0) {
                child.add("State : Disabled");
                textColors.add(Color.BLACK);
            } else {
                child.add("State : Unknown");
                textColors.add(Color.RED);
            }

            // A reading of "Err" shows as Err in both the child line and the title, and is red
            // only while the sensor is enabled.
            if (values.getSensors().get(i).getVal().equals("Err")) {
                child.add("Val : Err");
                groupItem.set(i, groupItem.get(i)+"  (Err)");
                if (values.getSensors().get(i).getState() == 1) {
                    textColors.add(Color.RED);
                } else {
                    textColors.add(Color.BLACK);
                }
            } else {
                String suffix = values.getSensors().get(i).getUnits();
                if (!suffix.equals("")) {
                    suffix = " "+suffix;
                }
                // Raw readings are hundredths: "2350" with units "C" gives a title of "Name  (23.5
                // C)". A string that is neither "Err" nor a number makes parseFloat throw
                // NumberFormatException.
                child.add("Val : "+((Float.parseFloat(values.getSensors().get(i).getVal()))/100)+" "+suffix);
                groupItem.set(i, groupItem.get(i)+"  ("+((Float.parseFloat(values.getSensors().get(i).getVal()))/100)+suffix+")");
                // The limits are compared in raw hundredths, the same scale as the unparsed
                // reading, so 2350 against a max of 2000 turns the line red.
                if (Float.parseFloat(values.getSensors().get(i).getVal()) < values.getSensors().get(i).getMin() || Float.parseFloat(values.getSensors().get(i).getVal()) > values.getSensors().get(i).getMax()) {
                    textColors.add(Color.RED);
                } else {
                    textColors.add(Color.BLACK);
                }
            }

            // Min and max are hundredths too: 1000 is shown as 10.0.
            child.add("Min : "+(values.getSensors().get(i).getMin()/100.0F));
            textColors.add(Color.BLACK);

            child.add("Max : "+(values.getSensors().get(i).getMax()/100.0F));
            textColors.add(Color.BLACK);

            child.add("LastUpdate : "+values.getSensors().get(i).getLastUpdate());
            textColors.add(Color.BLACK);

            childItem.add(child);
            childItemTextColor.add(textColors);
        }
    }


}
