/*
 * Lists each analog value held by the hosting ValuesActivity as an expandable group whose title
 * carries the reading, with child rows for its ID, value and last update. onCreateView fetches the
 * shared Values object and resets three parallel lists. It then calls fillItems to fill them and
 * hands the lists to a ValuesFragListAdapter on the page's ExpandableListView. groupItem,
 * childItem and childItemTextColor share one index per analog entry, and each group's child list
 * has a colour list of the same length.
 */
package com.seldevel.niduscontrol.fragment_control;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class AnalogFrag extends Fragment {

    public ArrayList<Object> childItem;
    public ArrayList<String> groupItem;
    public ArrayList<Object> childItemTextColor;
    Values values = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.frag_values, container, false);

        // The cast throws ClassCastException if any other activity hosts this fragment, and values
        // must be set before fillItems runs.
        values = ((ValuesActivity) getActivity()).getValues();

        // Fresh lists on each view creation keep fillItems from appending to the rows of an
        // earlier view.
        groupItem = new ArrayList<>();          //all parents items
        childItem = new ArrayList<>();          //all child items in list of each parent
        childItemTextColor = new ArrayList<>(); //all child items text color in list of each parent

        fillItems();


        ExpandableListView simpleExpandableListView = (ExpandableListView)
                page.findViewById(R.id.expandableListView);

        simpleExpandableListView.setDividerHeight(2);
        simpleExpandableListView.setGroupIndicator(null);
        simpleExpandableListView.setClickable(true);


        ValuesFragListAdapter adapter = new ValuesFragListAdapter(groupItem, childItem, childItemTextColor);
        adapter.setInflater((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                getActivity());
        ExpandableListView expandableListView = (ExpandableListView) page.findViewById(R.id.expandableListView);
        expandableListView.setAdapter(adapter);

        return page;
    }

    public void fillItems(){
        // Each pass adds exactly one group, one child list and one colour list, so index i lines
        // up across all three lists.
        for (int i = 0; i < values.getAnalog().size(); i++) {

            groupItem.add(values.getAnalog().get(i).getName());
            ArrayList<String> child = new ArrayList<>();
            ArrayList<Integer> childColor = new ArrayList<>();


            child.add("ID : "+ values.getAnalog().get(i).getId());
            childColor.add(Color.BLACK);

            // The range is inclusive, so a value equal to valMax is shown. For example, val 55
            // with min 0 and max 50 becomes "Val : Unknown" in red.
            if(values.getAnalog().get(i).getVal() >= values.getAnalog().get(i).getValMin() && values.getAnalog().get(i).getVal() <= values.getAnalog().get(i).getValMax()){
                child.add("Val : "+ values.getAnalog().get(i).getVal());
                // This overwrites the plain name added above at index i, which lines up because
                // groupItem grows by one per pass; name Temp with val 21 becomes "Temp  (21)".
                groupItem.set(i,values.getAnalog().get(i).getName()+"  ("+ values.getAnalog().get(i).getVal()+")");
                childColor.add(Color.BLACK);
            }else{
                child.add("Val : Unknown");
                groupItem.set(i,values.getAnalog().get(i).getName()+"  (Unknown)");
                childColor.add(Color.RED);
            }

            child.add("LastUpdate : "+ values.getAnalog().get(i).getLastUpdate());
            childColor.add(Color.BLACK);

            childItem.add(child);
            childItemTextColor.add(childColor);
        }
    }
}
