// Stand-in for the watch SDK (com.veepoo.protocol): a day's half-hour sport and rate blocks.
package com.veepoo.protocol.model.datas;

import java.util.List;

public class OriginHalfHourData {
    private final List<HalfHourSportData> halfHourSportDatas;
    private final List<HalfHourRateData> halfHourRateDatas;

    public OriginHalfHourData(List<HalfHourSportData> halfHourSportDatas, List<HalfHourRateData> halfHourRateDatas) {
        this.halfHourSportDatas = halfHourSportDatas;
        this.halfHourRateDatas = halfHourRateDatas;
    }

    public List<HalfHourSportData> getHalfHourSportDatas() {
        return halfHourSportDatas;
    }

    public List<HalfHourRateData> getHalfHourRateDatas() {
        return halfHourRateDatas;
    }
}
