// Stand-in for the watch SDK (com.veepoo.protocol): SpO2 readings while SpO2 detection runs.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.Spo2hData;

public interface ISpo2hDataListener {
    void onSpO2HADataChange(Spo2hData spo2hData);
}
