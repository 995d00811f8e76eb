// Stand-in for the watch SDK (com.veepoo.protocol): heart readings while heart detection runs.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.HeartData;

public interface IHeartDataListener {
    void onDataChange(HeartData heartData);
}
