package com.ixtatec.cordova.voip;

import android.content.Context;

import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

/**
 * A call UI that CallService drives: the full call screen (VoipVideoActivity) or the floating
 * window and notification (VoipSmallWindow). onVoipEvent gets (reason, state): states 1-5 follow
 * the call (proceeding, alerting, answered, released, failed with reason), 6 direct dial, 7 switched
 * to voice (reason 200 local, 100 remote), 8 call-back result, 9 and 10 missing audio or camera
 * permission, 259 notification, 260 and 261 video or voice mini window, 262 remove the window.
 */
public interface AbstractVoip {

    void tryShowNetStatusWarning();

    void dismissNetStatusWarning();

    void onVoipStateChange(int state);

    void setVideoAspectMode(VideoRatio ratio);

    boolean onVoipEvent(int reason, int state);

    void setCaptureView(ECCaptureView captureView);

    void setCaptureView(ECCaptureTextureView captureView);

    void setVoipMicEnabled(boolean enabled);

    void setVoipSpeakerMode(int mode);

    /**
     * @param time the moment the call was answered, in wall-clock milliseconds
     */
    void setVoipTime(long time);

    void unInit();

    Context getContext();
}
