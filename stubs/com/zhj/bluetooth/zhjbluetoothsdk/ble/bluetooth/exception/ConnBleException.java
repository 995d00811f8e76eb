// Stand-in for the wristband SDK's exception for a failed Bluetooth connect.
package com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception;

public class ConnBleException extends Exception {
    public ConnBleException(String message) {
        super(message);
    }
}
