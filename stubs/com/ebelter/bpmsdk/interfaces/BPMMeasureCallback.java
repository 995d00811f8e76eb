// Stand-in for the blood-pressure monitor SDK's BPMMeasureCallback: what the monitor reports.
package com.ebelter.bpmsdk.interfaces;

import com.ebelter.bpmsdk.bean.BpmMesureResult;

public interface BPMMeasureCallback {
    void measureError(String address, int errorCode);

    void measureResult(BpmMesureResult result);

    void dynamicSystolicPressure(int pressure);
}
