/*
 * Gates and starts outgoing voice or video calls, and holds the process-wide call service and mini
 * call window. startCallAction first checks that a network is connected, then lets the call
 * service veto the call, then packs the call details into an Intent. On Wi-Fi the call starts at
 * once; on any other network a confirmation dialog must be accepted first. The singleton creates
 * its CallService and VoipVoiceMiniManager lazily on first request. onCallRelease dismisses and
 * drops the mini window so that the next getMiniWindow call builds a fresh one.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

public class Voip {
	static final String TAG = "Voip";
	
	public static final String ACTION_CALL = "com.yuntongxun.rongxin.intent.ACTION_VOICE_CALL";
	static final String EXTRA_CALL_NUMBER = "com.yuntongxun.rongxin.CALL_NUMBER";
	static final String EXTRA_CALL_BACK = "com.yuntongxun.rongxin.CALL_BACK";
	static final String EXTRA_CALL_SOURCE = "com.yuntongxun.rongxin.CALL_SOURCE";
	static final String EXTRA_PHONE_NUMBER = "com.yuntongxun.rongxin.CALL_PHONE_NUMBER";
	static final String EXTRA_USERNAME = "com.yuntongxun.rongxin.CALL_USERNAME";
	static final String EXTRA_OUT_CALL = "com.yuntongxun.rongxin.CALL_OUT";

	/**
	 * Created on the first getCallService call and kept on the singleton from then on.
	 */
	private CallService mCallService;
	
	/**
	 * Created lazily by getMiniWindow and set back to null by onCallRelease once dismissed.
	 */
	private VoipVoiceMiniManager mVoipVoiceMiniManager;

    private static Voip ourInstance = new Voip();


    public static Voip getVoipMgr() {
        if (ourInstance == null) {
            ourInstance = new Voip();
        }
        return ourInstance;
    }

    public static CallService getCallService() {
        if (ourInstance == null) {
            getVoipMgr();
        }
        // Every accessor goes through getVoipMgr, so the service always hangs off the one shared
        // instance.
        if (getVoipMgr().mCallService == null) {
            getVoipMgr().mCallService = new CallService();
        }
        return getVoipMgr().mCallService;
    }

    public static VoipVoiceMiniManager getMiniWindow() {
        if (ourInstance == null) {
            getVoipMgr();
        }
        if (getVoipMgr().mVoipVoiceMiniManager == null) {
            getVoipMgr().mVoipVoiceMiniManager = new VoipVoiceMiniManager();
        }
        return getVoipMgr().mVoipVoiceMiniManager;
    }

    /**
     * Work is posted only when a mini window exists. The dismissal itself runs on the UI thread
     * through ECHandlerHelper.
     */
    public void onCallRelease() {
        if(mVoipVoiceMiniManager != null) {
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    // A second release posted before this ran finds the window already gone.
                    if(mVoipVoiceMiniManager != null) {
                        mVoipVoiceMiniManager.dismiss();
                        // Clearing the field makes the next getMiniWindow call build a new window
                        // instead of reusing the dismissed one.
                        mVoipVoiceMiniManager = null;
                    }
                }
            });
        }
    }

    private Voip() {}
	
	
	public static void startCallAction(Context activity, ECVoIPCallManager.CallType callType,
			String username, String phoneNumber,
			String otherPhoneNumber, boolean isCallBack, IVoIPCallBack voipCallBack) {
		// Delegates with a null call source, so the built intent gets no source extra.
		startCallAction(activity, callType, username, phoneNumber, otherPhoneNumber, null, isCallBack, voipCallBack);
	}
	
	/**
	 *在语音或者视频通话前做资源检测
	 */
	public static void startCallAction(Context activity, ECVoIPCallManager.CallType callType,
			String username, String phoneNumber,
			String otherPhoneNumber, String callSource, boolean isCallBack, 
			IVoIPCallBack voipCallBack) {
		// The network check comes first, so when offline no call-service check runs and no intent
		// is built; the user sees only the network dialog.
		if(!isConnected(activity)) {
			showNetworkUnavailable(activity);
			return;
		}
		
		// A false result from the call service ends the attempt here without any dialog from this
		// class.
		if(!getCallService().checkCallOperation(phoneNumber, otherPhoneNumber, callType)) {
			return;
		}
		final Intent intent = buildCallIntent(callType, username, phoneNumber, otherPhoneNumber, callSource, isCallBack);
		// When the active network is not Wi-Fi, or is unknown, the call waits for the user to
		// accept a data warning. Video calls get a different message from voice calls.
		if(!isWifi(activity)) {
			showVoIPWifiWarning(activity, intent, callType == ECVoIPCallManager.CallType.VIDEO, voipCallBack);
		} else {
			getCallService().startCall(intent, voipCallBack);
		}
	}
	
	private static Intent buildCallIntent(ECVoIPCallManager.CallType callType,
			String username, String phoneNumber,
			String otherPhoneNumber,
			String callSource,  boolean isCallBack) {
		// The intent carries only extras and names no component or action; CallService.startCall
		// is what consumes it.
		final Intent intent = new Intent();
		intent.putExtra("com.ccp.phone.call_type", callType);
		intent.putExtra(EXTRA_CALL_NUMBER, phoneNumber);
		if(callSource != null) {
			intent.putExtra(EXTRA_CALL_SOURCE, callSource);
		}
		// A null or empty username falls back to the other party's number. For example, username
		// "" with otherPhoneNumber "1001" stores "1001" as the username extra.
		if(TextUtils.isEmpty(username)) {
			username = otherPhoneNumber;
		}
		
		intent.putExtra(EXTRA_USERNAME, username);
		if(!CommonUtils.isNullOrNil(otherPhoneNumber))
			intent.putExtra(EXTRA_PHONE_NUMBER, otherPhoneNumber);
		// Every intent built here is marked as an outgoing call.
		intent.putExtra(EXTRA_OUT_CALL, true);
		intent.putExtra(EXTRA_CALL_BACK, isCallBack);
		return intent;
	}
	
	private static void showVoIPWifiWarning(Context context, final Intent data, boolean video
			, final IVoIPCallBack voipCallBack) {
		// The confirm listener starts the call with the already-built intent; the cancel listener
		// does nothing, so the intent is dropped.
		final RXAlertDialog dialog = RXDialogMgr.showDialog(context, R.string.app_tip, video ? R.string.voip_not_wifi_warnning_message
				: R.string.voip_not_wifi_voice_warnning_message , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getCallService().startCall(data, voipCallBack);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//nothing
			}
		});
		// showDialog can return null, so show is only called on a real dialog.
		if(dialog != null) {
			dialog.show();
		}
	}
	
	private static void showNetworkUnavailable(Context context) {
		final RXAlertDialog dialog = RXDialogMgr.showDialog(context, R.string.app_tip, R.string.voip_load_failed_network, null);
		if(dialog != null) {
			dialog.show();
		}
	}
	
	private static boolean isConnected(Context context) {
		// Any exception from the connectivity lookup is swallowed and treated as offline.
		try {
			NetworkInfo ni = getNetworkInfo(context);
			if (ni == null) {
				return false;
			}
			return ni.isConnected();
		} catch (Exception e) {
		}

		return false;
	}
	
	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private static NetworkInfo getNetworkInfo(Context context) {
		return getConnectivityManager(context).getActiveNetworkInfo();
	}
	
	/**
	 * True only when a call is held and its video flag equals the argument; asking about video
	 * while a voice call is held returns false. It reads the fields directly, so it never creates
	 * the call service.
	 */
	public static boolean isCalling(boolean video) {
		if(ourInstance != null && ourInstance.mCallService != null && ourInstance.mCallService.isHoldingCall()) {
			if(video == ourInstance.mCallService.getCallEntry().isVideo()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null context or a missing connectivity service counts as not Wi-Fi, which sends
	 * startCallAction to the warning dialog.
	 */
	public static boolean isWifi(Context context) {
		if(context != null && context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
			NetworkInfo info = getNetworkInfo(context);
			if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * Always reports microphone recording as on.
	 */
	static boolean isOpenRecordMicrophone() {
		return true;
	}
}
