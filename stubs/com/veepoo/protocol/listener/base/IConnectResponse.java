// Stand-in for the watch SDK (com.veepoo.protocol): the outcome of a connect.
package com.veepoo.protocol.listener.base;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface IConnectResponse {
    void connectState(int code, BleGattProfile profile, boolean isOadModel);
}
