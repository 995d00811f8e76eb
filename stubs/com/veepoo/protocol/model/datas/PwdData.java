// Stand-in for the watch SDK (com.veepoo.protocol): the device number and versions reported by password confirmation.
package com.veepoo.protocol.model.datas;

public class PwdData {
    private final int deviceNumber;
    private final String deviceVersion;
    private final String deviceTestVersion;

    public PwdData(int deviceNumber, String deviceVersion, String deviceTestVersion) {
        this.deviceNumber = deviceNumber;
        this.deviceVersion = deviceVersion;
        this.deviceTestVersion = deviceTestVersion;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceTestVersion() {
        return deviceTestVersion;
    }

    @Override
    public String toString() {
        return "PwdData{deviceNumber=" + deviceNumber + ", deviceVersion=" + deviceVersion
                + ", deviceTestVersion=" + deviceTestVersion + "}";
    }
}
