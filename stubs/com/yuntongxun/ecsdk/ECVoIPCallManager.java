// Working replacement of the messaging SDK's call manager, on the in-process service Cloud: makeCall
// gives a new call id and reports PROCEEDING at once, then ALERTING after ALERTING_DELAY_MILLIS
// (the other party's phone ringing); accept reports ANSWERED; reject and
// release report RELEASED; the other party's answer, refusal or hang-up come from RemoteParty. All
// reports go to the one OnVoIPListener slot, on the main thread. Codes: see ECError.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECVoIPCallManager {

    /** Time from PROCEEDING to ALERTING of an outgoing call. */
    static final long ALERTING_DELAY_MILLIS = 1000L;

    public enum CallType { VOICE, VIDEO, DIRECT }

    public enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED,
        ECCALL_AUDIO_PERMISSION, ECCALL_CAMERA_PERMISSION
    }

    /** One call report. */
    public static class VoIPCall {
        public String callId;
        public CallType callType;
        public ECCallState callState;
        public int reason;
        public String caller;
        public String callee;
    }

    public static class CallBackEntity {
        public String called;
        public String calledSerNum;
        public String caller;
        public String callerSerNum;

        public CallBackEntity() {
        }
    }

    public interface OnMakeCallBackListener {
        void onMakeCallback(ECError error, String caller, String called);
    }

    /** Remote video frame size changes of the current call. */
    public interface OnFrameChangeListener {
        void onFrameChanged(String callId, VideoRatio ratio);
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall call);

        void onVideoRatioChanged(VideoRatio ratio);

        void onSwitchCallMediaTypeRequest(String callId, CallType type);

        void onSwitchCallMediaTypeResponse(String callId, CallType type);

        void onDtmfReceived(String callId, char dtmf);

        void onMediaDestinationChanged(VoipMediaChangedInfo info);
    }

    OnVoIPListener listener;
    OnFrameChangeListener frameListener;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    public void setOnFrameChangeListener(OnFrameChangeListener listener) {
        this.frameListener = listener;
    }

    /** A new call id, or null when the number is empty or is the signed-in account. */
    public String makeCall(CallType type, String number) {
        if (Cloud.account == null || TextUtils.isEmpty(number) || number.equals(Cloud.account) || type == null) {
            return null;
        }
        Cloud.accounts.add(number);
        Cloud.Call call = new Cloud.Call(Cloud.nextId("call-"), type, number, true);
        Cloud.calls.put(call.id, call);
        Cloud.report(call, ECCallState.ECCALL_PROCEEDING, 0);
        Cloud.reportAlerting(call, ALERTING_DELAY_MILLIS);
        return call.id;
    }

    /** Answers an incoming call that is still ringing. */
    public void acceptCall(String callId) {
        Cloud.Call call = Cloud.activeCall(callId);
        if (call == null || call.outgoing || call.state == ECCallState.ECCALL_ANSWERED) {
            return;
        }
        Cloud.report(call, ECCallState.ECCALL_ANSWERED, 0);
    }

    /** Refuses an incoming call that is still ringing. */
    public void rejectCall(String callId, int reason) {
        Cloud.Call call = Cloud.activeCall(callId);
        if (call == null || call.outgoing || call.state == ECCallState.ECCALL_ANSWERED) {
            return;
        }
        Cloud.report(call, ECCallState.ECCALL_RELEASED, reason);
    }

    /** Ends a call in any state. */
    public void releaseCall(String callId) {
        Cloud.Call call = Cloud.activeCall(callId);
        if (call != null) {
            Cloud.report(call, ECCallState.ECCALL_RELEASED, 0);
        }
    }

    /** The DTMF tone goes to the other party of that call (RemoteParty.receivedDtmf). */
    public void sendDTMF(String callId, char dtmf) {
        Cloud.Call call = Cloud.activeCall(callId);
        if (call != null) {
            call.dtmf.append(dtmf);
        }
    }

    /** Switches the call's media type and reports the response. */
    public void requestSwitchCallMediaType(final String callId, final CallType type) {
        Cloud.Call call = Cloud.activeCall(callId);
        if (call == null || type == null) {
            return;
        }
        call.type = type;
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSwitchCallMediaTypeResponse(callId, type);
            }
        });
    }

    /** A call-back (both sides rung by the service): answers the listener with the two numbers. */
    public void makeCallBack(final CallBackEntity entity, final OnMakeCallBackListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null && (entity == null || TextUtils.isEmpty(entity.called))) {
            error = new ECError(ECError.BAD_ARGUMENT, "called number is empty");
        }
        final ECError answer = error != null ? error : ECError.ok();
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMakeCallback(answer, entity == null ? null : entity.caller, entity == null ? null : entity.called);
                }
            }
        });
    }
}
