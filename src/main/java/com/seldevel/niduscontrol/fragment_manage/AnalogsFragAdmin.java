/*
 * Shows the analog values from the hosting ValuesActivity as an expandable list, one group per
 * analog titled with its name and reading. ID, value and last update are the child lines.
 * fillItems fills the title list and parallel per-analog line and color lists, which go to
 * AnalogsFragAdminListAdapter along with the activity.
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
import com.seldevel.niduscontrol.adapter.AnalogsFragAdminListAdapter;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;

public class AnalogsFragAdmin extends Fragment {

    Values values = null;

    public ArrayList<String> groupItem;
    public ArrayList<Object> childItem;
    public ArrayList<Object> childItemTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_values, container, false);
        // Needs a ValuesActivity host; the same activity is passed to the adapter below.
        values = ((ValuesActivity) getActivity()).getValues();

        groupItem = new ArrayList<String>();
        childItem = new ArrayList<Object>();
        childItemTextColor = new ArrayList<Object>();
        fillItems();

        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        list.setDividerHeight(2);
        list.setGroupIndicator(null);
        list.setClickable(true);

        AnalogsFragAdminListAdapter adapter = new AnalogsFragAdminListAdapter(groupItem, childItem, childItemTextColor, (ValuesActivity) getActivity());
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        ((ExpandableListView) rootView.findViewById(R.id.expandableListView)).setAdapter(adapter);

        return rootView;
    }


    public void fillItems() {
        for (int i=0; i<values.getAnalog().size(); i++) {
            groupItem.add(values.getAnalog().get(i).getName());
            ArrayList<String> child = new ArrayList<String>();
            ArrayList<Integer> textColor = new ArrayList<Integer>();

            child.add("ID : "+values.getAnalog().get(i).getId());
            textColor.add(Color.BLACK);

            // Zero and above count as a reading: a value of 512 gives the title "Name  (512)". A
            // negative value shows Unknown in red.
            if (values.getAnalog().get(i).getVal() >= 0) {
                child.add("Val : "+values.getAnalog().get(i).getVal());
                // set(i, ...) replaces the name added at the top of this pass. This relies on
                // groupItem starting empty so that its index equals i.
                groupItem.set(i, values.getAnalog().get(i).getName()+"  ("+values.getAnalog().get(i).getVal()+")");
                textColor.add(Color.BLACK);
            } else {
                child.add("Val : Unknown");
                groupItem.set(i, values.getAnalog().get(i).getName()+"  (Unknown)");
                textColor.add(Color.RED);
            }

            child.add("LastUpdate : "+values.getAnalog().get(i).getLastUpdate());
            textColor.add(Color.BLACK);

            // Three lines and three colors per analog, kept in the same order.
            childItem.add(child);
            childItemTextColor.add(textColor);
        }
    }
}
