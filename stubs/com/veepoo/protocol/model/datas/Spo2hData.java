// Stand-in for the watch SDK (com.veepoo.protocol): one SpO2 reading.
package com.veepoo.protocol.model.datas;

public class Spo2hData {
    private final int rateValue;

    public Spo2hData(int rateValue) {
        this.rateValue = rateValue;
    }

    public int getRateValue() {
        return rateValue;
    }

    @Override
    public String toString() {
        return "Spo2hData{rateValue=" + rateValue + "}";
    }
}
