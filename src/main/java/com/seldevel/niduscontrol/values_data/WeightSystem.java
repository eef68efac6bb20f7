/*
 * Describes one weighing system: its identity, state, type and units, a planned length in days,
 * the dates and values of its latest statistics, and the list of WeightDayEntry rows passed in.
 * Apart from getters and a field-per-line toString, the only logic is getCurrentDay. It counts
 * whole days between statDate and statRawDate and clamps the count to the last planned day; when
 * it clamps, it also writes state to 0. Because of that write, getState can return a different
 * value after getCurrentDay has run than before, so callers that need both should call
 * getCurrentDay first.
 */
package com.seldevel.niduscontrol.values_data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WeightSystem {

    private int id;
    private int state;
    private String name;
    private int sType;
    private String units;
    private int days;
    private String statDate;
    private String statRawDate;
    private long statRawVal;
    private String statLastDate;
    private long statLastVal;
    private int statLastNumber;
    /**
     * The list object handed to the constructor is stored as is, so rows the caller adds or
     * removes afterwards show up through getRegisters.
     */
    private ArrayList<WeightDayEntry> registers;

    private final int scale = 1000;

    public WeightSystem(int id, int state, String name, int sType, String units, int days,
                        String statDate, String statRawDate, long statRawVal, String statLastDate,
                        long statLastVal, int statLastNumber, ArrayList<WeightDayEntry> chartItems) {
        super();
        this.id = id;
        this.state = state;
        this.name = name;
        this.sType = sType;
        this.units = units;
        this.days = days;
        this.statDate = statDate;
        this.statRawDate = statRawDate;
        this.statRawVal = statRawVal;
        this.statLastDate = statLastDate;
        this.statLastVal = statLastVal;
        this.statLastNumber = statLastNumber;
        this.registers = chartItems;
    }

    @Override
    public String toString() {
        // Starts with Object's own toString, then puts each field on its own line followed by an
        // empty line; the register list is rendered by its own toString.
        return super.toString() + "\n" +
                "id : " + id + "\n" +
                "\n" +
                "state : " + state + "\n" +
                "\n" +
                "name : " + name + "\n" +
                "\n" +
                "sType : " + sType + "\n" +
                "\n" +
                "units : " + units + "\n" +
                "\n" +
                "days : " + days + "\n" +
                "\n" +
                "statDate : " + statDate + "\n" +
                "\n" +
                "statRawDate : " + statRawDate + "\n" +
                "\n" +
                "statRawVal : " + statRawVal + "\n" +
                "\n" +
                "statLastDate : " + statLastDate + "\n" +
                "\n" +
                "statLastVal : " + statLastVal + "\n" +
                "\n" +
                "statLastNumber : " + statLastNumber + "\n" +
                "\n" +
                "registers : " + registers.toString() + "\n";
    }

    /**
     * Both dates are read as day.month.year text, in UTC so that every day is 24 hours long. The
     * difference in milliseconds is turned into whole days with TimeUnit. A date that can't be
     * read counts as no difference, day 0.
     */
    public long getCurrentDay() {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd.MM.yyyy");
        myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = myFormat.parse(this.statDate);
            date2 = myFormat.parse(this.statRawDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = date1 == null || date2 == null ? 0 : date2.getTime() - date1.getTime();
        long currentDay = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        // Clamps to days - 1 so the result stays a valid zero-based day: with days = 7 and
        // statRawDate ten days after statDate, the raw count 10 becomes 6 and state is set to 0.
        if (currentDay >= this.days) {
            currentDay = this.days - 1;
            this.state = 0;
        }
        return currentDay;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public int getsType() {
        return sType;
    }

    public String getUnits() {
        return units;
    }

    public int getDays() {
        return days;
    }

    public String getStatDate() {
        return statDate;
    }

    public String getStatRawDate() {
        return statRawDate;
    }

    public long getStatRawVal() {
        return statRawVal;
    }

    public String getStatLastDate() {
        return statLastDate;
    }

    public long getStatLastVal() {
        return statLastVal;
    }

    public int getStatLastNumber() {
        return statLastNumber;
    }

    public ArrayList<WeightDayEntry> getRegisters() {
        return registers;
    }

    public int getScale() {
        return scale;
    }

}
