/*
 * Aggregates one snapshot of device data: communication entries, portal, modems, e-mail, inputs,
 * outputs, analog channels, sensors, watchdog, Modbus data and weight systems. List getters return
 * fresh copies holding the same entries, while portal, watchdog and modbus are returned as stored.
 * isMeteoEnable scans the Modbus devices for model "AN21". getAvailableWeightSystems filters
 * weight systems by state.
 */
package com.seldevel.niduscontrol.values_data;

import java.util.ArrayList;

public class Values
{
    private ArrayList<ComEntry> com = new ArrayList<>();
    private Portal portal;
    private ArrayList<ModemEntry> modems = new ArrayList<>();
    private ArrayList<EmailEntry> email = new ArrayList<>();
    private ArrayList<InputEntry> inputs = new ArrayList<>();
    private ArrayList<OutputEntry> outputs = new ArrayList<>();
    private ArrayList<AnalogEntry> analog = new ArrayList<>();
    private ArrayList<SensorEntry> sensors = new ArrayList<>();
    private Watchdog watchdog;
    private Modbus modbus;
    private ArrayList<WeightSystem> weightSystems = new ArrayList<>();

    /**
     * Leaves every list empty and portal, watchdog and modbus null, so isMeteoEnable throws
     * NullPointerException on such an instance.
     */
    public Values()
    {

    }

    /**
     * Lists are stored as given; a null list makes its copying getter throw in addAll.
     */
    public Values(ArrayList<ComEntry> com, Portal portal, ArrayList<ModemEntry> modems,
            ArrayList<EmailEntry> email, ArrayList<InputEntry> inputs,
            ArrayList<OutputEntry> outputs, ArrayList<AnalogEntry> analog,
            ArrayList<SensorEntry> sensors, Watchdog watchdog, Modbus modbus,
            ArrayList<WeightSystem> weightSystems)
    {
        this.com = com;
        this.portal = portal;
        this.modems = modems;
        this.email = email;
        this.inputs = inputs;
        this.outputs = outputs;
        this.analog = analog;
        this.sensors = sensors;
        this.watchdog = watchdog;
        this.modbus = modbus;
        this.weightSystems = weightSystems;
    }


    /**
     * True if any device model equals "AN21", false when there are no devices. The loop does not
     * stop at the first match, and a null model throws NullPointerException.
     */
    public Boolean isMeteoEnable()
    {
        Boolean ret = false;
        // modbus.getDevices() builds a new copy on every call, so the list is copied once per test
        // and once per element.
        for(int i = 0; i < modbus.getDevices().size(); i++)
        {
            if(modbus.getDevices().get(i).getModel().equals("AN21"))
            {
                ret = true;
            }
        }
        return ret;
    }

    public ArrayList<ComEntry> getCom()
    {
        ArrayList<ComEntry> ret = new ArrayList<>();
        ret.addAll(com);
        return ret;
    }

    public Portal getPortal()
    {
        return portal;
    }

    public ArrayList<ModemEntry> getModems()
    {
        ArrayList<ModemEntry> ret = new ArrayList<>();
        ret.addAll(modems);
        return ret;
    }

    public ArrayList<EmailEntry> getEmail()
    {
        ArrayList<EmailEntry> ret = new ArrayList<>();
        ret.addAll(email);
        return ret;
    }

    public ArrayList<InputEntry> getInputs()
    {
        ArrayList<InputEntry> ret = new ArrayList<>();
        ret.addAll(inputs);
        return ret;
    }

    public ArrayList<OutputEntry> getOutputs()
    {
        ArrayList<OutputEntry> ret = new ArrayList<>();
        ret.addAll(outputs);
        return ret;
    }

    public ArrayList<AnalogEntry> getAnalog()
    {
        ArrayList<AnalogEntry> ret = new ArrayList<>();
        ret.addAll(analog);
        return ret;
    }

    public ArrayList<SensorEntry> getSensors()
    {
        ArrayList<SensorEntry> ret = new ArrayList<>();
        ret.addAll(sensors);
        return ret;
    }

    public Watchdog getWatchdog()
    {
        return watchdog;
    }

    public Modbus getModbus()
    {
        return modbus;
    }

    /**
     * Returns a new list, in stored order, holding only the weight systems whose getState() is 1.
     * An empty list gives an empty result.
     */
    public ArrayList<WeightSystem> getAvailableWeightSystems()
    {
        ArrayList<WeightSystem> availableWeightSystems = new ArrayList<>();
        for(int i = 0; i < weightSystems.size(); i++)
        {
            // The result of getCurrentDay() is discarded; the call runs for each entry before
            // getState() is read.
            weightSystems.get(i).getCurrentDay();
            if(weightSystems.get(i).getState() == 1)
            {
                availableWeightSystems.add(weightSystems.get(i));
            }
        }
        return availableWeightSystems;
    }
}
