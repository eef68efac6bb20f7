/*
 * Lists each input from the hosting ValuesActivity's Values as an expandable group titled by its
 * name. Each group has six detail rows: ID, Invert, Val, ValPC, Alarm and LastUpdate. onCreateView
 * fetches Values, resets the three parallel lists, calls fillItems and hands the lists to a
 * ValuesFragListAdapter on the page's ExpandableListView. Every row gets a colour, so each group's
 * child list and colour list stay the same length, and red marks an unknown Val or a negative
 * ValPC.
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

public class InputsFrag extends Fragment {

    public ArrayList<Object> childItem;
    public ArrayList<String> groupItem;
    public ArrayList<Object> childItemTextColor;
    Values values = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.frag_values, container, false);

        // The cast throws ClassCastException under any other host activity, and fillItems needs
        // values set here.
        values = ((ValuesActivity) getActivity()).getValues();

        // Fresh lists each time keep fillItems from appending to the rows of an earlier view.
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
        // Each input adds one group, one child list and one colour list, so index i lines up
        // across all three lists.
        for (int i = 0; i < values.getInputs().size(); i++) {

            groupItem.add(values.getInputs().get(i).getName());
            ArrayList<String> child = new ArrayList<>();
            ArrayList<Integer> childColor = new ArrayList<>();

            child.add("ID : "+ values.getInputs().get(i).getId());
            childColor.add(Color.BLACK);

            // Invert codes other than 1 or 0 read Unknown but, unlike Val, stay black.
            if(values.getInputs().get(i).getInvert() == 1){
                child.add("Invert : Enabled");
                childColor.add(Color.BLACK);
            }else if(values.getInputs().get(i).getInvert() == 0){
                child.add("Invert : Disabled");
                childColor.add(Color.BLACK);
            }else{
                child.add("Invert : Unknown");
                childColor.add(Color.BLACK);
            }

            // 1 shows ON and 0 shows OFF, each with its own colour, while any other value, such as
            // 2, shows Unknown in red.
            if(values.getInputs().get(i).getVal() == 1){
                child.add("Val : ON");
                childColor.add(Color.rgb(2,2,2));
            }else if(values.getInputs().get(i).getVal() == 0){
                child.add("Val : OFF");
                childColor.add(Color.rgb(1,1,1));
            }else{
                child.add("Val : Unknown");
                childColor.add(Color.RED);
            }

            // Zero counts as a valid ValPC, and only negative values become Error in red.
            if(values.getInputs().get(i).getValPC() >= 0){
                child.add("ValPC : "+ values.getInputs().get(i).getValPC());
                childColor.add(Color.BLACK);
            }else{
                child.add("ValPC : Error");
                childColor.add(Color.RED);
            }

            // Alarm 1 is Yes, 0 is No and anything else is Unknown, all in black.
            if(values.getInputs().get(i).getAlarm() == 1){
                child.add("Alarm : Yes");
                childColor.add(Color.BLACK);
            }else if(values.getInputs().get(i).getAlarm() == 0){
                child.add("Alarm : No");
                childColor.add(Color.BLACK);
            }else{
                child.add("Alarm : Unknown");
                childColor.add(Color.BLACK);
            }

            child.add("LastUpdate : "+ values.getInputs().get(i).getLastUpdate());
            childColor.add(Color.BLACK);

            childItem.add(child);
            childItemTextColor.add(childColor);
        }
    }
}
