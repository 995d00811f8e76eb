/*
 * Callbacks the host gives to the call screen: one to fill in a caller's name and avatar views,
 * and one to report the ended call's type, numbers, connection state and timing.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

public interface IVoIPCallBack {
    void onVoipBindView(Context context, String userName, TextView nameView, ImageView avatarView);

    void onVoipCallEnd(ECVoIPCallManager.CallType callType, String userId, String number, boolean connected, int duration, long startTime, long endTime);
}
