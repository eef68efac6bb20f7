/*
 * Wraps the ping entry list. getPing returns the stored list itself, not a copy, so a caller's
 * changes show up here.
 */
package com.seldevel.niduscontrol.values_data;

import java.util.ArrayList;

public class Watchdog
{
    private ArrayList<PingEntry> ping;

    public Watchdog(ArrayList<PingEntry> ping)
    {
        this.ping = ping;
    }

    public ArrayList<PingEntry> getPing()
    {
        return ping;
    }
}
