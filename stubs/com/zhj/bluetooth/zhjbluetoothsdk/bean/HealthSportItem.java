// Stand-in for the wristband SDK's bean of one step record in the band's history. Its fields are
// the page's JSON keys.
package com.zhj.bluetooth.zhjbluetoothsdk.bean;

public class HealthSportItem {
    private long date;
    private int stepCount;
    private int distance;

    public HealthSportItem(long date, int stepCount, int distance) {
        this.date = date;
        this.stepCount = stepCount;
        this.distance = distance;
    }

    public long getDate() {
        return date;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getDistance() {
        return distance;
    }
}
