// Working replacement of the messaging SDK's media-destination report (the replacement never sends one).
package com.yuntongxun.ecsdk;

public class VoipMediaChangedInfo {

    private final String callId;

    public VoipMediaChangedInfo(String callId) {
        this.callId = callId;
    }

    public String getCallId() { return callId; }
}
