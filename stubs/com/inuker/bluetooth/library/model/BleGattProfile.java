// Stand-in for the watch SDK's Bluetooth library: the GATT profile handed over on a connect (nothing in it is read).
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
