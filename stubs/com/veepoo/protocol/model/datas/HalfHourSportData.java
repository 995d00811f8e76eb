// Stand-in for the watch SDK (com.veepoo.protocol): the sport value and steps of one half hour.
package com.veepoo.protocol.model.datas;

public class HalfHourSportData {
    private final TimeData time;
    private final int sportValue;
    private final int stepValue;

    public HalfHourSportData(String clock, int sportValue, int stepValue) {
        this.time = new TimeData(clock);
        this.sportValue = sportValue;
        this.stepValue = stepValue;
    }

    public TimeData getTime() {
        return time;
    }

    public int getSportValue() {
        return sportValue;
    }

    public int getStepValue() {
        return stepValue;
    }
}
