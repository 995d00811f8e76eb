// Stand-in for the wristband SDK's bean of one temperature reading, raw in hundredths of a degree,
// from the hand or the forehead (0 when not measured). Its fields are the page's JSON keys.
package com.zhj.bluetooth.zhjbluetoothsdk.bean;

public class TempInfo {
    private long date;
    private int tmpHandler;
    private int tmpForehead;

    public TempInfo(long date, int tmpHandler, int tmpForehead) {
        this.date = date;
        this.tmpHandler = tmpHandler;
        this.tmpForehead = tmpForehead;
    }

    public long getDate() {
        return date;
    }

    public int getTmpHandler() {
        return tmpHandler;
    }

    public int getTmpForehead() {
        return tmpForehead;
    }
}
