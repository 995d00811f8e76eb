// Stand-in for the watch SDK (com.veepoo.protocol): one precise sleep record, from watches that support precise sleep.
package com.veepoo.protocol.model.datas;

public class SleepPrecisionData extends SleepData {
    public SleepPrecisionData(String date, String fallAsleep, String wakeUp, int deepMinutes, int lightMinutes) {
        super(date, fallAsleep, wakeUp, deepMinutes, lightMinutes);
    }
}
