// Stand-in for the watch SDK (com.veepoo.protocol): the sport step data.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.SportData;

public interface ISportDataListener {
    void onSportDataChange(SportData sportData);
}
