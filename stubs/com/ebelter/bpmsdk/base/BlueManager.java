// Stand-in for the blood-pressure monitor SDK's BlueManager: asks the system to enable Bluetooth.
package com.ebelter.bpmsdk.base;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BlueManager {
    private static final BlueManager INSTANCE = new BlueManager();

    public static BlueManager getInstance() {
        return INSTANCE;
    }

    public void openBluetooth2(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }
}
