// Stand-in for the wristband SDK's scanned-device bean: one wristband heard by a scan. Equal by
// address; ordered by signal, strongest first. Its fields are the page's JSON keys.
package com.zhj.bluetooth.zhjbluetoothsdk.bean;

import android.os.ParcelUuid;

import java.util.List;

public class BLEDevice implements Comparable<BLEDevice> {
    public String mDeviceAddress;
    public String mDeviceName;
    public int mRssi;
    public byte[] mBytes;
    public List<ParcelUuid> mParcelId;

    public void setmBytes(byte[] bytes) {
        mBytes = bytes;
    }

    public void setParcelId(List<ParcelUuid> parcelId) {
        mParcelId = parcelId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BLEDevice && String.valueOf(mDeviceAddress).equals(((BLEDevice) o).mDeviceAddress);
    }

    @Override
    public int hashCode() {
        return String.valueOf(mDeviceAddress).hashCode();
    }

    @Override
    public int compareTo(BLEDevice o) {
        return Integer.compare(o.mRssi, mRssi);
    }
}
