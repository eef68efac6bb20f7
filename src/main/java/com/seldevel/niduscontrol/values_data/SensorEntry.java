/*
 * Read-only record of one sensor: id, name, state, value text, long min and max bounds, units and
 * last-update text. The value stays a string while the bounds are numbers, so callers must parse
 * it to compare it with them.
 */
package com.seldevel.niduscontrol.values_data;

public class SensorEntry
{
    private int id;
    private String name;
    /** 1 = Ready ; 0 = Error ; -1 = Off */
    private int state;
    private long min;
    private String val;
    private long max;
    private String units;
    private String lastUpdate;

    /**
     * The parameter order (val, then min, then max) differs from the field order. Both bounds are
     * long, so swapping them at a call site still compiles.
     */
    public SensorEntry(int id, String name, int state, String val, long min, long max,
            String units, String lastUpdate)
    {
        this.id = id;
        this.name = name;
        this.state = state;
        this.min = min;
        this.val = val;
        this.max = max;
        this.units = units;
        this.lastUpdate = lastUpdate;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getState()
    {
        return state;
    }

    public long getMin()
    {
        return min;
    }

    public String getVal()
    {
        return val;
    }

    public long getMax()
    {
        return max;
    }

    public String getUnits()
    {
        return units;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }
}
