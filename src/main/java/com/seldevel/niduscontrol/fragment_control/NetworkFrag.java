package com.seldevel.niduscontrol.fragment_control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevel.niduscontrol.R;
import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.network_data.Network;

import java.util.ArrayList;

/**
 * show all the informations about the network options for the device
 */
public class NetworkFrag extends Fragment
{
    /**
     * Taken from the hosting ValuesActivity, which must hold it before this view is built.
     */
    Network network = null;
    /**
     * The ArrayAdapter shows this list directly, so lines go in fillItems before setAdapter.
     */
    ArrayList<String> items = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Récupère la vue de la page
        View view = inflater.inflate(R.layout.frag_network, container, false);

        //Récupère tous les informations obtenu de l'appareil correspondant à "network"
        network = ((ValuesActivity) getActivity()).getNetwork();

        //Crée un array list de string pour la listView
        items = new ArrayList<>();

        //Màj du arraylist de string
        fillItems();

        //déclaration du listview
        ListView listView = (ListView) view.findViewById(R.id.listView);

        //déclaration de l'adapter en y mettant la liste d'item créée "items"
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, items);

        //Applique l'adpater au listbiew
        listView.setAdapter(adapter);

        //renvoie a la vue avec les données voulues
        return view;
    }

    //Déclare chaques informations
    public void fillItems()
    {
        //DHCP
        if(network.getUseDHCP() == 0) items.add("UseDHCP : Disabled");
        else if(network.getUseDHCP() == 1) items.add("UseDHCP : Enabled");
        else items.add("UseDHCP : Unknown");

        //IP
        items.add("IP : " + network.getIp());

        //Masque réseau
        items.add("Mask : " + network.getMask());

        //Gateway
        items.add("Gateway : " + network.getGateway());

        //DNS1
        items.add("DNS1 : " + network.getDns1());

        //DNS2
        items.add("DNS2 : " + network.getDns2());

        //Port utilisé
        if(network.getHttpPort() >= 1) items.add("HttpPort : " + network.getHttpPort());
        else items.add("HttpPort : Unknown");
    }
}
