// Stand-in for the wristband SDK's exception for a failed Bluetooth write.
package com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception;

public class WriteBleException extends Exception {
    public WriteBleException(String message) {
        super(message);
    }
}
