// Stand-in for the blood-pressure monitor SDK's IConnectStationCallback: the monitor's link states.
package com.ebelter.bpmsdk.interfaces;

import android.bluetooth.BluetoothDevice;

public interface IConnectStationCallback {
    void onConnecting(BluetoothDevice device);

    void onConnected(BluetoothDevice device);

    void onDisConnected();
}
