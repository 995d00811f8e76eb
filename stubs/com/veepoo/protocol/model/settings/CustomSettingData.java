// Stand-in for the watch SDK (com.veepoo.protocol): the watch's custom settings reported by password confirmation.
package com.veepoo.protocol.model.settings;

public class CustomSettingData {
    private final boolean is24Hour;
    private final boolean metric;

    public CustomSettingData(boolean is24Hour, boolean metric) {
        this.is24Hour = is24Hour;
        this.metric = metric;
    }

    @Override
    public String toString() {
        return "CustomSettingData{is24Hour=" + is24Hour + ", metric=" + metric + "}";
    }
}
