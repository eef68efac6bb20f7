package com.seldevel.niduscontrol.fragment_widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.adapter.WeightValuesFragListAdapter;
import com.seldevel.niduscontrol.values_data.WeightSystem;
import com.seldevel.niduscontrol.widget.WidgetWeightSystemActivity;

import java.util.ArrayList;

/**
 * Affiche les poids enregistrés et ceux substitués pour chaque jour d'enregistrement.
 * Utilise l'adaptateur WeightValuesFragListAdapter pour remplir la liste.
 * Affiche pour chaque jour : poids haut, moyen, faible et la valeur du jour.
 */
public class ValuesWeightFrag extends Fragment {

    WeightSystem weightSystem = null;
    /**
     * One label per day, 0 through currentDay inclusive; index i matches childItem index i.
     */
    public ArrayList<String> groupItem; //Labels des jours
    /**
     * Each entry is an ArrayList<String> of four lines: high, average, low, then body weight.
     */
    public ArrayList<Object> childItem; //Labels des poids enregistrés

    /**
     * Créé la vue et rempli la liste.
     * @param inflater Charge la vue
     * @param container Propriété de la vue parent
     * @param savedInstanceState Précédent bundle
     * @return Vue du fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //On récupère la vue
        View rootView = inflater.inflate(R.layout.frag_values, container, false);
        //Chargement du système de suivi pondéral courrant
        weightSystem = ((WidgetWeightSystemActivity) getActivity()).getCurrentWeightSystem();
        //Création des tableaux qui present les different items
        groupItem = new ArrayList<>(); //Contient les valeurs des groupes (les jours)
        childItem = new ArrayList<>(); //Contient les valeurs des enfants (les poids)
        //Remplissage des listes
        fillItems();
        //Remplissage de la liste
        ExpandableListView list = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        list.setDividerHeight(2);
        list.setGroupIndicator(null);
        list.setClickable(true);
        // The lists are handed over after fillItems, so the adapter sees them already full; with
        // no system both stay empty.
        WeightValuesFragListAdapter adapter = new WeightValuesFragListAdapter(groupItem, childItem, new ArrayList<>(), weightSystem);
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        ((ExpandableListView) rootView.findViewById(R.id.expandableListView)).setAdapter(adapter);
        //On retourne la vue
        return rootView;
    }

    /**
     * Charge les différents items si un système de suivi pondéral est sélectionné.
     */
    public void fillItems() {
        if (weightSystem != null) {
            // Inclusive of currentDay, like the graph, so the register list must cover currentDay
            // + 1 days.
            for (int i = 0; i < weightSystem.getCurrentDay() + 1; i++) {
                groupItem.add(getString(R.string.weight_values_day) + " " + i); //Spécification du jour
                ArrayList<String> child = new ArrayList<>();
                // Each day divides by its own register scale but shows the system's unit.
                child.add(getString(R.string.weight_graph_series_high) + " : " + (float)weightSystem.getRegisters().get(i).getHighWeight()/(float)weightSystem.getRegisters().get(i).getScale() + " " + weightSystem.getUnits());
                child.add(getString(R.string.weight_graph_series_average) + " : " + (float)weightSystem.getRegisters().get(i).getMeasuredWeight()/(float)weightSystem.getRegisters().get(i).getScale() + " " + weightSystem.getUnits());
                child.add(getString(R.string.weight_graph_series_low) + " : " + (float)weightSystem.getRegisters().get(i).getLowWeight()/(float)weightSystem.getRegisters().get(i).getScale() + " " + weightSystem.getUnits());
                child.add(getString(R.string.weight_graph_series_table) + " : " + (float)weightSystem.getRegisters().get(i).getBodyWeight()/(float)weightSystem.getRegisters().get(i).getScale() + " " + weightSystem.getUnits());
                childItem.add(child);
            }
        }
    }
}
