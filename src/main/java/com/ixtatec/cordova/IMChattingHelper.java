/*
 * A single process-wide listener that turns the SDK's chat, call and call-record callbacks into
 * results for the page. Every event goes through notifyPage. notifyPage wraps a kind and its JSON
 * data with CommonUtils.getCallback, and it drops the event when no receiver callback has been
 * set. Call events are flattened by notifyCall into event, callId, caller and callType. A released
 * call also clears the call id that IxtatecNotifyReceiver stored in SPUtil, and it tells the voice
 * window manager. A text message that carries the switch-to-voice marker is consumed and never
 * reaches the page.
 */
package com.ixtatec.cordova;

import com.google.gson.Gson;
import com.ixtatec.cordova.voip.CommonUtils;
import com.ixtatec.cordova.voip.IVoIPReleaseCallBack;
import com.ixtatec.cordova.voip.RongXinApplicationContext;
import com.ixtatec.cordova.voip.Voip;
import com.ixtatec.cordova.voip.model.CallRecordFactory;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what the SDK pushes (incoming messages, group applications, call events) and hands
 * each to the page's receiver callback, kept open, in the getCallback envelope. The envelope's
 * msg tells the kind: "message" (data: the YtxMessage), "call" (data: event, callId, caller,
 * callType 1 video / 0 voice) or "joinGroupApplication" (data: groupId, member, declared).
 */
public class IMChattingHelper implements OnChatReceiveListener, ECVoIPCallManager.OnVoIPListener,
        IVoIPReleaseCallBack, CallRecordFactory.OnCallRecordFactoryListener {

    /**
     * These strings become the envelope's msg field, which the page uses to tell one event from
     * another.
     */
    private static final String KIND_MESSAGE = "message";
    private static final String KIND_CALL = "call";
    private static final String KIND_JOIN_GROUP_APPLICATION = "joinGroupApplication";
    /** 对方切换为语音通话时发来的文本 (CallService.sendSwitchMsg) */
    private static final String VIDEO_TO_VOICE = "VIDEOTOVOICE";

    /**
     * Created lazily in the synchronized getInstance, so SDKCoreHelper and the receiver share one
     * instance and therefore one page callback.
     */
    private static IMChattingHelper instance;

    private final Gson gson = new Gson();
    /**
     * Only the last callback set receives events; anything that arrives while it is null is lost,
     * not queued.
     */
    private CallbackContext msgCallback;

    private IMChattingHelper() {
    }

    public static synchronized IMChattingHelper getInstance() {
        if (instance == null) {
            instance = new IMChattingHelper();
        }
        return instance;
    }

    /**
     * The plugin argument is not used; this returns the same singleton as getInstance().
     */
    public static IMChattingHelper getInstance(IxtatecPlugin plugin) {
        return getInstance();
    }

    /** 页面的消息接收回调, 保持打开 */
    public void setMsgCallback(CallbackContext callback) {
        // Replaces any earlier callback, which then gets no more results.
        this.msgCallback = callback;
    }

    private void notifyPage(String kind, String data) {
        if (msgCallback == null) {
            return;
        }
        // getCallback embeds data that starts with { or [ as JSON, so the page receives objects
        // rather than escaped strings.
        PluginResult result = new PluginResult(PluginResult.Status.OK, CommonUtils.getCallback(200, kind, data));
        // Keeping the callback lets one Cordova callback deliver many results; without it Cordova
        // would release the callback after the first event.
        result.setKeepCallback(true);
        msgCallback.sendPluginResult(result);
    }

    private void notifyCall(String event, String callId, String caller, int callType) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("callId", callId);
            json.put("caller", caller);
            json.put("callType", callType);
        } catch (JSONException e) {
        }
        notifyPage(KIND_CALL, json.toString());
    }

    @Override
    public void onReceivedMessage(ECMessage msg) {
        // A text body equal to VIDEO_TO_VOICE is a control signal, not a chat message. It is
        // passed to CallService with false and the sender's account, and it is not forwarded to
        // the page.
        if (msg.getBody() instanceof ECTextMessageBody
                && VIDEO_TO_VOICE.equals(((ECTextMessageBody) msg.getBody()).getMessage())) {
            Voip.getCallService().onSwitchToVoice(false, msg.getForm());
            return;
        }
        // Any other message is copied into YtxMessage and serialised with Gson.
        notifyPage(KIND_MESSAGE, gson.toJson(YtxMessage.copyFrom(msg)));
    }

    @Override
    public void onJoinGroupApplication(String groupId, String member, String declared) {
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId);
            json.put("member", member);
            json.put("declared", declared);
        } catch (JSONException e) {
        }
        notifyPage(KIND_JOIN_GROUP_APPLICATION, json.toString());
    }

    /** 来电(IxtatecNotifyReceiver): 通知页面 */
    void onIncomingCall(String callId, String caller, int callType) {
        notifyCall("incoming", callId, caller, callType);
    }

    @Override
    public void onCallEvents(ECVoIPCallManager.VoIPCall call) {
        // A call without a state carries nothing to report.
        if (call == null || call.callState == null) {
            return;
        }
        // Heard here only while no call screen has installed its own listener.
        if (call.callState == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {
            // A release takes the same path as CallService's release callback, so the page gets
            // one "released" event with the stored call id instead of the SDK's call fields.
            onVoipCallReleased();
            return;
        }
        // Other states go out with the enum constant's name as the event, and callType is 1 for
        // video and 0 otherwise.
        notifyCall(call.callState.name(), call.callId, call.caller,
                call.callType == ECVoIPCallManager.CallType.VIDEO ? 1 : 0);
    }

    @Override
    public void onVideoRatioChanged(VideoRatio ratio) {
    }

    @Override
    public void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType callType) {
    }

    @Override
    public void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType callType) {
    }

    @Override
    public void onDtmfReceived(String callId, char dtmf) {
    }

    @Override
    public void onMediaDestinationChanged(VoipMediaChangedInfo info) {
    }

    /** 应用没有通讯录, 通话界面改用号码显示 */
    @Override
    public String getUserName(String account) {
        // Returning null makes the call screen show the account number.
        return null;
    }

    /** 通话结束: 清除保存的来电, 关闭语音小窗, 通知页面 */
    @Override
    public void onVoipCallReleased() {
        // The stored id is read and then cleared before the page is told, so a later read finds ""
        // instead of the ended call.
        SPUtil settings = SPUtil.getInstance(RongXinApplicationContext.getContext());
        String callId = settings.getSettingParam("ECDevice_CALLID", "");
        settings.setSettingParam("ECDevice_CALLID", "");
        Voip.getVoipMgr().onCallRelease();
        // The caller is null and callType is 0 because the release has no call details; callId is
        // "" when no incoming call was stored.
        notifyCall("released", callId, null, 0);
    }

    /** 通话记录消息发给对方 */
    @Override
    public void onSendCallRecordMessage(ECMessage message) {
        ECChatManager chatManager = ECDevice.getECChatManager();
        if (chatManager != null) {
            // With a null listener, the result of the send is not reported back.
            chatManager.sendMessage(message, null);
        }
    }

    /** 只在本地保存的通话记录交给页面 */
    @Override
    public void onInsertCallRecordMessage(ECMessage message) {
        // Records kept only locally go to the page through the same message path as received
        // messages, so the page lists them alike.
        notifyPage(KIND_MESSAGE, gson.toJson(YtxMessage.copyFrom(message)));
    }
}
