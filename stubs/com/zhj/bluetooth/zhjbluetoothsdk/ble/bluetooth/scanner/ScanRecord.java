// Stand-in for the wristband SDK's advertisement record: the bytes a band advertises.
package com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

public class ScanRecord {
    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** The 16-bit service UUIDs the advertisement lists (AD types 0x02 and 0x03). */
    public List<ParcelUuid> getParcelId() {
        List<ParcelUuid> ids = new ArrayList<>();
        for (int at = 0; at + 1 < bytes.length && bytes[at] > 0; at += bytes[at] + 1) {
            int type = bytes[at + 1];
            for (int i = at + 2; (type == 2 || type == 3) && i + 1 <= at + bytes[at] && i + 1 < bytes.length; i += 2) {
                int uuid = (bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8;
                ids.add(ParcelUuid.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid)));
            }
        }
        return ids;
    }
}
