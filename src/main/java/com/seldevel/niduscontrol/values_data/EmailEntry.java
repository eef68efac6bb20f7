/*
 * Status of one e-mail channel, set once by the constructor: id, name, channel state, a second
 * state code, and the result, date, address and text of the last message. The class has only
 * getters, so a new instance is needed whenever the status changes.
 */
package com.seldevel.niduscontrol.values_data;

public class EmailEntry
{
    private int id;
    private String name;
    /** 1 = Ready ; 0 = Error ; -1 = Off ; -2 = Failure */
    private int state;

    /** 1 = Ready ; 0 = Error ; -1 = Off */
    private int mState;

    /** 0 = OK ; 1 = Error*/
    private int lastComMState;
    /**
     * Kept as the text it was given; nothing here parses it as a date.
     */
    private String lastComDate;
    private String lastComEmail;
    private String lastComMsg;


    /**
     * Arguments are stored in the order given, without checks. The three int codes are easy to
     * swap, so a call must follow the parameter order: state, then mState, then lastComMState.
     */
    public EmailEntry(int id, String name, int state, int mState, int lastComMState, String lastComDate,
            String lastComEmail, String lastComMsg)
    {
        this.id = id;
        this.name = name;
        this.state = state;
        this.mState = mState;
        this.lastComMState = lastComMState;
        this.lastComDate = lastComDate;
        this.lastComEmail = lastComEmail;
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

    public int getLastComMState()
    {
        return lastComMState;
    }

    public String getLastComDate()
    {
        return lastComDate;
    }

    public String getLastComEmail()
    {
        return lastComEmail;
    }

    public String getLastComMsg()
    {
        return lastComMsg;
    }
}
