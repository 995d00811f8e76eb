// Stand-in for the watch SDK (com.veepoo.protocol): one ordinary sleep record (its fields are the page's JSON keys).
package com.veepoo.protocol.model.datas;

public class SleepData {
    private final String date;
    private final String fallAsleep;
    private final String wakeUp;
    private final int deepMinutes;
    private final int lightMinutes;

    public SleepData(String date, String fallAsleep, String wakeUp, int deepMinutes, int lightMinutes) {
        this.date = date;
        this.fallAsleep = fallAsleep;
        this.wakeUp = wakeUp;
        this.deepMinutes = deepMinutes;
        this.lightMinutes = lightMinutes;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{date=" + date + ", fallAsleep=" + fallAsleep + ", wakeUp=" + wakeUp
                + ", deepMinutes=" + deepMinutes + ", lightMinutes=" + lightMinutes + "}";
    }
}
