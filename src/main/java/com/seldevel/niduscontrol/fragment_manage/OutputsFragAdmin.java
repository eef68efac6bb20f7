/*
 * Shows the outputs from the hosting ValuesActivity's values as an expandable list, one group per
 * output titled with its name. ID, invert, value, alarm and last update are the child lines.
 * fillItems builds the titles and, per output, a line list and an equal-length color list. These
 * go to OutputsFragAdminListAdapter together with the activity.
 */
package com.seldevel.niduscontrol.fragment_manage;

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
import com.seldevel.niduscontrol.adapter.OutputsFragAdminListAdapter;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;

public class OutputsFragAdmin extends Fragment {

    Values values = null;

    public ArrayList<String> groupItem;
    public ArrayList<Object> childItem;
    public ArrayList<Object> childItemTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_values, container, false);

        // Requires a ValuesActivity host, and fillItems below reads values, so this must come
        // before it.
        values = ((ValuesActivity) getActivity()).getValues();

        groupItem = new ArrayList<String>();
        childItem = new ArrayList<Object>();
        childItemTextColor = new ArrayList<Object>();
        fillItems();

        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        list.setDividerHeight(2);
        list.setGroupIndicator(null);
        list.setClickable(true);

        OutputsFragAdminListAdapter adapter = new OutputsFragAdminListAdapter(groupItem, childItem, childItemTextColor, (ValuesActivity) getActivity());
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        ((ExpandableListView) rootView.findViewById(R.id.expandableListView)).setAdapter(adapter);

        return rootView;
    }


    public void fillItems() {
        for (int i=0; i<values.getOutputs().size(); i++) {
            groupItem.add(values.getOutputs().get(i).getName());
            ArrayList<String> child = new ArrayList<String>();
            ArrayList<Integer> textColor = new ArrayList<Integer>();

            child.add("ID : "+values.getOutputs().get(i).getId());
            textColor.add(Color.BLACK);

            // Only 1 means enabled; every other invert value, including unexpected ones, reads
            // Disabled.
            if (values.getOutputs().get(i).getInvert() == 1) {
                child.add("Invert : Enabled");
                textColor.add(Color.BLACK);
            } else {
                child.add("Invert : Disabled");
                textColor.add(Color.BLACK);
            }

            // ON and OFF each get their own near-black color value, distinct from Color.BLACK and
            // from each other. Any value besides 1 or 0 reads Unknown in red.
            if (values.getOutputs().get(i).getVal() == 1) {
                child.add("Val : ON");
                textColor.add(Color.rgb(2,2,2));
            } else if (values.getOutputs().get(i).getVal() == 0) {
                child.add("Val : OFF");
                textColor.add(Color.rgb(1,1,1));
            } else {
                child.add("Val : Unknown");
                textColor.add(Color.RED);
            }

            // Alarm, like invert, has no Unknown case: anything but 1 reads No.
            if (values.getOutputs().get(i).getAlarm() == 1) {
                child.add("Alarm : Yes");
                textColor.add(Color.BLACK);
            } else {
                child.add("Alarm : No");
                textColor.add(Color.BLACK);
            }

            child.add("LastUpdate : "+values.getOutputs().get(i).getLastUpdate());
            textColor.add(Color.BLACK);

            // Five lines and five colors per output, while the group title stays the plain name.
            childItem.add(child);
            childItemTextColor.add(textColor);
        }
    }

}
