/*
 * Pairs a communication channel id with its source code, both fixed at construction.
 */
package com.seldevel.niduscontrol.values_data;

public class ComEntry
{
    private int id;
    /**0 = undefined ; 1 = Modem; 2 = Ethernet ; 3 = Wifi ; 4 = NET */
    private int source;

    public ComEntry(int id, int source)
    {
        this.id = id;
        this.source = source;
    }

    public int getId()
    {
        return id;
    }

    public int getSource()
    {
        return source;
    }
}
