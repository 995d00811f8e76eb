// Stand-in for the wristband SDK's listener of connection events.
package com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothGatt;

import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;

public interface OnLeConnectListener {
    void onDeviceConnecting();

    void onDeviceConnected();

    void onServicesDiscovered(BluetoothGatt gatt);

    void onDeviceDisconnected();

    void onDeviceConnectFail(ConnBleException e);
}
