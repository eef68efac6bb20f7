/*
 * Holds one group's id, state and name; only the name can be read back, through getName.
 */
package com.seldevel.niduscontrol.values_data;

public class GroupEntry
{
    private int id;
    /** 1 = On ; 0 = Error ; -1 = Off */
    private int state;
    private String name;

    public GroupEntry(int id, int state, String name)
    {
        this.id = id;
        this.state = state;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
