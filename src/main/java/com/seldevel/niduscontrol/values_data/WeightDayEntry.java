/*
 * Holds one day's weighing figures as plain long and int numbers plus two date strings. The
 * constructor sets every field and the class offers only getters, so an entry never changes once
 * it is built.
 */
package com.seldevel.niduscontrol.values_data;

public class WeightDayEntry {
    private int idx;

    private long bodyWeight;
    private long dailyGain;
    private long averageDailyGain;
    private long dailyIntake;
    private long cumulativeIntake;
    private long fcr;
    private long measuredWeight;
    private long lowWeight;
    /**
     * The low and high dates stay exactly the text they were given; nothing here parses or checks
     * their format.
     */
    private String lowWeightDate;
    private long  highWeight;
    private String highWeightDate;
    private long  totalWeight;
    private int sampleNumber;

    /**
     * This is the same constant as WeightSystem's scale. No stored value in this class is
     * multiplied or divided by it; getScale only reports it.
     */
    private final int scale = 1000;

    /**
     * Arguments map one to one onto fields in declaration order, with no checking, so swapping two
     * long arguments still compiles and stores each value under the wrong field.
     */
    public WeightDayEntry(int idx, long bodyWeight, long dailyGain, long averageDailyGain,
                          long dailyIntake, long cumulativeIntake, long fcr,
                          long measuredWeight, long lowWeight, String lowWeightDate,
                          long highWeight, String highWeightDate,
                          long totalWeight, int sampleNumber) {
        super();
        this.idx = idx;
        this.bodyWeight = bodyWeight;
        this.dailyGain = dailyGain;
        this.averageDailyGain = averageDailyGain;
        this.dailyIntake = dailyIntake;
        this.cumulativeIntake = cumulativeIntake;
        this.fcr = fcr;
        this.measuredWeight = measuredWeight;
        this.lowWeight = lowWeight;
        this.lowWeightDate = lowWeightDate;
        this.highWeight = highWeight;
        this.highWeightDate = highWeightDate;
        this.totalWeight = totalWeight;
        this.sampleNumber = sampleNumber;
    }

    public int getIdx() {
        return idx;
    }

    public long getBodyWeight() {
        return bodyWeight;
    }

    public long getDailyGain() {
        return dailyGain;
    }

    public long getAverageDailyGain() {
        return averageDailyGain;
    }

    public long getDailyIntake() {
        return dailyIntake;
    }

    public long getCumulativeIntake() {
        return cumulativeIntake;
    }

    public long getFcr() {
        return fcr;
    }

    public long getMeasuredWeight() {
        return measuredWeight;
    }

    public long getLowWeight() {
        return lowWeight;
    }

    public String getLowWeightDate() {
        return lowWeightDate;
    }

    public long getHighWeight() {
        return highWeight;
    }

    public String getHighWeightDate() {
        return highWeightDate;
    }

    public long getTotalWeight() {
        return totalWeight;
    }

    public int getSampleNumber() {
        return sampleNumber;
    }

    public int getScale() {
        return scale;
    }
}
