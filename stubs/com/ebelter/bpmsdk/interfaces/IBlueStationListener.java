// Stand-in for the blood-pressure monitor SDK's IBlueStationListener: the phone's Bluetooth states.
package com.ebelter.bpmsdk.interfaces;

public interface IBlueStationListener {
    void STATE_OFF();

    void STATE_ON();

    void STATE_TURNING_OFF();

    void STATE_TURNING_ON();
}
