/*
 * Describes one register: id, state, name, scale and operation code, units, group and device ids,
 * address, raw min and max, raw value text and update time. getFinalVal, getFinalMin and
 * getFinalMax apply one rule. sOper picks what scale does: 0 nothing, 1 divide, 2 multiply, 3
 * subtract, 4 add. A scale of 99999, an unknown sOper or a marker input gives a fallback result
 * instead.
 */
package com.seldevel.niduscontrol.values_data;

public class RegisterEntry
{
    private int id;
    /** 1 = Ready ; 0 = Error ; -1 = Off ; 2 = Hide */
    private int state;
    private String name;
    private int scale;
    private int sOper;
    private String units;
    private int groupID;
    private int deviceID;
    private String address;
    private int min;
    private int max;
    private String value;
    private String lastUpdate;

    public RegisterEntry(int id, int state, String name, int scale, int sOper, String units,
            int groupID, int deviceID, String address, int min, int max, String value,
            String lastUpdate)
    {
        this.id = id;
        this.state = state;
        this.name = name;
        this.scale = scale;
        this.sOper = sOper;
        this.units = units;
        this.groupID = groupID;
        this.deviceID = deviceID;
        this.address = address;
        this.min = min;
        this.max = max;
        this.value = value;
        this.lastUpdate = lastUpdate;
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

    public int getScale()
    {
        return scale;
    }

    public int getsOper()
    {
        return sOper;
    }

    public String getUnits()
    {
        return units;
    }

    public int getGroupID()
    {
        return groupID;
    }

    public int getDeviceID()
    {
        return deviceID;
    }

    public String getAddress()
    {
        return address;
    }

    public int getMin()
    {
        return min;
    }

    public String getValue()
    {
        return value;
    }

    public int getMax()
    {
        return max;
    }

    public String getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * Returns "Err" when scale is 99999, the value is "Err", sOper is not 0..4, or sOper is 1 with
     * scale 0. Example: value "250" with scale 10 gives "25.0" for sOper 1 and "2500.0" for sOper
     * 2. A non-numeric value other than "Err" makes Float.parseFloat throw NumberFormatException,
     * and a null value throws in equals.
     */
    public String getFinalVal()
    {
        // Stays "Err" unless one branch below matches.
        String ret ="Err";

        if(getScale()!=99999 && !getValue().equals("Err") && getsOper()==0)
        {
            // sOper 0 returns the raw text unchanged, so "250" stays "250" with no ".0".
            ret = getValue();
        }
        else if(getScale()!=99999 && getScale()!=0 && !getValue().equals("Err") && getsOper()==1)
        {
            // Float division keeps fractions: "7" with scale 2 gives "3.5".
            Float f = (Float.parseFloat(getValue())/getScale());
            ret = f+"";
        }
        else if(getScale()!=99999  && !getValue().equals("Err") && getsOper()==2)
        {

            Float f = (Float.parseFloat(getValue())*getScale());
            ret = f+"";
        }
        else if(getScale()!=99999  && !getValue().equals("Err") && getsOper()==3)
        {
            Float f = (Float.parseFloat(getValue())-getScale());
            ret = f+"";
        }
        else if(getScale()!=99999  && !getValue().equals("Err") && getsOper()==4)
        {
            Float f = (Float.parseFloat(getValue())+getScale());
            ret = f+"";
        }

        return ret;
    }

    /**
     * Same rule as getFinalVal but in int arithmetic, so division truncates toward zero: min 7,
     * scale 2, sOper 1 gives 3. A min of Integer.MIN_VALUE+1 counts as absent, and the absent or
     * disabled case returns -9999.
     */
    public int getFinalMin()
    {
        int ret =-9999;

        if(getScale()!=99999 && getMin()!=Integer.MIN_VALUE+1 && getsOper()==0)
        {
            ret = getMin();
        }
        else if(getScale()!=99999 && getScale()!=0 && getMin()!=Integer.MIN_VALUE+1 && getsOper()==1)
        {
            ret = (getMin()/getScale());
        }
        else if(getScale()!=99999 && getMin()!=Integer.MIN_VALUE+1 && getsOper()==2)
        {

            // Int multiplication wraps on overflow when min times scale leaves the int range.
            ret = (getMin()*getScale());
        }
        else if(getScale()!=99999 && getMin()!=Integer.MIN_VALUE+1 && getsOper()==3)
        {
            ret = (getMin()-getScale());
        }
        else if(getScale()!=99999 && getMin()!=Integer.MIN_VALUE+1 && getsOper()==4)
        {
            ret = (getMin()+getScale());
        }

        return ret;
    }

    /**
     * Mirrors getFinalMin, with Integer.MAX_VALUE-1 counting as absent and 9999 as the fallback.
     * Example: max 1000, scale 4, sOper 4 gives 1004; sOper 3 gives 996.
     */
    public int getFinalMax()
    {
        int ret =9999;

        if(getScale()!=99999 && getMax()!=Integer.MAX_VALUE-1 && getsOper()==0)
        {
            ret = getMax();
        }
        else if(getScale()!=99999 && getScale()!=0 && getMax()!=Integer.MAX_VALUE-1 && getsOper()==1)
        {
            ret = (getMax()/getScale());
        }
        else if(getScale()!=99999 && getMax()!=Integer.MAX_VALUE-1 && getsOper()==2)
        {

            ret = (getMax()*getScale());
        }
        else if(getScale()!=99999 && getMax()!=Integer.MAX_VALUE-1 && getsOper()==3)
        {
            ret = (getMax()-getScale());
        }
        else if(getScale()!=99999 && getMax()!=Integer.MAX_VALUE-1 && getsOper()==4)
        {
            ret = (getMax()+getScale());
        }

        return ret;
    }
}
