// Stand-in for the watch SDK (com.veepoo.protocol): the breath-break data.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.BreathBreakRemindData;

public interface ISpo2hBreathBreakRemainListener {
    void onSpo2hBreathBreakRemainDataChange(BreathBreakRemindData breathBreakRemindData);
}
