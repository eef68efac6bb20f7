/*
 * One device record: id, state code, name and model, fixed at construction. Values.isMeteoEnable
 * matches on the model string returned here, so a null model makes that check throw.
 */
package com.seldevel.niduscontrol.values_data;

public class DeviceEntry
{
    private int id;
    /** 1 = On ; 0 = Error ; -1 = Off */
    private int state;
    private String name;
    private String model;

    public DeviceEntry(int id, int state, String name, String model)
    {
        this.id = id;
        this.state = state;
        this.name = name;
        this.model = model;
    }

    public int getId()
    {
        return id;
    }

    public int getState()
    {
        return state;
    }

    public String getName()
    {
        return name;
    }

    public String getModel()
    {
        return model;
    }
}
