/*
 * Handles the incoming-call broadcast in order. It keeps the application context in a static
 * field, stores the call id and the 1/0 video flag in SPUtil, and sends an "incoming" event to the
 * page through IMChattingHelper. It then passes the intent to CallService, which opens the call
 * screen. The id is saved before the screen starts so that later plugin actions can find it.
 */
package com.ixtatec.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtatec.cordova.voip.CommonUtils;
import com.ixtatec.cordova.voip.IVoIPCallBack;
import com.ixtatec.cordova.voip.Voip;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Receives the SDK's incoming-call broadcast (permission INCOMING_CALL): stores the call id and
 * type for AcceptCall / RejectCall / ReleaseCall, tells the page and opens the call screen with
 * the SDK's intent.
 */
public class IxtatecNotifyReceiver extends BroadcastReceiver {

    /**
     * Reset on each broadcast to the application context, so it stays valid after onReceive
     * returns.
     */
    public static Context context;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context = ctx.getApplicationContext();
        String callId = intent.getStringExtra("com.ccp.phone.callId");
        String caller = intent.getStringExtra("com.ccp.phone.caller");
        ECVoIPCallManager.CallType callType =
                (ECVoIPCallManager.CallType) intent.getSerializableExtra("com.ccp.phone.call_type");
        // 类型 1 为视频通话
        int type = callType == ECVoIPCallManager.CallType.VIDEO ? 1 : 0;
        // IMChattingHelper.onVoipCallReleased reads back the stored id and clears it.
        SPUtil settings = SPUtil.getInstance(context);
        settings.setSettingParam("ECDevice_CALLID", callId);
        settings.setSettingParam("ECDevice_CALLTYPE", type);
        IMChattingHelper.getInstance().onIncomingCall(callId, caller, type);
        Voip.getCallService().startCall(intent, new IVoIPCallBack() {
            @Override
            public void onVoipBindView(Context viewContext, String account, TextView nameView, ImageView avatarView) {
                // The avatar is always the signed-in user's picture URL, whatever account is
                // passed in.
                Glide.with(viewContext).load(CommonUtils.getPluginUser().getUrl()).into(avatarView);
            }

            // Call-end details are not used here; the page learns of the end through
            // IMChattingHelper.
            @Override
            public void onVoipCallEnd(ECVoIPCallManager.CallType callType, String userId, String number,
                                      boolean connected, int duration, long startTime, long endTime) {
            }
        });
    }
}
