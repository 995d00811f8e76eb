// Stand-in for the blood-pressure monitor SDK's BpmMesureResult: one finished measurement as the
// monitor reports it. Its field names are the keys of the JSON that the page receives.
package com.ebelter.bpmsdk.bean;

public class BpmMesureResult {
    private final int systolic;
    private final int diastolic;
    private final int pulse;
    /** When the monitor took the measurement, in milliseconds since the epoch. */
    private final long time;

    public BpmMesureResult(int systolic, int diastolic, int pulse, long time) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.time = time;
    }
}
