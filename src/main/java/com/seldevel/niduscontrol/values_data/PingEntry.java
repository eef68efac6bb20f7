/*
 * Read-only record of one ping check: id, name, target host, state, alarm flag, result value and
 * last-update text. All fields are set once by the constructor.
 */
package com.seldevel.niduscontrol.values_data;

public class PingEntry
{
    private int id;
    private String name;
    /**
     * Stored as the text given; nothing here resolves or validates it.
     */
    private String host;
    /** 1 = Ready ; 0 = Error ; -1 = Off */
    private int state;
    /** 1 = Yes ; 0 = No */
    private int alarm;
    /** 1 = Yes ; 0 = No */
    private int val;
    private String lastUpdate;

    /**
     * Arguments are stored without checks. Three int codes come in the order state, alarm, val and
     * are easy to swap.
     */
    public PingEntry(int id, String name, String host, int state, int alarm, int val,
            String lastUpdate)
    {
        this.id = id;
        this.name = name;
        this.host = host;
        this.state = state;
        this.alarm = alarm;
        this.val = val;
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

    public String getHost()
    {
        return host;
    }

    public int getState()
    {
        return state;
    }

    public int getAlarm()
    {
        return alarm;
    }

    public int getVal()
    {
        return val;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }
}
