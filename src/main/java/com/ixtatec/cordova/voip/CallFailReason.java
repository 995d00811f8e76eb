package com.ixtatec.cordova.voip;

import com.gk.health.app.R;

/**
 * Text for a failed call: the SDK's failure reason (175000 + the SIP status) or the error code of
 * a call-back request.
 */
public class CallFailReason {

    /**
     * @return the string resource to show
     */
    public static int getCallFailReason(int reason) {
        switch (reason) {
            case 175404:
                return R.string.voip_not_online;
            case 175486:
                return R.string.voip_call_fail_busy;
            case 175408:
            case 175487:
                return R.string.voip_call_fail_no_answer;
            case 175603:
                return R.string.voip_call_fail_refused;
            case 175480:
                return R.string.voip_call_fail_unavailable;
            default:
                return R.string.voip_call_fail;
        }
    }
}
