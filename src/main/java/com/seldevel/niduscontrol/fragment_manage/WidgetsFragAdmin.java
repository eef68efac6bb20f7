package com.seldevel.niduscontrol.fragment_manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Permet de gérer les widgets. Affiche une liste à choix unique des widgets possibles.<br>
 * En cliquant sur un éléments on affiche une boite de dialogue, qui varie selon l'item, pour de paramétrage.<br>
 * L'état des widgets est ensuite stocker dans les préférences.<br>
 * Affiche "Non disponible" pour la météo si elle n'est pas activée.
 */
public class WidgetsFragAdmin extends Fragment {

    /**
     * Widget labels in display order; the list position saved as "indexWidget" indexes into this
     * order, so inserting or reordering entries changes what a stored index means.
     */
    ArrayList<String> items = null;
    private Values values = null;
    private SharedPreferences settings;

    /**
     * Configuration de l'affichage de la fragment.
     * Récupère et restaure les préférences.
     * @param inflater Permet le remplissage des items
     * @param container Propriété de la vue parent
     * @param savedInstanceState Précédent bundle
     * @return La vue du fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Préférences
        values = ((ValuesActivity)getActivity()).getValues();
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // -1 marks "nothing saved yet"; any other stored value is used directly as a list
        // position.
        int index = settings.getInt("indexWidget", -1);
        //Vue
        View rootView = inflater.inflate(R.layout.frag_widgets, container, false);
        //Initialise les items
        items = new ArrayList<String>();
        // Must run before the adapter is built, since the adapter shows this list as it stands at
        // this point.
        fillItems();
        //Remplir la liste (en même temps les modifications des préférences possibles)
        final ListView list=(ListView)rootView.findViewById(R.id.listWidgets);
        list.setAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_single_choice,items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        //Restaure l'état
        if (index != -1) {
            // The saved position is applied without a bounds check against the current item count.
            list.setItemChecked(index, true);
        }
        else {
            // Position 0 is the "none" entry added first by fillItems.
            list.setItemChecked(0, true); //Choix "Aucun" = 0
        }
        //Clique sur un élément
        final int[] previousChecked = {list.getCheckedItemPosition()};
        // By the time this runs, the single-choice ListView has already moved its check to the
        // tapped row, so getCheckedItemPosition() is the new choice, not the old one.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Si la météo n'est pas dispo on empêche la sélection
                if (!values.isMeteoEnable() && items.get(list.getCheckedItemPosition()).contains(getString(R.string.widget_weather))) {
                    // The weather label carries a "not available" suffix when disabled, so
                    // contains() still matches it; re-checking the earlier row undoes the tap and
                    // nothing is saved.
                    list.setItemChecked(previousChecked[0], true);
                }
                //Sinon
                else {
                    // Remembered so a later tap on unavailable weather can return to this row.
                    previousChecked[0] = list.getCheckedItemPosition();
                    //Déclaration du préférence - Stockage de la position
                    final SharedPreferences.Editor editor = settings.edit();
                    // The editor is kept final because the dialog buttons below reuse it to write
                    // their own keys.
                    editor.putInt("indexWidget", list.getCheckedItemPosition());
                    editor.apply();
                    //Paramétrage du widget selon l'élément cliqué
                    //Personnalisé
                    if (items.get(list.getCheckedItemPosition()).equals(getString(R.string.widget_custom))) {
                        //Préférence
                        final ArrayList<String> selectedSensorsId = new ArrayList<String>();
                        // No saved set yields an empty selection; the ids are copied into a list
                        // so the dialog can edit them.
                        Set<String> set = settings.getStringSet("selectedSensorsId", null);
                        if (set != null) {
                            selectedSensorsId.addAll(set);
                        }
                        //Boite de dialogue
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.widget_custom_dialog_title));
                        //Charge la liste des capteurs
                        String[] sensors = new String[values.getSensors().size()];
                        for (int i = 0; i < values.getSensors().size(); i++) {
                            // Label example: a sensor named "Temp" with units "°C" shows as "Temp
                            // (°C)".
                            sensors[i] = values.getSensors().get(i).getName() + " (" + values.getSensors().get(i).getUnits() + ")";
                        }
                        //Quels sont les capteurs à afficher cochés ?
                        boolean[] isSelectedArray = new boolean[sensors.length];
                        for (int i = 0 ; i < isSelectedArray.length ; i++) {
                            // Ids are kept as strings because preferences store only a string set;
                            // a sensor is pre-checked when its id text is in the saved set.
                            if (selectedSensorsId.contains(values.getSensors().get(i).getId() + "")) isSelectedArray[i] = true;
                            else isSelectedArray[i] = false;
                        }
                        builder.setMultiChoiceItems(sensors, isSelectedArray, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Checking a row appends its id without a duplicate check; the
                                // HashSet built on OK collapses any duplicates.
                                if (isChecked) selectedSensorsId.add(values.getSensors().get(which).getId() + "");
                                else if (selectedSensorsId.contains(values.getSensors().get(which).getId() + "")) selectedSensorsId.remove(values.getSensors().get(which).getId() + "");
                            }
                        });
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Stockage des positions sélectionnées dans les préférences
                                Set<String> set = new HashSet<String>();
                                // Selections are written only on OK; Cancel leaves the stored set
                                // as it was.
                                set.addAll(selectedSensorsId);
                                editor.putStringSet("selectedSensorsId", set);
                                editor.apply();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    //Unité
                    else if (items.get(list.getCheckedItemPosition()).equals(getString(R.string.widget_units))) {
                        //Préférence
                        final String[] selectedUnits = {" "};
                        // A single space stands for "no unit selected"; the one-element array lets
                        // the dialog listener change it.
                        selectedUnits[0] = settings.getString("selectedUnits", " ");
                        //Boite de dialogue
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.widget_custom_dialog_title));
                        //On récupère les unités disponibles
                        final ArrayList<String> units = new ArrayList<String>();
                        for (int i = 0; i < values.getSensors().size(); i++) {
                            // Keeps each unit once, in first-seen sensor order, and drops empty
                            // units.
                            if (!units.contains(values.getSensors().get(i).getUnits()) && !values.getSensors().get(i).getUnits().equals("")) { //On ne reprend que les nouvelles unités non vides
                                units.add(values.getSensors().get(i).getUnits());
                            }
                        }
                        final String[] unitsArray = new String[units.size()];
                        for (int i = 0; i < units.size(); i++) {
                            unitsArray[i] = units.get(i);
                        }
                        //On recherche s'il y a une sélection dejà effectuer
                        int checkedItem = -1;
                        // Stays -1, showing no row checked, when the saved unit is the blank
                        // default or no sensor still uses it.
                        for (int i = 0; i < unitsArray.length; i++) {
                            if (unitsArray[i].equals(selectedUnits[0])) {
                                checkedItem = i;
                            }
                        }
                        //On construit la boite
                        builder.setSingleChoiceItems(unitsArray, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping the unit already selected clears it back to the blank
                                // marker; any other tap selects that unit.
                                if (!selectedUnits[0].equals(unitsArray[which])) {
                                    selectedUnits[0] = unitsArray[which];
                                }
                                else selectedUnits[0] = " ";
                            }
                        });
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Stockage des positions sélectionnées dans les préférences
                                editor.putString("selectedUnits", selectedUnits[0]);
                                editor.apply();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Inscrit les widgets possible dans les items.
     */
    public void fillItems() {
        items.add(getString(R.string.widget_none));
        // The suffix changes the label, so code comparing against the weather string must use
        // contains(), not equals().
        if (!values.isMeteoEnable()) items.add(getString(R.string.widget_weather) + " " + getString(R.string.widget_not_available));
        else items.add(getString(R.string.widget_weather));
        items.add(getString(R.string.widget_units));
        items.add(getString(R.string.widget_custom));
        items.add(getString(R.string.widget_weight));
    }
}
