// Stand-in for the wristband SDK's answer to a request: the data, whether the answer is complete,
// whether the asked day has records, and (for step history) that day's sleep records.
package com.zhj.bluetooth.zhjbluetoothsdk.ble;

import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;

import java.util.List;

public class HandlerBleDataResult {
    public Object data;
    public boolean isComplete;
    public boolean hasNext;
    public List<HealthSleepItem> sleepItems;
}
