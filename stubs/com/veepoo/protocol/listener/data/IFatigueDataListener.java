// Stand-in for the watch SDK (com.veepoo.protocol): a fatigue result.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.FatigueData;

public interface IFatigueDataListener {
    void onFatigueDataListener(FatigueData fatigueData);
}
