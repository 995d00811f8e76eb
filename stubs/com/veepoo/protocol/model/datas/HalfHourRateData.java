// Stand-in for the watch SDK (com.veepoo.protocol): the heart rate of one half hour.
package com.veepoo.protocol.model.datas;

public class HalfHourRateData {
    private final TimeData time;
    private final int rateValue;

    public HalfHourRateData(String clock, int rateValue) {
        this.time = new TimeData(clock);
        this.rateValue = rateValue;
    }

    public TimeData getTime() {
        return time;
    }

    public int getRateValue() {
        return rateValue;
    }
}
