// Stand-in for the wristband SDK's callback of BluetoothLe.init; callers override what they need.
package com.zhj.bluetooth.zhjbluetoothsdk.ble;

public class BleCallbackWrapper {
    public void complete(int code, Object object) {
    }

    public void setSuccess() {
    }
}
