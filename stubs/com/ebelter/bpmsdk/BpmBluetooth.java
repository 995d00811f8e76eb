// Stand-in for the blood-pressure monitor SDK's BpmBluetooth: the phone's side uses Android's own
// Bluetooth adapter; the monitor's side (its readings and measure errors) is what a test or a run
// hands in through monitorMeasured/monitorError, and reaches the measure callback only while work
// is started. The unit last sent to the monitor is kept in monitorUnit.
package com.ebelter.bpmsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.ebelter.bpmsdk.bean.BpmMesureResult;
import com.ebelter.bpmsdk.interfaces.BPMMeasureCallback;
import com.ebelter.bpmsdk.interfaces.IBlueStationListener;
import com.ebelter.bpmsdk.interfaces.IConnectStationCallback;

import java.util.ArrayList;
import java.util.List;

public class BpmBluetooth {
    /** The name the monitor sends its measure errors under. */
    public static final String MONITOR_NAME = "Belter_BT";

    /** The unit the monitor was last sent by sendSwitUnitCmd; -1 before any. */
    public static int monitorUnit = -1;

    /** The instance whose work is started, the one the monitor talks to; null when none. */
    private static BpmBluetooth working;

    private BPMMeasureCallback measureCallback;

    private final List<IBlueStationListener> stationListeners = new ArrayList<>();

    public BpmBluetooth(Activity activity) {
    }

    /** The monitor finished a measurement. */
    public static void monitorMeasured(BpmMesureResult result) {
        if (working != null && working.measureCallback != null) {
            working.measureCallback.measureResult(result);
        }
    }

    /** The monitor reports a measure error. */
    public static void monitorError(int errorCode) {
        if (working != null && working.measureCallback != null) {
            working.measureCallback.measureError(MONITOR_NAME, errorCode);
        }
    }

    /** The stand-in makes no connection of its own, so it never calls this callback. */
    public void setmIConnectStationCallback(IConnectStationCallback callback) {
    }

    public void setMesuresCalBack(BPMMeasureCallback callback) {
        measureCallback = callback;
    }

    public void addBluetoothStationListener(IBlueStationListener listener) {
        stationListeners.add(listener);
    }

    public void removeBluetoothStationListener(IBlueStationListener listener) {
        stationListeners.remove(listener);
    }

    public boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void startWork() {
        working = this;
    }

    public void stopWork() {
        if (working == this) {
            working = null;
        }
    }

    public void sendSwitUnitCmd(int unit) {
        monitorUnit = unit;
    }

    public void exit() {
        stopWork();
        stationListeners.clear();
    }
}
