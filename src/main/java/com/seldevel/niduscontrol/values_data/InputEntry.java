/*
 * Read-only record of one input channel: id, name, invert flag, current value, the long value
 * valPC, an alarm code and last-update text. Everything is set by the constructor and only read
 * back.
 */
package com.seldevel.niduscontrol.values_data;

public class InputEntry
{
    private int id;
    private String name;
    /** 1 = Yes ; 0 = No ;  -1 = FAILURE */
    private int invert;
    private int val;
    /**
     * The only long field here, so it can hold values beyond the int range that val uses.
     */
    private long valPC;
    private int alarm;
    private String lastUpdate;


    /**
     * Arguments are stored as given. invert may carry -1 as well as 0 and 1, per its field
     * comment.
     */
    public InputEntry(int id, String name, int invert, int val, long valPC, int alarm,
            String lastUpdate)
    {
        this.id = id;
        this.name = name;
        this.invert = invert;
        this.val = val;
        this.valPC = valPC;
        this.alarm = alarm;
        this.lastUpdate = lastUpdate;
    }

    public int getId()
    {
        return id;
    }

    public int getInvert()
    {
        return invert;
    }

    public String getName()
    {
        return name;
    }

    public int getVal()
    {
        return val;
    }

    public long getValPC()
    {
        return valPC;
    }

    public int getAlarm()
    {
        return alarm;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }
}
