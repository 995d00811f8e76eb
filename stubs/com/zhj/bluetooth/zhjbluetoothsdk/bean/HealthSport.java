// Stand-in for the wristband SDK's bean of the band's current step count and distance.
package com.zhj.bluetooth.zhjbluetoothsdk.bean;

public class HealthSport {
    private long date;
    private int totalStepCount;
    private int totalDistance;

    public HealthSport(long date, int totalStepCount, int totalDistance) {
        this.date = date;
        this.totalStepCount = totalStepCount;
        this.totalDistance = totalDistance;
    }

    public long getDate() {
        return date;
    }

    public int getTotalStepCount() {
        return totalStepCount;
    }

    public int getTotalDistance() {
        return totalDistance;
    }
}
