// Stand-in for the watch SDK (com.veepoo.protocol): one HRV record (its fields are the page's JSON keys; rrValue is named by the plugin).
package com.veepoo.protocol.model.datas;

import java.util.Arrays;

public class HRVOriginData {
    private final String time;
    private final int rate;
    private final int hrvValue;
    public int[] rrValue;

    public HRVOriginData(String time, int rate, int hrvValue, int[] rrValue) {
        this.time = time;
        this.rate = rate;
        this.hrvValue = hrvValue;
        this.rrValue = rrValue;
    }

    public int getRate() {
        return rate;
    }

    public int getHrvValue() {
        return hrvValue;
    }

    @Override
    public String toString() {
        return "HRVOriginData{time=" + time + ", rate=" + rate + ", hrvValue=" + hrvValue
                + ", rrValue=" + Arrays.toString(rrValue) + "}";
    }
}
