// Stand-in for the wristband SDK's exception for a failed Bluetooth scan (the stand-in's scans do
// not fail).
package com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception;

public class ScanBleException extends Exception {
}
