// Stand-in for the watch SDK (com.veepoo.protocol): the watch's custom settings, reported by password confirmation.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.settings.CustomSettingData;

public interface ICustomSettingDataListener {
    void OnSettingDataChange(CustomSettingData customSettingData);
}
