// Stand-in for the watch SDK (com.veepoo.protocol): the optical signal during SpO2 detection.
package com.veepoo.protocol.listener.data;

public interface ILightDataCallBack {
    void onGreenLightDataChange(int[] data);
}
