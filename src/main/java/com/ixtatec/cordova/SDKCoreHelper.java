/*
 * Starts up in two asynchronous stages: ECDevice.initial first, then ECDevice.login from its
 * onInitialized callback, using the given id, key and token and the PluginUser's auth type. The
 * credentials are copied into the shared PluginUser and the saved listeners installed only when
 * login returns 200, and the page then gets a success envelope. Any other login result, or a
 * failed init, goes to callback.error. A listener set after a successful login is only stored; it
 * reaches the SDK when init runs again.
 */
package com.ixtatec.cordova;

import android.content.Context;

import com.ixtatec.cordova.voip.CallService;
import com.ixtatec.cordova.voip.CommonUtils;
import com.ixtatec.cordova.voip.model.CallRecordFactory;
import com.ixtatec.cordova.voip.model.PluginUser;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;

import org.apache.cordova.CallbackContext;

/**
 * Starts the SDK and signs in. The listeners are handed over in IxtatecPlugin.initialize, before
 * sign-in, so they are kept here and installed once the account is signed in.
 */
public class SDKCoreHelper {

    /**
     * Static, so installListeners uses whatever was set last before login.
     */
    private static OnChatReceiveListener mOnChatReceiveListener;
    private static ECVoIPCallManager.OnVoIPListener mOnVoIPListener;

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        mOnChatReceiveListener = listener;
    }

    //设置来电监听
    public static void setOnVoIPListener(ECVoIPCallManager.OnVoIPListener listener) {
        mOnVoIPListener = listener;
    }

    /**
     * 初始化SDK并登录; loginIM 的回调得到 200 或 SDK 的错误码和错误信息
     */
    public static void init(Context context, final CallbackContext callback, final String userId,
                            final String appId, final String appToken) {
        // Fetched before init so that both nested callbacks capture the same object; its auth type
        // is read at login and its fields are written only on success.
        final PluginUser user = CommonUtils.getPluginUser();
        ECDevice.initial(context, new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                ECInitParams params = ECInitParams.createParams();
                params.setUserid(userId);
                params.setAppKey(appId);
                params.setToken(appToken);
                params.setAuthType(user.getLoginAuthType());
                ECDevice.login(params, new ECDevice.OnLoginListener() {
                    @Override
                    public void onLogin(ECError error) {
                        // 200 is the success code, and the page gets the same code back in its
                        // envelope.
                        if (error.errorCode == 200) {
                            user.setUserId(userId);
                            user.setAppKey(appId);
                            user.setAppToken(appToken);
                            installListeners();
                            callback.success(CommonUtils.getCallback(200));
                        } else {
                            // The SDK's own code and message are passed to the page unchanged.
                            callback.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                        }
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                // An init failure is reported as code 912 with the exception's message.
                callback.error(CommonUtils.getCallback(912, exception.getMessage()));
            }
        });
    }

    /**
     * The kept listeners go to the SDK; the helper also hears about released calls and the call
     * records that CallService leaves.
     */
    private static void installListeners() {
        // The chat listener is set unconditionally, while the VoIP listener needs both a call
        // manager and a non-null listener.
        ECDevice.setOnChatReceiveListener(mOnChatReceiveListener);
        ECVoIPCallManager callManager = ECDevice.getECVoIPCallManager();
        if (callManager != null && mOnVoIPListener != null) {
            callManager.setOnVoIPCallListener(mOnVoIPListener);
        }
        // Both hooks point at the IMChattingHelper singleton, so call releases and locally kept
        // call records reach the page's receiver callback.
        CallService.setVoIPReleaseCallBack(IMChattingHelper.getInstance());
        CallRecordFactory.getInstance().setCallRecordFactoryListener(IMChattingHelper.getInstance());
    }

    /** 视频画面显示方式: 1 裁剪, 2 拉伸, 其他为适应; 应用只用适应 */
    public static int getVideoMode() {
        // Any value other than 1 or 2 means fit, so 0 selects it.
        return 0;
    }
}
