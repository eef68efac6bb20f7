/*
 * Status of the portal link: an overall state, the push period, and the result code and message
 * for both the main connection and the fallback connection. All fields are set once by the
 * constructor and only read back.
 */
package com.seldevel.niduscontrol.values_data;

public class Portal
{
    /** 1 = Ready ; 0 = Error ; -1 = Off */
    private int state;
    /**
     * The only long field here; it is stored and returned unchanged.
     */
    private long pushPeriod;
    /** 1 Succeeded ; 0 Failed */
    private int mainConState;
    private String mainMsg;
    private int fallbackConState;
    private String fallbackMsg;


    /**
     * Arguments are stored without checks, main connection values before fallback ones.
     */
    public Portal(int state, long pushPeriod, int mainConState, String mainMsg,
            int fallbackConState, String fallbackMsg)
    {
        this.state = state;
        this.pushPeriod = pushPeriod;
        this.mainConState = mainConState;
        this.mainMsg = mainMsg;
        this.fallbackConState = fallbackConState;
        this.fallbackMsg = fallbackMsg;
    }

    public int getState()
    {
        return state;
    }

    public long getPushPeriod()
    {
        return pushPeriod;
    }

    public int getMainConState()
    {
        return mainConState;
    }

    public String getMainMsg()
    {
        return mainMsg;
    }

    public int getFallbackConState()
    {
        return fallbackConState;
    }

    public String getFallbackMsg()
    {
        return fallbackMsg;
    }
}
