// Stand-in for the wristband SDK's bean of one heart-rate reading with blood pressure (fz
// diastolic, ss systolic) and oxygen, current or in the history. Its fields are the page's JSON keys.
package com.zhj.bluetooth.zhjbluetoothsdk.bean;

public class HealthHeartRate {
    private long date;
    private int silentHeart;
    private int fz;
    private int ss;
    private int oxygen;

    public HealthHeartRate(long date, int silentHeart, int fz, int ss, int oxygen) {
        this.date = date;
        this.silentHeart = silentHeart;
        this.fz = fz;
        this.ss = ss;
        this.oxygen = oxygen;
    }

    public long getDate() {
        return date;
    }

    public int getSilentHeart() {
        return silentHeart;
    }

    public int getFz() {
        return fz;
    }

    public int getSs() {
        return ss;
    }

    public int getOxygen() {
        return oxygen;
    }
}
