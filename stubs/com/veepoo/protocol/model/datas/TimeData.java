// Stand-in for the watch SDK (com.veepoo.protocol): the clock time of a half-hour block.
package com.veepoo.protocol.model.datas;

public class TimeData {
    private final String clock;

    public TimeData(String clock) {
        this.clock = clock;
    }

    /** The time as HH:mm. */
    public String getColck() {
        return clock;
    }
}
