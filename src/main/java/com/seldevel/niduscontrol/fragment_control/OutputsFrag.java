/*
 * Shows the outputs held by the hosting ValuesActivity as an expandable list. onCreateView gets
 * the Values, fillItems turns each output into a group title with a list of detail lines and a
 * matching list of text colors, and a ValuesFragListAdapter displays them. fillItems must run
 * after the three lists are created and before the adapter is built, because the adapter receives
 * those same list objects.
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

public class OutputsFrag extends Fragment
{
    Values values = null;
    public ArrayList<String> groupItem;
    public ArrayList<Object> childItem;
    public ArrayList<Object> childItemTextColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.frag_values, container, false);

        // The cast requires the host activity to be a ValuesActivity; any other host throws a
        // ClassCastException here.
        values = ((ValuesActivity) getActivity()).getValues();

        // These lists run in parallel: entry n of groupItem titles entry n of childItem, and
        // childItemTextColor holds one color per detail line at the same positions.
        groupItem = new ArrayList<>();
        childItem = new ArrayList<>();
        childItemTextColor = new ArrayList<>();

        //on remplit notre listadapter avec les données
        fillItems();

        ExpandableListView list = ((ExpandableListView) view.findViewById(R.id.expandableListView));

        //on lui met la grandeur du séparateur fixe
        list.setDividerHeight(2);
        //on met les groupe de child sans indicateur
        list.setGroupIndicator(null);
        //on lui met l'object cliquable
        list.setClickable(true);

        //on déclare notre adapter avec la liste de groupe et child pour remplir le expandableList
        ValuesFragListAdapter mNewAdapter = new ValuesFragListAdapter(groupItem, childItem, childItemTextColor);
        mNewAdapter.setInflater((LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE ), getActivity());
        ((ExpandableListView) view.findViewById(R.id.expandableListView)).setAdapter(mNewAdapter);


        return view;
    }

    public void fillItems()
    {
        // Outputs are handled in list order, one group each; an empty outputs list gives an empty
        // view.
        for(int i = 0; i < values.getOutputs().size(); i++)
        {
            groupItem.add(values.getOutputs().get(i).getName());

            ArrayList<String> child = new ArrayList<>();
            ArrayList<Integer> childColor = new ArrayList<>();

            child.add("ID : " + values.getOutputs().get(i).getId());
            childColor.add(Color.BLACK);

            // A value of 1 shows Enabled and 0 shows Disabled; any other value, for example -1,
            // shows Unknown, still in black.
            if(values.getOutputs().get(i).getInvert() == 1)
            {
                child.add("Invert : Enabled");
                childColor.add(Color.BLACK);
            }
            else if(values.getOutputs().get(i).getInvert() == 0)
            {
                child.add("Invert : Disabled");
                childColor.add(Color.BLACK);
            }
            else
            {
                child.add("Invert : Unknown");
                childColor.add(Color.BLACK);
            }

            if(values.getOutputs().get(i).getVal() == 1)
            {
                child.add("Val : ON");
                // ON and OFF use the near-black colors rgb(2,2,2) and rgb(1,1,1), which are not
                // equal to Color.BLACK or to each other; only an unknown value is red.
                childColor.add(Color.rgb(2, 2, 2));
            }
            else if(values.getOutputs().get(i).getVal() == 0)
            {
                child.add("Val : OFF");
                childColor.add(Color.rgb(1, 1, 1));
            }
            else
            {
                child.add("Val : Unknown");
                childColor.add(Color.RED);
            }

            if(values.getOutputs().get(i).getAlarm() == 1)
            {
                child.add("Alarm : Yes");
                childColor.add(Color.BLACK);
            }
            else if(values.getOutputs().get(i).getAlarm() == 0)
            {
                child.add("Alarm : No");
                childColor.add(Color.BLACK);
            }
            else
            {
                child.add("Alarm : Unknown");
                childColor.add(Color.BLACK);
            }

            child.add("LastUpdate : " + values.getOutputs().get(i).getLastUpdate());
            childColor.add(Color.BLACK);

            // The text list and color list are added together so their indexes stay aligned; each
            // holds exactly five entries.
            childItem.add(child);
            childItemTextColor.add(childColor);
        }
    }
}
