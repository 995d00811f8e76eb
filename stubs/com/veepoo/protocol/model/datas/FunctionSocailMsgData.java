// Stand-in for the watch SDK (com.veepoo.protocol): which message kinds the watch can show.
package com.veepoo.protocol.model.datas;

public class FunctionSocailMsgData {
    private final boolean phone;
    private final boolean sms;
    private final boolean wechat;

    public FunctionSocailMsgData(boolean phone, boolean sms, boolean wechat) {
        this.phone = phone;
        this.sms = sms;
        this.wechat = wechat;
    }

    @Override
    public String toString() {
        return "FunctionSocailMsgData{phone=" + phone + ", sms=" + sms + ", wechat=" + wechat + "}";
    }
}
