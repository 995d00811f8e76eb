// Stand-in for the wristband SDK's bean of one sleep record in the band's history: its time and
// the sleep state the band reports. Its fields are the page's JSON keys.
package com.zhj.bluetooth.zhjbluetoothsdk.bean;

public class HealthSleepItem {
    private long date;
    private int sleepStatus;

    public HealthSleepItem(long date, int sleepStatus) {
        this.date = date;
        this.sleepStatus = sleepStatus;
    }

    public long getDate() {
        return date;
    }
}
