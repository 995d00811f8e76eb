// Stand-in for the wristband SDK's Bluetooth entry point (a device SDK that no registry serves).
// The phone side uses Android's own Bluetooth APIs; the wristbands in range are held in
// bandsInRange, where a test or a run sets them. Events reach the listeners on the main thread.
package com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zhj.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothLe {
    /** The wristbands a scan hears, in order (one entry per advertisement heard). */
    public static final List<ScanResult> bandsInRange = new CopyOnWriteArrayList<>();

    private static final BluetoothLe DEFAULT = new BluetoothLe();
    private final Object scanToken = new Object();
    private BluetoothAdapter adapter;
    private int scanPeriod;
    private volatile boolean scanning;
    private volatile String connectedAddress;
    private OnLeConnectListener connectListener;

    public static BluetoothLe getDefault() {
        return DEFAULT;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Reports code 1 when the phone has a Bluetooth adapter, 0 otherwise. */
    public void init(Context context, final BleCallbackWrapper callback) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        final int code = adapter != null ? 1 : 0;
        post(() -> callback.complete(code, null));
    }

    public boolean isBluetoothOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public BluetoothLe setScanPeriod(int ms) {
        scanPeriod = ms;
        return this;
    }

    /** Only 0 (each band reported as heard) is used. */
    public BluetoothLe setReportDelay(int ms) {
        return this;
    }

    public void startScan(Activity activity, final OnLeScanListener listener) {
        scanning = true;
        Handler handler = new Handler(Looper.getMainLooper());
        long now = SystemClock.uptimeMillis();
        for (ScanResult band : bandsInRange) {
            handler.postAtTime(() -> listener.onScanResult(band.device, band.rssi, band.scanRecord), scanToken, now);
        }
        handler.postAtTime(() -> {
            scanning = false;
            listener.onScanCompleted();
        }, scanToken, now + scanPeriod);
    }

    public boolean getScanning() {
        return scanning;
    }

    public void stopScan() {
        scanning = false;
        new Handler(Looper.getMainLooper()).removeCallbacksAndMessages(scanToken);
    }

    public void setOnConnectListener(OnLeConnectListener listener) {
        connectListener = listener;
    }

    /** Connects when a band with this address is in range, and fails otherwise. */
    public void startConnect(final String mac) {
        final OnLeConnectListener listener = connectListener;
        post(() -> {
            listener.onDeviceConnecting();
            for (ScanResult band : bandsInRange) {
                if (band.device.getAddress().equals(mac)) {
                    connectedAddress = mac;
                    listener.onDeviceConnected();
                    // The stand-in opens no GATT link of its own, so there is no BluetoothGatt to hand on.
                    listener.onServicesDiscovered(null);
                    return;
                }
            }
            listener.onDeviceConnectFail(new ConnBleException("设备不在范围内：" + mac));
        });
    }

    public boolean getConnected() {
        return connectedAddress != null;
    }

    public void unBind(Context context) {
        if (connectedAddress != null) {
            connectedAddress = null;
            final OnLeConnectListener listener = connectListener;
            post(listener::onDeviceDisconnected);
        }
    }
}
