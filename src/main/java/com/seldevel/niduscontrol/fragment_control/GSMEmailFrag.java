/*
 * Shows the GSM modems and then the email accounts from the hosting ValuesActivity's Values as
 * groups of one expandable list, turning numeric state codes into readable text. onCreateView
 * resets groupItem and childItem, calls fillItems, and passes both lists to a
 * ValuesFragListAdapter. Modem groups take indexes 0 to m-1 and email groups follow them, so a
 * group's position depends on the number of modems.
 */
package com.seldevel.niduscontrol.fragment_control;

import android.content.Context;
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

public class GSMEmailFrag extends Fragment {

    public ArrayList<Object> childItem;
    public ArrayList<String> groupItem;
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

        fillItems();


        ExpandableListView simpleExpandableListView = (ExpandableListView)
                page.findViewById(R.id.expandableListView);

        simpleExpandableListView.setDividerHeight(2);
        simpleExpandableListView.setGroupIndicator(null);
        simpleExpandableListView.setClickable(true);


        // Unlike the analog and inputs fragments, no per-row colours are built here, and the third
        // argument is a new empty list.
        ValuesFragListAdapter adapter = new ValuesFragListAdapter(groupItem, childItem, new ArrayList<>());
        adapter.setInflater((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                getActivity());
        ExpandableListView expandableListView = (ExpandableListView) page.findViewById(R.id.expandableListView);
        expandableListView.setAdapter(adapter);

        return page;
    }

    public void fillItems(){

        // Each modem group holds nine rows: ID, State, Network State, Signal, the Last Message
        // header and its four indented details.
        for (int i = 0; i < values.getModems().size(); i++) {

            groupItem.add(values.getModems().get(i).getName());

            ArrayList<String> child = new ArrayList<>();

            child.add("ID : "+ values.getModems().get(i).getId());

            // State codes 0 to 3 map to Disabled, Local, Local + Server and Client, and any other
            // value, such as 4 or -1, reads Unknown.
            if(values.getModems().get(i).getState() == 3)
                child.add("State : Client");
            else if(values.getModems().get(i).getState() == 2)
                child.add("State : Local + Server");
            else if(values.getModems().get(i).getState() == 1)
                child.add("State : Local");
            else if(values.getModems().get(i).getState() == 0)
                child.add("State : Disabled");
            else
                child.add("State : Unknown");


            // Only 1 and 0 are known network states, and every other code reads Unknown.
            if(values.getModems().get(i).getmState() == 1)
                child.add("Network State : Connected");
            else if(values.getModems().get(i).getmState() == 0)
                child.add("Network State : Not Connected");
            else
                child.add("Network State : Unknown");


            // Signal is a 0 to 5 bar count; the default branch catches 0 and every out-of-range
            // value, so 7 or -1 also shows "None (0/5)".
            switch (values.getModems().get(i).getSignal()) {
                case 5:
                    child.add("Signal : Very Strong (5/5)");
                    break;
                case 4:
                    child.add("Signal : Strong (4/5)");
                    break;
                case 3:
                    child.add("Signal : Normal (3/5)");
                    break;
                case 2:
                    child.add("Signal : Weak (2/5)");
                    break;
                case 1:
                    child.add("Signal : Very Weak (1/5)");
                    break;
                default:
                    child.add("Signal : None (0/5)");
                    break;
            }


            // This header row carries no value, and the next four rows use five leading tabs to
            // read as its details.
            child.add("Last Message ");
            switch (values.getModems().get(i).getLastComMState()) {
                case 0:
                    child.add("\t\t\t\t\tState : Error");
                    break;
                case 1:
                    child.add("\t\t\t\t\tState : Success");
                    break;
                default:
                    child.add("\t\t\t\t\tState : Unknown");
                    break;
            }
            child.add("\t\t\t\t\tDate : "+ values.getModems().get(i).getLastComDate());
            child.add("\t\t\t\t\tSMS : "+ values.getModems().get(i).getLastComSms());
            child.add("\t\t\t\t\tMessage : "+ values.getModems().get(i).getLastComMsg());

            childItem.add(child);
        }

        // Email groups are appended after all modem groups and hold eight rows: ID, State, SMTP
        // State, the Last Message header and its four indented details.
        for (int i = 0; i < values.getEmail().size(); i++) {

            groupItem.add(values.getEmail().get(i).getName());

            ArrayList<String> child = new ArrayList<>();


            child.add("ID : "+ values.getEmail().get(i).getId());


            // 1 is Enabled and 0 is Disabled, and any other code reads Unknown.
            if(values.getEmail().get(i).getState() == 1)
                child.add("State : Enabled");
            else if(values.getEmail().get(i).getState() == 0)
                child.add("State : Disabled");
            else
                child.add("State : Unknown");

            if(values.getEmail().get(i).getmState() == 1)
                child.add("SMTP State : Connected");
            else if(values.getEmail().get(i).getmState() == 0)
                child.add("SMTP State : Not Connected");
            else
                child.add("SMTP State : Unknown");


            child.add("Last Message ");
            // This uses the same mapping as the modem branch: 0 is Error, 1 is Success and
            // anything else is Unknown.
            switch (values.getEmail().get(i).getLastComMState()) {
                case 0:
                    child.add("\t\t\t\t\tState : Error");
                    break;
                case 1:
                    child.add("\t\t\t\t\tState : Success");
                    break;
                default:
                    child.add("\t\t\t\t\tState : Unknown");
                    break;
            }
            child.add("\t\t\t\t\tDate : "+ values.getEmail().get(i).getLastComDate());
            child.add("\t\t\t\t\tEmail : "+ values.getEmail().get(i).getLastComEmail());
            child.add("\t\t\t\t\tMessage : "+ values.getEmail().get(i).getLastComMsg());

            childItem.add(child);
        }
    }
}
