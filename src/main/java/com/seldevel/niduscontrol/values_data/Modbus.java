/*
 * Groups a device's Modbus device, group and register lists. Each getter returns a new ArrayList
 * holding the same elements, so a caller can add or remove items without changing the stored
 * lists, though the entry objects themselves are shared.
 */
package com.seldevel.niduscontrol.values_data;

import java.util.ArrayList;

public class Modbus
{
    /**
     * These empty lists are replaced by the constructor's arguments. A null argument makes the
     * matching getter throw NullPointerException in addAll.
     */
    private ArrayList<DeviceEntry> devices = new ArrayList<>();
    private ArrayList<GroupEntry> groups = new ArrayList<>();
    private ArrayList<RegisterEntry> registers = new ArrayList<>();

    public Modbus(ArrayList<DeviceEntry> devices, ArrayList<GroupEntry> groups,
            ArrayList<RegisterEntry> registers)
    {
        this.devices = devices;
        this.groups = groups;
        this.registers = registers;
    }

    public ArrayList<DeviceEntry> getDevices()
    {
        ArrayList<DeviceEntry> ret = new ArrayList<>();
        ret.addAll(devices);
        return ret;
    }

    public ArrayList<GroupEntry> getGroups()
    {
        ArrayList<GroupEntry> ret = new ArrayList<>();
        ret.addAll(groups);
        return ret;
    }

    public ArrayList<RegisterEntry> getRegisters()
    {
        ArrayList<RegisterEntry> ret = new ArrayList<>();
        ret.addAll(registers);
        return ret;
    }
}
