// Stand-in for the watch SDK (com.veepoo.protocol): a day's breath-break data (its fields are the page's JSON keys).
package com.veepoo.protocol.model.datas;

public class BreathBreakRemindData {
    private final String date;
    private final int breakCount;

    public BreathBreakRemindData(String date, int breakCount) {
        this.date = date;
        this.breakCount = breakCount;
    }

    @Override
    public String toString() {
        return "BreathBreakRemindData{date=" + date + ", breakCount=" + breakCount + "}";
    }
}
