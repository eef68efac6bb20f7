package com.seldevel.niduscontrol.fragment_widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.adapter.WeightInfoFragListAdapter;
import com.seldevel.niduscontrol.values_data.WeightSystem;
import com.seldevel.niduscontrol.widget.WidgetWeightSystemActivity;

import java.util.ArrayList;

/**
 * Affiche les informations de suivi pondéral actuelles. Il utilise le WeightInfoFragListAdapter pour remplir la liste.
 * On affiche :<br>
 * Le jour en cours de suivi et le nombre d'échantillons valides<br>
 * La valeur brute et sa date<br>
 * La dernière valeur, son nombre et sa date<br>
 * Le poids moyen du jour<br>
 * Le poids le plus faible du jour et sa date<br>
 * Le poids le plus haut du jour et sa date.
 */
public class InfoWeightFrag extends Fragment {

    /**
     * Alternates label and value strings; the adapter receives them as one flat list.
     */
    ArrayList<String> items = null;
    WeightSystem weightSystem = null;

    /**
     * Construit la vue de la fragment.
     * @param inflater Charge la vue
     * @param container Propriété de la vue parent
     * @param savedInstanceState Précédent bundle
     * @return La vue du fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //On récupère la vue
        View rootView = inflater.inflate(R.layout.frag_weight_info, container, false);
        //Chargement du système de suivi pondéral courrant
        weightSystem = ((WidgetWeightSystemActivity) getActivity()).getCurrentWeightSystem();
        //Création du tableau qui present les different items
        items = new ArrayList<>();
        fillItems();
        //Remplissage de la liste
        ListView list = (ListView) rootView.findViewById(R.id.listView);
        WeightInfoFragListAdapter adapter = new WeightInfoFragListAdapter(items);
        adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
        list.setAdapter(adapter);
        //On retourne la vue
        return rootView;
    }

    /**
     * On charge l'ArrayList items. Si aucun système de suivi pondéral est disponible on affiche un message.
     */
    public void fillItems() {
        if (weightSystem != null) {
            items.add(getString(R.string.weight_info_cd));
            // Everything for today reads register currentDay, so the list of registers must hold
            // at least currentDay + 1 entries.
            items.add(weightSystem.getCurrentDay() + " (" + weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getSampleNumber() + " " + getString(R.string.weight_info_valid_read) + ")");
            items.add(getString(R.string.weight_info_cw));
            // Raw and last values use the system-wide scale, while the day figures below use each
            // register's own scale.
            items.add((float)weightSystem.getStatRawVal()/(float)weightSystem.getScale() + " " + weightSystem.getUnits() + " (" + weightSystem.getStatRawDate() + ")");
            items.add(getString(R.string.weight_info_lm));
            // Example: last value 800 at scale 10 with 3 samples shows "80.0 <units> / 3
            // (<date>)".
            items.add((float)weightSystem.getStatLastVal()/(float)weightSystem.getScale() + " " + weightSystem.getUnits() + " / " + weightSystem.getStatLastNumber() + " (" + weightSystem.getStatLastDate() + ")");
            items.add(getString(R.string.weight_info_aw));
            items.add((float)weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getMeasuredWeight()/(float)weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getScale() + " " + weightSystem.getUnits());
            items.add(getString(R.string.weight_info_lw));
            items.add((float)weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getLowWeight()/(float)weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getScale() + " " + weightSystem.getUnits() + " (" + weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getLowWeightDate() + ")");
            items.add(getString(R.string.weight_info_hw));
            items.add((float)weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getHighWeight()/(float)weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getScale() + " " + weightSystem.getUnits() + " (" + weightSystem.getRegisters().get((int)weightSystem.getCurrentDay()).getHighWeightDate() + ")");
        }
        else {
            // With no system the list holds only these two message lines instead of label/value
            // pairs.
            items.add(getString(R.string.weight_no_system_msg));
            items.add(getString(R.string.weight_no_system_msg_2));
        }
    }
}
