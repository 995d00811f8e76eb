// Stand-in for the watch SDK (com.veepoo.protocol): the functions the watch supports and the number of days it keeps data.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EFunctionStatus;

public class FunctionDeviceSupportData {
    private final EFunctionStatus newCalcSport;
    private final EFunctionStatus precisionSleep;
    private final int watchDay;
    private final int contactMsgLength;
    private final int allMsgLength;

    public FunctionDeviceSupportData(EFunctionStatus newCalcSport, EFunctionStatus precisionSleep, int watchDay,
                                     int contactMsgLength, int allMsgLength) {
        this.newCalcSport = newCalcSport;
        this.precisionSleep = precisionSleep;
        this.watchDay = watchDay;
        this.contactMsgLength = contactMsgLength;
        this.allMsgLength = allMsgLength;
    }

    public EFunctionStatus getNewCalcSport() {
        return newCalcSport;
    }

    public EFunctionStatus getPrecisionSleep() {
        return precisionSleep;
    }

    public int getWathcDay() {
        return watchDay;
    }

    public int getContactMsgLength() {
        return contactMsgLength;
    }

    public int getAllMsgLength() {
        return allMsgLength;
    }

    @Override
    public String toString() {
        return "FunctionDeviceSupportData{newCalcSport=" + newCalcSport + ", precisionSleep=" + precisionSleep
                + ", watchDay=" + watchDay + ", contactMsgLength=" + contactMsgLength + ", allMsgLength=" + allMsgLength + "}";
    }
}
