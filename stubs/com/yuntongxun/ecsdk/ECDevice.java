// Working replacement of the messaging SDK's entry point: initialise, sign in and out, the managers
// (there only while signed in), person info and mute settings. Backed by the in-process service
// Cloud; every listener is answered on the main thread. Error codes: see ECError.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.text.TextUtils;

public class ECDevice {

    /** Action of the incoming-call broadcast (see RemoteParty.call). */
    public static final String ACTION_INCOMING_CALL = "com.yuntongxun.ecsdk.INCOMING_CALL";

    public enum NotifyMode { NOT_NOTIFY }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnLoginListener {
        void onLogin(ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnGetPersonInfoListener {
        void onGetPersonInfoComplete(ECError error, PersonInfo personInfo);
    }

    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    public interface OnSetDisturbListener {
        void onResult(ECError error);
    }

    private ECDevice() {
    }

    public static void initial(Context context, final InitListener listener) {
        if (context == null) {
            Cloud.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(new IllegalArgumentException("context is null"));
                }
            });
            return;
        }
        Cloud.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitialized();
            }
        });
    }

    public static void login(ECInitParams params, final OnLoginListener listener) {
        final ECError error;
        if (Cloud.context == null) {
            error = new ECError(ECError.NOT_SIGNED_IN, "SDK not initialised");
        } else if (params == null || TextUtils.isEmpty(params.getUserid()) || TextUtils.isEmpty(params.getAppKey())
                || TextUtils.isEmpty(params.getToken())) {
            error = new ECError(ECError.BAD_ARGUMENT, "account, app id and token are required");
        } else {
            // Any non-empty account, app key and token signs in here, because the token is never
            // checked; the SDK instead has its server verify the login.
            Cloud.signIn(params.getUserid());
            error = ECError.ok();
        }
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLogin(error);
            }
        });
        if (error.errorCode == ECError.OK) {
            Cloud.deliverPending();
        }
    }

    public static void logout(NotifyMode mode, final OnLogoutListener listener) {
        Cloud.signOut();
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLogout();
            }
        });
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        Cloud.chatListener = listener;
        if (listener != null && Cloud.account != null) {
            Cloud.deliverPending();
        }
    }

    public static ECChatManager getECChatManager() {
        return Cloud.chatManager;
    }

    public static ECGroupManager getECGroupManager() {
        return Cloud.groupManager;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return Cloud.callManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return Cloud.setupManager;
    }

    /** The kept info of a known account (an empty one if it never set any); unknown account: 170009. */
    public static void getPersonInfo(String account, final OnGetPersonInfoListener listener) {
        ECError error = Cloud.checkSignedIn();
        PersonInfo info = null;
        if (error == null && TextUtils.isEmpty(account)) {
            error = new ECError(ECError.BAD_ARGUMENT, "account is empty");
        }
        if (error == null) {
            PersonInfo kept = Cloud.personInfos.get(account);
            if (kept != null) {
                info = kept.copy();
            } else if (Cloud.accounts.contains(account)) {
                info = new PersonInfo();
                info.setUserId(account);
            } else {
                error = new ECError(ECError.UNKNOWN_ACCOUNT, "unknown account " + account);
            }
        }
        final ECError result = error != null ? error : ECError.ok();
        final PersonInfo answer = info;
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPersonInfoComplete(result, answer);
            }
        });
    }

    /** Keeps the info for the signed-in account; answers its version (1, 2, ...). */
    public static void setPersonInfo(PersonInfo info, final OnSetPersonInfoListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null && info == null) {
            error = new ECError(ECError.BAD_ARGUMENT, "person info is null");
        }
        int version = 0;
        if (error == null) {
            version = Cloud.keepPersonInfo(Cloud.account, info);
        }
        final ECError result = error != null ? error : ECError.ok();
        final int answer = version;
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetPersonInfoComplete(result, answer);
            }
        });
    }

    /** Kept per target for the signed-in account. */
    public static void setMuteNotification(String targetId, boolean mute, final OnSetDisturbListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null && TextUtils.isEmpty(targetId)) {
            error = new ECError(ECError.BAD_ARGUMENT, "target is empty");
        }
        if (error == null) {
            Cloud.setMuted(targetId, mute);
        }
        final ECError result = error != null ? error : ECError.ok();
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onResult(result);
            }
        });
    }

    /** Whether the signed-in account muted notifications of that target. */
    public static boolean isMuteNotification(String targetId) {
        return Cloud.isMuted(targetId);
    }
}
