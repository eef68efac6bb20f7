/*
 * Status of one modem channel, set once by the constructor: id, name, channel state, a second
 * state code, signal, and the result, date, SMS text and message of the last communication. Only
 * getters are provided.
 */
package com.seldevel.niduscontrol.values_data;

public class ModemEntry
{
    private int id;
    private String name;
    /** 1 = Ready ; 0 = Error ; -1 = Off ; -2 =  Failure*/
    private int state;
    /** 1 = Ready ; 0 = Error ; -1 = Off */
    private int mState;
    /**
     * Kept as the raw int passed in; no scale or unit is applied here.
     */
    private int signal;
    /** 0 = OK ; 1 = NOK*/
    private int lastComMState;
    private String lastComDate;
    private String lastComSms;
    private String lastComMsg;


    /**
     * Arguments are stored without checks. The int codes (state, mState, signal, lastComMState)
     * come in that order and are easy to swap.
     */
    public ModemEntry(int id, String name, int state, int mState, int signal, int lastComMState,
            String lastComDate, String lastComSms, String lastComMsg)
    {
        this.id = id;
        this.name = name;
        this.state = state;
        this.mState = mState;
        this.signal = signal;
        this.lastComMState = lastComMState;
        this.lastComDate = lastComDate;
        this.lastComSms = lastComSms;
        this.lastComMsg = lastComMsg;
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

    public int getmState()
    {
        return mState;
    }

    public int getSignal()
    {
        return signal;
    }

    public int getLastComMState()
    {
        return lastComMState;
    }

    public String getLastComDate()
    {
        return lastComDate;
    }

    public String getLastComSms()
    {
        return lastComSms;
    }

    public String getLastComMsg()
    {
        return lastComMsg;
    }
}
