// Stand-in for the watch SDK (com.veepoo.protocol): a fatigue result (its fields are the page's JSON keys).
package com.veepoo.protocol.model.datas;

public class FatigueData {
    private final String time;
    private final int level;

    public FatigueData(String time, int level) {
        this.time = time;
        this.level = level;
    }

    @Override
    public String toString() {
        return "FatigueData{time=" + time + ", level=" + level + "}";
    }
}
