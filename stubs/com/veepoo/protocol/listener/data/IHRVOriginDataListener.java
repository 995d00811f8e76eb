// Stand-in for the watch SDK (com.veepoo.protocol): HRV records and day scores read from the watch.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.HRVOriginData;

public interface IHRVOriginDataListener {
    void onReadOriginProgress(float progress);

    void onReadOriginProgressDetail(int day, String date, int allPackage, int currentPackage);

    void onHRVOriginListener(HRVOriginData hrvOriginData);

    void onDayHrvScore(int day, String date, int score);

    void onReadOriginComplete();
}
