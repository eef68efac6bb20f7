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
import com.seldevel.niduscontrol.values_data.RegisterEntry;
import com.seldevel.niduscontrol.values_data.Values;

import java.util.ArrayList;

/**
 * This fragment show modbus data
 */
public class ModbusFrag extends Fragment
{
    /**
     * Filled from the hosting activity in onCreateView, so this fragment only works inside a
     * ValuesActivity; any other host fails on the cast.
     */
    Values values = null;
    public ArrayList<String> groupItem;
    public ArrayList<Object> childItem;
    public ArrayList<Object> childItemTextColor;
    private ExpandableListView list;
    /**
     * Read from the "live" argument, but nothing else in this class uses it.
     */
    private Boolean live = false;

    private Button btnLive;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        //récupère le layout de la page
        final View view = inflater.inflate(R.layout.frag_values_live, container, false);

        //récupère les valeurs
        values = ((ValuesActivity) getActivity()).getValues();

        // The three lists are built together, and fillItems keeps them in step with the adapter,
        // which reads them together.
        groupItem = new ArrayList<>();
        childItem = new ArrayList<>();
        childItemTextColor = new ArrayList<>();

        //on remplit notre listadapter avec les données
        fillItems();

        //on instancie l'expandableListView avec la vue créée
        list = ((ExpandableListView) view.findViewById(R.id.expandableListView));

        //on lui met la grandeur du séparateur fixe
        list.setDividerHeight(2);
        //on met les groupe de child sans indicateur
        list.setGroupIndicator(null);
        //on lui met l'object cliquable
        list.setClickable(true);

        //on déclare notre adapter avec la liste de groupe et child pour remplir le expandableList
        ValuesFragListAdapter mNewAdapter = new ValuesFragListAdapter(groupItem, childItem, childItemTextColor);
        // The adapter needs an inflater and the activity before it is set on the list, or it has
        // no way to build its rows.
        mNewAdapter.setInflater((LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE ), getActivity());
        ((ExpandableListView) view.findViewById(R.id.expandableListView)).setAdapter(mNewAdapter);


        //on récupère l'item cliquer dans le listadapter de Modbus si rien alors ça crash pas juste a 0.
        int i = 0;

        // With no arguments the list starts at position 0 and live stays false, so opening the
        // fragment without a bundle does not crash.
        Bundle extras = getArguments();
        if(extras != null)
        {
            // A position saved earlier by onDestroy through the activity, used below to scroll
            // back to the same row.
            i = extras.getInt("selected");
            live = extras.getBoolean("live");
        }

        //on update la vue pour le faire descendre au bon endroit
        list.setSelection(i);

        //on renvoie la vue
        return view;
    }

    /**
     * Saves the first visible row so the list comes back to the same place when the fragment is
     * rebuilt.
     */
    @Override
    public void onDestroy() //on save la position avant de détruire le fragment pour conserver la position dans la vue
    {
        // This relies on getActivity() and list still being set at this point; if onCreateView
        // never ran, list is null.
        super.onDestroy();
        ((ValuesActivity) getActivity() ).setSelectedModbus(list.getFirstVisiblePosition());
    }

    //cette fonction sert à trier les groupes de registres et mettre les registres dans les childitems par rapport a leur groupe respectif
    public void fillItems()
    {
        // Holds the group names to process, each once and in order of first use; all registers
        // with an invalid group id share one "Error" entry.
        ArrayList<String> groups = new ArrayList<>();

        //on ajoute les groupes récupérer dans le système un par un dans un nouveau arraylist.
        //les groupes et enfants sont obtenus par l'object RegisterEntry (registre).
        for (int i = 0; i < values.getModbus().getRegisters().size(); i++)
        {
            // True only when the group id is a valid index into getGroups(); the index is read
            // only in that case.
            boolean validGroupId = true;

            //si il peut y avoir de l'erreur dans le calcul du groupid
            if(!(values
                    .getModbus()
                    .getRegisters()
                    .get(i).getGroupID() < 0

                    ||  values
                    .getModbus()
                    .getRegisters()
                    .get(i).getGroupID() >= values
                    .getModbus()
                    .getGroups()
                    .size()))
            {

            }
            else validGroupId = false;

            //ajoute le nom du groupe s'il n'est pas déjà dans la liste, ou "Error" si le groupid est invalide.
            if(validGroupId &&!groups.contains(values.getModbus().getGroups().get(values.getModbus().getRegisters().get(i).getGroupID()).getName()))
            {
                // Using contains keeps each real group name to one entry, so its registers are
                // listed under one title.
                groups.add(values.getModbus().getGroups().get(values.getModbus().getRegisters().get(i).getGroupID()).getName());
            }
            else if(!validGroupId && !groups.contains("Error")) groups.add("Error");
        }

        // Makes sure the "Group : name" header goes in only once per pass, just before the first
        // matching register.
        boolean read = false;

        //tant que nous avons des groupes (tous les groupes seront vue 1 par 1 par cette méthode)
        //nous allons chercher dans notre liste de registre pour afficher les titres et les registres.
        while(groups.size() > 0)
        {
            //on fouille tous les registres en vérifiant que le groupid et le deviceid
            //ne sortent pas du range.
            for(int i = 0; i < values.getModbus().getRegisters().size(); i++)
            {
                // "Error" also stands for any out-of-range group id, so all such registers gather
                // under one Error heading.
                String group;

                // The loop below goes through every register once for each pending group name, so
                // the work grows with groups times registers.
                RegisterEntry reg = values.getModbus().getRegisters().get(i);

                //si le groupid est valide on prend le nom du groupe, sinon "Error"
                if(!(values
                        .getModbus()
                        .getRegisters()
                        .get(i).getGroupID() < 0

                        ||  values
                        .getModbus()
                        .getRegisters()
                        .get(i).getGroupID() >= values
                        .getModbus()
                        .getGroups()
                        .size()))
                    {
                        // The range check above prevents an IndexOutOfBoundsException here.
                        group = values.getModbus().getGroups().get(reg.getGroupID()).getName();
                    }
                    else group = "Error";

                //on vérifie si nous avons déjà la titre du group dans le listadapter "Group : ???"
                if(!read && group.equals(groups.get(0)))
                {
                    // Group headers and register rows share groupItem, and a header gets its own
                    // empty child lists. Keeping the three lists the same length keeps group index
                    // i lined up with its children.
                    groupItem.add("Group : " + group);
                    childItem.add(new ArrayList<String>());
                    childItemTextColor.add(new ArrayList<Integer>());
                    read = true;
                }

                //si il est compris dans le group que l'on traite présentement "group.get(0)", on l'ajoute au groupe affichable
                if(group.equals(groups.get(0)))
                {
                    //on créé une listadapter pour les childs et une pour sa couleur pour savoir si il y
                    //a une erreur dans la valeur
                    ArrayList<String> child = new ArrayList<>();
                    // Colours are added at the same index as their text lines, one for each
                    // child.add, so the two lists must grow together.
                    ArrayList<Integer> childTextColor = new ArrayList<>();
                    //on ajoute l'ID de notre register au childitem
                    child.add("ID : " + reg.getId());
                    childTextColor.add(Color.BLACK);

                    //nous enlevons le " " si l'unité est "" pour avoir Exemple ABC (VOLT) ou ABC
                    String unit = reg.getUnits();
                    // Adds the space only when there is a unit, so the title reads "ABC (12 V)" or
                    // "ABC (12)" with no trailing space.
                    if(!unit.equals(""))
                    {
                        unit = " " + unit;
                    }

                    //calcul de la valeur en fonction de scale et soper
                    if(reg.getScale() != 99999 && !reg.getValue().equals("Err") && reg.getsOper() == 0)
                    {
                        // Sets of branches: sOper 0 shows the raw value; 1 divides by scale, 2
                        // multiplies, 3 subtracts and 4 adds. A raw 250 with scale 10 gives 25.0,
                        // 2500.0, 240.0 or 260.0.
                        child.add("Value : " + reg.getValue() + " " + reg.getUnits());
                        groupItem.add(reg.getName() + "  (" + reg.getValue() + unit + ")");

                        // Min and max are compared with the raw integer, not the scaled one.
                        // Integer.parseInt throws on a value that is not a whole number, such as a
                        // decimal.
                        if(
                           Integer.parseInt(reg.getValue()) >= values.getModbus().getRegisters().get(i).getMin() &&
                           Integer.parseInt(reg.getValue()) <= values.getModbus().getRegisters().get(i).getMax()
                            )
                        {
                            childTextColor.add(Color.BLACK);
                        }
                        else childTextColor.add(Color.RED);
                        child.add("Min : " + reg.getMin());
                        childTextColor.add(Color.BLACK);
                        child.add("Max : " + reg.getMax());
                        childTextColor.add(Color.BLACK);
                    }
                    else if(reg.getScale() != 99999 && reg.getScale() != 0 && !reg.getValue().equals("Err") && reg.getsOper() == 1)
                    {
                        // Float division, so 255 / 10 gives 25.5. The shown Min and Max below use
                        // integer division on getMin and getMax, which may drop the fraction.
                        Float val = Float.parseFloat(reg.getValue()) / reg.getScale();
                        int compare = Integer.parseInt(reg.getValue());
                        child.add("Value : " + val + " " + reg.getUnits());
                        groupItem.add(reg.getName() + "  (" + val + unit + ")");

                        if(
                                compare >= values.getModbus().getRegisters().get(i).getMin() &&
                                compare <= values.getModbus().getRegisters().get(i).getMax()
                                )
                        {
                            childTextColor.add(Color.BLACK);
                        }
                        else childTextColor.add(Color.RED);

                        // Min and max shown are transformed the same way as the value, while the
                        // red or black test used the raw numbers.
                        child.add("Min : " + reg.getMin() / reg.getScale());
                        childTextColor.add(Color.BLACK);
                        child.add("Max : " + reg.getMax() / reg.getScale());
                        childTextColor.add(Color.BLACK);
                    }
                    else if(reg.getScale() != 99999 && !reg.getValue().equals("Err") && reg.getsOper() == 2)
                    {
                        //on utilise les float pour la valeur affichée, la valeur brute pour les min/max
                        Float val = Float.parseFloat(reg.getValue()) * reg.getScale();
                        int compare = Integer.parseInt(reg.getValue());
                        child.add("Value : " + val + " " + reg.getUnits());
                        groupItem.add(reg.getName() + "  (" + val + unit + ")");
                        if(
                                compare >= values.getModbus().getRegisters().get(i).getMin() &&
                                compare <= values.getModbus().getRegisters().get(i).getMax()
                                )
                        {
                            childTextColor.add(Color.BLACK);
                        }
                        else childTextColor.add(Color.RED);

                        child.add("Min : " + reg.getMin() * reg.getScale());
                        childTextColor.add(Color.BLACK);
                        child.add("Max : " + reg.getMax() * reg.getScale());
                        childTextColor.add(Color.BLACK);
                    }
                    else if(reg.getScale() != 99999 && !reg.getValue().equals("Err") && reg.getsOper() == 3)
                    {
                        //on utilise les float pour la valeur affichée, la valeur brute pour les min/max
                        Float val = Float.parseFloat(reg.getValue()) - reg.getScale();
                        int compare = Integer.parseInt(reg.getValue());
                        child.add("Value : " + val + " " + reg.getUnits());
                        groupItem.add(reg.getName() + "  (" + val + unit + ")");
                        if(
                                compare >= values.getModbus().getRegisters().get(i).getMin() &&
                                compare <= values.getModbus().getRegisters().get(i).getMax()
                                )
                        {
                            childTextColor.add(Color.BLACK);
                        }
                        else childTextColor.add(Color.RED);

                        child.add("Min : " + (reg.getMin() - reg.getScale()));
                        childTextColor.add(Color.BLACK);
                        child.add("Max : " + (reg.getMax()- reg.getScale()));
                        childTextColor.add(Color.BLACK);
                    }
                    else if(reg.getScale() != 99999 && !reg.getValue().equals("Err") && reg.getsOper() == 4)
                    {
                        //on utilise les float pour la valeur affichée, la valeur brute pour les min/max
                        Float val = Float.parseFloat(reg.getValue()) + reg.getScale();
                        int compare = Integer.parseInt(reg.getValue());
                        child.add("Value : " + val + " " + reg.getUnits());
                        groupItem.add(reg.getName() + "  (" + val + unit + ")");
                        if(
                                compare >= values.getModbus().getRegisters().get(i).getMin() &&
                                compare <= values.getModbus().getRegisters().get(i).getMax()
                                )
                        {
                            childTextColor.add(Color.BLACK);
                        }
                        else childTextColor.add(Color.RED);

                        child.add("Min : " + (reg.getMin() + reg.getScale()));
                        childTextColor.add(Color.BLACK);
                        child.add("Max : " + (reg.getMax() + reg.getScale()));
                        childTextColor.add(Color.BLACK);
                    }
                    else if(reg.getScale() == 0 && reg.getsOper() == 1)
                    {
                        //division par un scale de 0, donc je le mets en rouge.
                        //ainsi l'utilisateur le remarquera.
                        groupItem.add(reg.getName() + "  (Err)");
                        // The scale 0 test only catches sOper 1 here, because the earlier branches
                        // already handle scale 0 for the other operators.
                        child.add("Value : Err (by scale and soper)");
                        childTextColor.add(Color.RED);
                        child.add("Min : " + reg.getMin());
                        childTextColor.add(Color.RED);
                        child.add("Max : " + reg.getMax());
                        childTextColor.add(Color.RED);
                    }
                    else if(reg.getScale() == 99999)
                    {
                        //le scale est en 99999 ce qui est un garbage value que nous avons mis dans système.
                        groupItem.add(reg.getName() + "  (Err)");
                        // 99999 marks an unusable scale, checked first in every branch above; here
                        // the value and limits all show in red.
                        child.add("Value : Err (by scale)");
                        childTextColor.add(Color.RED);
                        child.add("Min : " + reg.getMin());
                        childTextColor.add(Color.RED);
                        child.add("Max : " + reg.getMax());
                        childTextColor.add(Color.RED);
                    }
                    else if(reg.getsOper() == -1)
                    {
                        //le sOper est en -1 ce qui est un garbage value que nous avons mis dans système.
                        groupItem.add(reg.getName() + "  (Err)");
                        // Reached only with a valid scale and sOper -1.
                        child.add("Value : Err (by soper)");
                        childTextColor.add(Color.RED);
                        child.add("Min : " + reg.getMin());
                        childTextColor.add(Color.RED);
                        child.add("Max : " + reg.getMax());
                        childTextColor.add(Color.RED);
                    }
                    else
                     {
                        // Catches a value of "Err" or an sOper outside -1..4. The limits are still
                        // shown, transformed by sOper, except for an unknown sOper where none are
                        // added.
                        groupItem.add(reg.getName() + "  (Err)");
                        child.add("Value : Err ");
                        childTextColor.add(Color.RED);
                        if (reg.getsOper() == 0)
                        {
                            child.add("Min : " + reg.getMin());
                            childTextColor.add(Color.BLACK);
                            child.add("Max : " + reg.getMax());
                            childTextColor.add(Color.BLACK);
                        }
                        else if(reg.getsOper() == 1)
                        {
                            // Scale can't be 0 here, since that case with sOper 1 was handled
                            // above, so this division is safe from zero.
                            child.add("Min : " + reg.getMin() / reg.getScale());
                            childTextColor.add(Color.BLACK);
                            child.add("Max : " + reg.getMax() / reg.getScale());
                            childTextColor.add(Color.BLACK);
                        }
                        else if(reg.getsOper() == 2)
                        {
                            child.add("Min : " + reg.getMin() * reg.getScale());
                            childTextColor.add(Color.BLACK);
                            child.add("Max : " + reg.getMax() * reg.getScale());
                            childTextColor.add(Color.BLACK);
                        }
                        else if(reg.getsOper() == 3)
                        {
                            child.add("Min : " + (reg.getMin() - reg.getScale()));
                            childTextColor.add(Color.BLACK);
                            child.add("Max : " + (reg.getMax() - reg.getScale()));
                            childTextColor.add(Color.BLACK);
                        }
                        else if(reg.getsOper() == 4)
                        {
                            child.add("Min : " + (reg.getMin() + reg.getScale()));
                            childTextColor.add(Color.BLACK);
                            child.add("Max : " + (reg.getMax() + reg.getScale()));
                            childTextColor.add(Color.BLACK);
                        }
                    }

                    //le groupid doit etre plus grand ou égal à 0 et plus petit que la taille des groupes
                    if(!(reg.getGroupID() < 0 || reg.getGroupID() >= values.getModbus().getGroups().size()))
                    {
                        // The same range check as earlier, so a bad group id shows a red line
                        // instead of throwing.
                        child.add("Group : " + values.getModbus().getGroups().get(reg.getGroupID()).getName());
                        childTextColor.add(Color.BLACK);
                    }
                    else
                    {
                        child.add("Group : Error ");
                        childTextColor.add(Color.RED);
                    }

                    //le device ID doit etre plus grand ou égal à 0 et plus petit que la taille des devices
                    if(!(reg.getDeviceID() < 0 || reg.getDeviceID() >= values.getModbus().getDevices().size()))
                    {
                        // A device id outside getDevices() gets a red "Error" line instead of an
                        // index exception.
                        child.add("Device : " + values.getModbus().getDevices().get(reg.getDeviceID()).getName());
                        childTextColor.add(Color.BLACK);
                    }
                    else
                    {
                        child.add("Device : Error ");
                        childTextColor.add(Color.RED);
                    }

                    //ajoute du lastupdate directement.
                    child.add("Last update : " + reg.getLastUpdate());
                    // One colour for each line, in the same order as the text lines.
                    childTextColor.add(Color.BLACK);

                    //on ajoute a la fin le grand child qui contient un string pour ses informations
                    childItem.add(child);
                    childItemTextColor.add(childTextColor);
                }
            }
            //suppression du group que l'on a remplit avec les registers
            groups.remove(0);
            //pour ajouter un nouveau group
            read = false;
        }
    }
}
