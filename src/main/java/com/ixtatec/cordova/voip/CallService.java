/*
 * Drives one VoIP call at a time on top of the ECDevice SDK. startCall fills a CallEntry from an
 * Intent, then either reads incoming-call extras or places an outgoing or callback call, and opens
 * VoipVideoActivity. SubVoIPCallback receives the SDK's call events, moves the entry's state, and
 * forwards each (errCode, state) pair to whichever AbstractVoip is current: the full activity, or
 * the VoipSmallWindow installed when the call is minimized. It also records outgoing non-direct
 * calls and reports releases to the static release callback. Most operations first run initCall,
 * which re-reads the SDK managers and re-registers the listener.
 */
package com.ixtatec.cordova.voip;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.meeting.ECMeeting;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.ixtatec.cordova.voip.model.CallRecordFactory;
import com.ixtatec.cordova.voip.model.PluginUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnMakeCallBackListener because makeCallBack passes this object to the SDK, and the
 * outcome arrives in onMakeCallback.
 */
public class CallService implements ECVoIPCallManager.OnMakeCallBackListener {

	private static final String TAG = CallService.class.getName();

	private static final String ACTION_IM_CALL_LOG_INIT = "com.yuntongxun.rongxin.intent.ACTION_IM_CALL_LOG_INIT";
	private static final String ACTION_IM_VIDEO_CALL_LOG_INIT = "com.yuntongxun.rongxin.intent.ACTION_IM_VIDEO_CALL_LOG_INIT";

	/**
	 * 会议号码。号码中包含它的呼叫不记录通话
	 */
	private static final String MEETING_NUMBER = "0000000000";
	/**
	 * 会议号
	 */
	private static final String KEY_CONFIG = "confid";
	/**
	 * 会议类型
	 */
	private static final String KEY_CONFIG_TYPE = "conftype";
	/**
	 * 对端显示号码
	 */
	private static final String KEY_DPNAME = "dpname";
	/**
	 * 对端昵称。被呼叫方可在收到来电时解析该昵称<br/>
	 * 昵称与地址以"<rongxin>"分隔
	 */
	private static final String KEY_NAME = "nickname";
	/**
	 * 呼叫方号码
	 */
	private static final String KEY_TEL = "tel";

	/**
	 * The UI that currently receives call events. onVoipUICreated or showMiniCallWindow replace
	 * it, and release, reject, minimize or a RELEASED event set it back to null after calling
	 * unInit.
	 */
	private AbstractVoip mAbstractVoip;
	
	/**
	 * Created lazily for video calls only and shared by the UI and the setup manager.
	 * releaseCaptureView drops it so the next video call builds a fresh one.
	 */
	private ECCaptureView mCaptureView;

	/**
	 * Caller identity that setNumber refills before each outgoing call and startMakeCall hands to
	 * the setup manager before dialing.
	 */
	private VoIPCallUserInfo mUserInfo = new VoIPCallUserInfo();

	private ECVoIPCallManager mCallMgr;

	/**
	 * Static so setRingToneToMute can reach it without an instance. It stays null until some
	 * instance runs initCall, and each initCall overwrites it for all instances.
	 */
	private static ECVoIPSetupManager mSetupMgr;

	private CallEntry mCallEntry;

	/**
	 * mDirectCallAction gives up when this is true. startCall and releaseCall reset it to false.
	 */
	private boolean mSetUp = false;

	private VoipSmallWindow mVoipSmallWindow;

	private int mUIType;

	private IVoIPCallBack mVoIPCallBack;

	private static IVoIPReleaseCallBack mVoIPReleaseCallBack;

	/**
	 * Set by onMinimizeVoip. When true, showMiniCallWindow shows the in-call window even if the
	 * call was never answered.
	 */
	private boolean mOnlyHidenVoip;

	/**
	 * Wall-clock milliseconds at ECCALL_ANSWERED. The value -1 means not answered, which makes
	 * getDuration return 0.
	 */
	private long mAnswerTime = -1;

	/**
	 * Start time given to CallRecordFactory. Like mAnswerTime it is set only on answer, so it
	 * stays -1 for calls that fail before answering.
	 */
	private long startTime = -1;

	/**
	 * True as soon as makeCall gets a non-empty call id, before the peer answers, and on answer.
	 * False after FAILED or RELEASED. checkCallOperation uses it to block a second call.
	 */
	private boolean isHoldingCall = false;

	Point mPoint;

	/**
	 * Registering the listener here means events that arrive before any other call operation still
	 * reach SubVoIPCallback. mVoIPCallback is already non-null at this point because field
	 * initializers run before the constructor body.
	 */
	public CallService() {
		initCall();
	}

	/**
	 * Posted 1200 ms after doDirectCallTransfer. It redials the entry as a DIRECT call and reports
	 * (-1, -1) to the UI when the SDK returns no call id, or (200, STATE_CALL_TO_DIRECT) when it
	 * does.
	 */
	private final Runnable mDirectCallAction = new Runnable() {

		@Override
		public void run() {
			if (mSetUp) {
				LogUtil.e(TAG, "release by self , then ignore.");
				return;
			}
			if (mCallEntry != null) {
				mCallEntry.mCallid = makeCall();
				if (mAbstractVoip != null) {

					if (TextUtils.isEmpty(mCallEntry.mCallid)) {
						LogUtil.d(TAG, "Call fail, callId " + mCallEntry.mCallid);
						mAbstractVoip.onVoipEvent(-1, -1);
						return;
					}
					mAbstractVoip.onVoipEvent(200, CallEntry.STATE_CALL_TO_DIRECT);
				}
			}
		}
	};

	public IVoIPCallBack getVoIPCallBack() {
		return mVoIPCallBack;
	}

	public void setVoIPCallBack(IVoIPCallBack mVoIPCallBack) {
		this.mVoIPCallBack = mVoIPCallBack;
	}

	public IVoIPReleaseCallBack getVoIPReleaseCallBack() {
		return mVoIPReleaseCallBack;
	}

	/**
	 * Static, so one release listener serves every instance. SubVoIPCallback calls it on RELEASED
	 * even when no CallEntry exists.
	 */
	public static void setVoIPReleaseCallBack(IVoIPReleaseCallBack mVoIPReleaseCallBack) {
		CallService.mVoIPReleaseCallBack = mVoIPReleaseCallBack;
	}

	public CallEntry getCallEntry() {
		return mCallEntry;
	}

	@Override
	public String toString() {
		return "CallService{" +
				"isHoldingCall=" + isHoldingCall +
				", mPoint=" + mPoint +
				", mCallMgr=" + mCallMgr +
				", mSetupMgr=" + mSetupMgr +
				", mVoIPCallback=" + mVoIPCallback +
				", mAnswerTime=" + mAnswerTime +
				", mAbstractVoip=" + mAbstractVoip +
				", mCaptureView=" + mCaptureView +
				", mUserInfo=" + mUserInfo +
				", mCallEntry=" + mCallEntry +
				", mSetUp=" + mSetUp +
				", mVoipSmallWindow=" + mVoipSmallWindow +
				", mOnlyHidenVoip=" + mOnlyHidenVoip +
				", mUIType=" + mUIType +
				", mVoIPCallBack=" + mVoIPCallBack +
				", mDirectCallAction=" + mDirectCallAction +
				'}';
	}

	/**
	 * Per-call data. The STATE_* values are passed to AbstractVoip.onVoipEvent as the second
	 * argument, and errCode as the first.
	 */
	public static class CallEntry {

		public boolean isInsertHistoryDb = false;

		String mUserName;

		String mCallNumber;

		String mPhoneNumber;

		String mMeetingNo;

		int mMeetingType = -1;

		ECVoIPCallManager.CallType mCallType;

		String mCallSource;

		private int mState = STATE_IDLE;

		/**
		 * Starts at 200. After a FAILED event it carries the SDK reason, and setState resets it to
		 * 200.
		 */
		int errCode = 200;

		String mCallid;

		boolean mIncomingCall;

		boolean mCallback;

		static final int STATE_IDLE = 0;

		static final int STATE_PROCEEDING = 1;

		static final int STATE_ALERTING = 2;

		static final int STATE_ANSWERED = 3;

		static final int STATE_RELEASED = 4;

		static final int STATE_FAILED = 5;

		static final int STATE_CALL_TO_DIRECT = 6;

		static final int SWITCH_TO_VOICE = 7;

		static final int STATE_CALL_BACK = 8;

		static final int STATE_CALL_AUDIO_PERMISSION = 9;

		static final int STATE_CALL_CAMERA_PERMISSION = 10;

		/**
		 * True while the call is ringing (proceeding or alerting). This selects the notification
		 * instead of the in-call window.
		 */
		boolean isCallProcess() {
			return mState == STATE_PROCEEDING || mState == STATE_ALERTING;
		}

		boolean isCallAnswered() {
			return mState == STATE_ANSWERED;
		}

		/**
		 * Clearing errCode here keeps an old failure reason from being reported together with a
		 * later state.
		 */
		public void setState(int state) {
			this.errCode = 200;
			this.mState = state;
		}

		/**
		 * Needs both a meeting number from the "confid" entry and a type from "conftype". The type
		 * defaults to -1, meaning no type.
		 */
		boolean isMeetingInvite() {
			return !CommonUtils.isNullOrNil(mMeetingNo) && mMeetingType != -1;
		}

		boolean isVideo() {
			return mCallType == ECVoIPCallManager.CallType.VIDEO;
		}

		/**
		 * Unlike a new entry, which starts with errCode 200, reset leaves errCode at -1 until the
		 * next setState.
		 */
		void reset() {
			isInsertHistoryDb = false;
			mUserName = null;
			mCallNumber = null;
			mPhoneNumber = null;
			mMeetingNo = null;
			mMeetingType = -1;
			mCallType = null;
			mCallSource = null;
			mState = STATE_IDLE;
			errCode = -1;
			mCallid = null;
			mIncomingCall = false;
			mCallback = false;
		}

        @Override
        public String toString() {
            return "CallEntry{" +
                    "errCode=" + errCode +
                    ", isInsertHistoryDb='" + isInsertHistoryDb + '\'' +
                    ", mUserName='" + mUserName + '\'' +
                    ", mCallNumber='" + mCallNumber + '\'' +
                    ", mPhoneNumber='" + mPhoneNumber + '\'' +
                    ", mMeetingNo='" + mMeetingNo + '\'' +
                    ", mMeetingType=" + mMeetingType +
                    ", mCallType=" + mCallType +
                    ", mCallSource='" + mCallSource + '\'' +
                    ", mState=" + mState +
                    ", mCallid='" + mCallid + '\'' +
                    ", mIncomingCall=" + mIncomingCall +
                    ", mCallback=" + mCallback +
                    '}';
        }
    }

	/**
	 * Fills mUserInfo from the plugin user. VOICE and VIDEO calls send the user id as the number.
	 * Other types, such as DIRECT, prefer the user's phone and fall back to the id when the phone
	 * is empty. Nothing changes when there is no plugin user.
	 */
	private void setNumber(ECVoIPCallManager.CallType type) {

		PluginUser pluginUser = CommonUtils.getPluginUser();

		if (pluginUser != null) {

			LogUtil.d(TAG, "username " + pluginUser.getUserName()
					+ " , userphone " + pluginUser.getUserId());

			mUserInfo.setNickName(pluginUser.getUserName());

			if (type == ECVoIPCallManager.CallType.VOICE || type == ECVoIPCallManager.CallType.VIDEO) {
				mUserInfo.setPhoneNumber(pluginUser
						.getUserId());
			} else {
				if (!TextUtils.isEmpty(pluginUser.getUserPhone())) {
					mUserInfo.setPhoneNumber(pluginUser.getUserPhone());
				} else {
					mUserInfo.setPhoneNumber(pluginUser
							.getUserId());
				}
			}

		}

	}

	/**
	 * DIRECT calls dial mPhoneNumber and all other types dial mCallNumber. A non-empty returned id
	 * marks the call as held right away.
	 */
	private String makeCall() {
		String callId;
		if (mCallEntry.mCallType == ECVoIPCallManager.CallType.DIRECT) {
			callId = startMakeCall(mCallEntry.mCallType, mCallEntry.mPhoneNumber);
		} else {
			callId = startMakeCall(mCallEntry.mCallType, mCallEntry.mCallNumber);
		}
		isHoldingCall = !CommonUtils.isNullOrNil(callId);
		LogUtil.d(TAG, "make call mCallType " + mCallEntry.mCallType + " , mCallNumber " + mCallEntry.mCallNumber + " ,callId " + callId);
		return callId;
	}

	/**
	 * When the flag is set and a phone number is known, this turns the entry into a DIRECT call to
	 * that number. It copies the number into mCallNumber so later checks and names use it, then
	 * schedules mDirectCallAction on the UI thread.
	 */
	private void doDirectCallTransfer(boolean isDirectCallTransfer) {
		if (!isDirectCallTransfer) {
			LogUtil.d(TAG, " isDirectCallTransfer false ");
			return;
		}
		if (mCallEntry != null && mCallEntry.mPhoneNumber != null) {
			mCallEntry.mCallNumber = mCallEntry.mPhoneNumber;
			mCallEntry.mCallType = ECVoIPCallManager.CallType.DIRECT;
			LogUtil.d(TAG, "mUserPhone " + mCallEntry.mCallNumber);
			ECHandlerHelper.postDelayedRunnOnUI(mDirectCallAction, 1200L);
		}
	}

	/**
	 * The order matters. Caller info is built and the managers refreshed before the info is pushed
	 * to the setup manager, and the capture view is attached before makeCall so video starts with
	 * it. Returns the SDK call id, or null when no call manager is available.
	 */
	private String startMakeCall(ECVoIPCallManager.CallType type, String number) {

		setNumber(type);

		initCall();

		if (mCallMgr == null) {
			LogUtil.e(TAG, "make call error : ECVoIPCallManager null");
			return null;
		}

		if (mSetupMgr != null) {
			mSetupMgr.setVoIPCallUserInfo(mUserInfo);
		}
		setCaptureView();

		ECVoIPCallManager ecVoIPCallManager = ECDevice.getECVoIPCallManager();
		if (ecVoIPCallManager != null) {
			ecVoIPCallManager.setOnFrameChangeListener(null);
		}

		return mCallMgr.makeCall(type, number);
	}

	/**
	 * The callback call uses the callee as both number and service number, and the plugin user's
	 * phone for the caller side. No call id is kept, and the outcome arrives in onMakeCallback.
	 */
	private void makeCallBack(String callee) {
		initCall();
		if (mCallMgr == null) {
			LogUtil.e(TAG, "make call error : ECVoIPCallManager null");
			return;
		}
		ECVoIPCallManager.CallBackEntity callBackEntity = new ECVoIPCallManager.CallBackEntity();
		callBackEntity.called = callee;
		callBackEntity.calledSerNum = callee;
		callBackEntity.caller = CommonUtils.getPluginUser().getUserPhone();
		callBackEntity.callerSerNum = CommonUtils.getPluginUser().getUserPhone();
		mCallMgr.makeCallBack(callBackEntity, this);
	}

	/**
	 * Clears only when the same instance is leaving, so an old UI that is being destroyed cannot
	 * unregister a newer one already created.
	 */
	void onVoipUIDestroy(AbstractVoip voip) {
		LogUtil.d(TAG, "onVoipUIDestroy");
		if (mAbstractVoip == voip) {
			LogUtil.d(TAG, "same VoipUI, clear it");
			mAbstractVoip = null;
		}
	}

	/**
	 * A uiType of 1 tears down the previous UI before replacement. The new UI is then synced with
	 * the capture view, mute state and speaker mode. The speaker mode is 0 when the loudspeaker is
	 * on and 1 otherwise.
	 */
	void onVoipUICreated(AbstractVoip voip, int uiType) {
		LogUtil.d(TAG, "onVoipUICreated");
		initCall();

		if (1 == uiType) {
			if (null != mAbstractVoip) {
				mAbstractVoip.unInit();
			}
		}
		mAbstractVoip = voip;
		mUIType = uiType;
		setCaptureView();

		try {
			// Any exception from the UI's mic setter is swallowed, so the speaker mode below is
			// still applied.
			mAbstractVoip.setVoipMicEnabled(getMuteStatus());
		} catch (Exception e) {
		}

		mAbstractVoip.setVoipSpeakerMode(getSpeakerStatus() ? 0 : 1);

	}

	/**
	 * Returns false when there is no setup manager, as getSpeakerStatus does below.
	 */
	boolean getMuteStatus() {
		if (mSetupMgr == null) {
			LogUtil.e(TAG, "get mute error : CallSetInterface null");
			return false;
		}
		return mSetupMgr.getMuteStatus();
	}

	boolean getSpeakerStatus() {
		if (mSetupMgr == null) {
			LogUtil.e(TAG, "get hand free error : CallSetInterface null");
			return false;
		}
		return mSetupMgr.getLoudSpeakerStatus();
	}

	/**
	 * Toggles mute by reading the current mute state and writing its opposite.
	 */
	void switchMute() {
		initCall();
		if (mSetupMgr == null) {
			LogUtil.e(TAG, "set mute error : CallSetInterface null");
			return;
		}
		boolean isMuteStatus = mSetupMgr.getMuteStatus();
		mSetupMgr.setMute(!isMuteStatus);
	}

	/**
	 * Toggles the loudspeaker and logs the SDK's result code.
	 */
	void switchSpeaker() {
		initCall();
		if (mCallMgr == null) {
			LogUtil.e(TAG, "set hand free error : CallSetInterface null");
			return;
		}
		boolean isHandFree = mSetupMgr.getLoudSpeakerStatus();
		int result = mSetupMgr.enableLoudSpeaker(!isHandFree);
		LogUtil.d(TAG, "switchSpeaker : result " + result);
	}

	/**
	 * Switches to the camera index reported by CommonUtils, with automatic rotation. The other
	 * arguments are fixed values.
	 */
	void selectCamera() {
		if (mSetupMgr != null) {

			mSetupMgr.selectCamera(1, CommonUtils.getLocalCameraIndex(),
					12,
					ECVoIPSetupManager.Rotate.ROTATE_AUTO, true, 1.0F);
		}
	}

	/**
	 * Sets the loudspeaker to the given state instead of toggling it.
	 */
	void switchSpeaker(boolean open) {
		initCall();
		if (mCallMgr == null) {
			LogUtil.e(TAG, "set hand free error : CallSetInterface null");
			return;
		}
		int result = mSetupMgr.enableLoudSpeaker(open);
		LogUtil.d(TAG, "switchSpeaker : result " + result);
	}

	/**
	 * Forces the loudspeaker on, whatever its current state.
	 */
	void trySwitchToSpeaker() {
		LogUtil.d(TAG, "trySwitchToSpeaker");
		initCall();
		if (mSetupMgr == null) {
			LogUtil.e(TAG, "set mute error : CallSetInterface null");
			return;
		}
		mSetupMgr.enableLoudSpeaker(true);
	}

	/**
	 * Hangs up the current call id and tears down the UI at once. Because mAbstractVoip is already
	 * null when the SDK's RELEASED event arrives, that event only logs the missing UI.
	 */
	public void releaseCall() {
		mSetUp = false;
		if (mCallMgr == null || mCallEntry == null) {
			LogUtil.e(TAG, "release call error : ECVoIPCallManager null");
			return;
		}
		initCall();
		mCallMgr.releaseCall(mCallEntry.mCallid);
		if (null != mAbstractVoip) {
			mAbstractVoip.unInit();
			mAbstractVoip = null;
		}
	}

	/**
	 * When there is no manager, entry or call id, the UI receives STATE_RELEASED so it can close
	 * instead of waiting. A meeting invite is accepted and then opens the meeting activity with
	 * the meeting number and call id, and the full video activity is closed.
	 */
	void acceptCall() {
		initCall();

		if (mCallMgr == null || null == mCallEntry || TextUtils.isEmpty(mCallEntry.mCallid)) {
			LogUtil.e(TAG, "accept call error : ECVoIPCallManager null or mCallEntry null or mCallId null");
			if (mAbstractVoip != null) {
				mAbstractVoip.onVoipEvent(200, CallEntry.STATE_RELEASED);
			}
			return;
		}
		mCallMgr.acceptCall(mCallEntry.mCallid);
		if (mCallEntry != null && mCallEntry.isMeetingInvite()) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(RongXinApplicationContext.getContext(),
					"com.yuntongxun.rongxin.ui.meeting.VoiceMeetingActivity");
			ECMeeting meeting = new ECMeeting();
			meeting.setMeetingNo(mCallEntry.mMeetingNo);
			intent.putExtra("isMeetingCall", true);
			intent.putExtra("com.yuntongxun.rongxin.Meeting", meeting);
			intent.putExtra("callId", mCallEntry.mCallid);
			RongXinApplicationContext.getContext().startActivity(intent);

			if (mAbstractVoip != null && mAbstractVoip instanceof VoipVideoActivity) {
				((VoipVideoActivity) mAbstractVoip).startFinish(false, false);
			}
		}

	}

	/**
	 * Rejects the current call id with reason code 3, then tears down the UI without waiting for
	 * the SDK event.
	 */
	public void rejectCall() {
		initCall();
		if (mCallMgr == null) {
			LogUtil.e(TAG, "reject call error : ECVoIPCallManager null");
			return;
		}
		mCallMgr.rejectCall(mCallEntry.mCallid,
				3);
		if (null != mAbstractVoip) {
			mAbstractVoip.unInit();
			mAbstractVoip = null;
		}
	}

	/**
	 * The full UI is removed first. showMiniCallWindow then installs the small window as the new
	 * event receiver, so later call events go to it.
	 */
	void onMinimizeVoip(boolean onlyHideVoip) {
		LogUtil.d(TAG, "showMiniCallWindow miniOnlyHidenVoip " + onlyHideVoip);
		LogUtil.i(TAG, "onMinimizeVoip, async to minimize");
		mOnlyHidenVoip = onlyHideVoip;
		if (null != mAbstractVoip) {
			mAbstractVoip.unInit();
			mAbstractVoip = null;
		}
		showMiniCallWindow();
	}

	/**
	 * If our own user id started the switch, the peer gets a VIDEOTOVOICE message and the SDK
	 * request. If the switch is local and was started by the peer number, only the request is
	 * sent. In both cases the entry becomes VOICE, the loudspeaker is toggled, the UI is
	 * refreshed, and the event code is 200 for local and 100 otherwise.
	 */
	public void onSwitchToVoice(boolean local, String launch) {
		LogUtil.d(TAG, "onSwitchToVoice byRemote " + local + " , from " + launch);
		if (null != mAbstractVoip) {

			if (CommonUtils.getUserId().equals(launch)) {
				switchMediaCall(mCallEntry.mCallNumber, ECVoIPCallManager.CallType.VOICE);
			} else if (local && mCallEntry.mCallNumber.equals(launch)) {
				switchMediaCall(ECVoIPCallManager.CallType.VOICE);
			}

			mCallEntry.mCallType = ECVoIPCallManager.CallType.VOICE;
			switchSpeaker();
			mAbstractVoip.setVoipTime(mAnswerTime);
			mAbstractVoip.setVoipMicEnabled(getMuteStatus());
			mAbstractVoip.setVoipSpeakerMode(getSpeakerStatus() ? 0 : 1);
			mAbstractVoip.onVoipEvent(local ? 200 : 100, CallEntry.SWITCH_TO_VOICE);
		}
	}

	/**
	 * Does nothing while the full activity is shown, with no entry, for callback calls, or for
	 * meeting invites. Otherwise the small window becomes mAbstractVoip.
	 */
	private void showMiniCallWindow() {
		if (mAbstractVoip != null && mAbstractVoip instanceof VoipVideoActivity) {
			// VOIP 窗口已显示
			return;
		}

		if (mCallEntry == null) {
			return;
		}

		// 回拨电话不显示小窗口
		if (mCallEntry.mCallback) {
			return;
		}
		if (mCallEntry.isMeetingInvite()) {
			return;
		}
		mAbstractVoip = getVoipSmallWindow();


		// 已接听或仅隐藏界面时，小窗口回到通话中状态
		if (mCallEntry != null && mCallEntry.mState == CallEntry.STATE_ANSWERED || mOnlyHidenVoip) {
			boolean isVideo = mCallEntry != null && mCallEntry.isVideo();
			if (mAbstractVoip != null) {
				mAbstractVoip.setVoipTime(mAnswerTime);
				mAbstractVoip.onVoipEvent(200,
						isVideo ? VoipSmallWindow.STATE_SHOW_VIDEO_WINDOW : VoipSmallWindow.STATE_SHOW_VOICE_WINDOW);
			}

			setCaptureView();

		} else if (mCallEntry != null && mCallEntry.isCallProcess() && !mOnlyHidenVoip) {
			// 呼叫中，显示通知
			mAbstractVoip.onVoipEvent(200,
					VoipSmallWindow.STATE_SHOW_NOTIFY);
		}
	}

	/**
	 * Uses the same guards as showMiniCallWindow. It shows a notification only while a call is
	 * held or still ringing.
	 */
	public void showNotificaton() {
		if (mAbstractVoip != null && mAbstractVoip instanceof VoipVideoActivity) {
			// VOIP 窗口已显示
			return;
		}
		if (mCallEntry == null) {
			return;
		}
		// 回拨电话不显示通知
		if (mCallEntry.mCallback) {
			return;
		}
		if (mCallEntry.isMeetingInvite()) {
			return;
		}
		mAbstractVoip = getVoipSmallWindow();
		// 通话中或呼叫中才显示通知
		if (isHoldingCall || (mCallEntry != null && mCallEntry.isCallProcess())) {
			if (mAbstractVoip != null) {
				mAbstractVoip.onVoipEvent(200,
						VoipSmallWindow.STATE_SHOW_NOTIFY);
			}
		}
	}

	/**
	 * Built once and then reused. Its name, direction and video flag come from the entry that
	 * existed when it was first created.
	 */
	private VoipSmallWindow getVoipSmallWindow() {
		if (mCallEntry == null) {
			return null;
		}
		if (null == mVoipSmallWindow) {
			mVoipSmallWindow = new VoipSmallWindow(mCallEntry.mUserName,
					!mCallEntry.mIncomingCall, mCallEntry.isVideo());
		}
		return mVoipSmallWindow;
	}


	/**
	 * A single listener instance. Each initCall registers this same object again.
	 */
	private SubVoIPCallback mVoIPCallback = new SubVoIPCallback();

	/**
	 * Re-reads both managers from ECDevice on every call and re-registers the listener whenever a
	 * call manager exists. Most operations call this first, so they use the SDK's current
	 * managers.
	 */
	private void initCall() {
		mCallMgr = ECDevice.getECVoIPCallManager();
		mSetupMgr = ECDevice.getECVoIPSetupManager();
		if (null != mCallMgr) {
			mCallMgr.setOnVoIPCallListener(mVoIPCallback);
		}
	}

	/**
	 * Applies only to VIDEO calls that have a UI. The same capture view goes to both the UI and
	 * the setup manager, so the preview and the outgoing video share one surface.
	 */
	private void setCaptureView() {
		if (mAbstractVoip == null) {
			return;
		}

		if (mCallEntry != null && mCallEntry.mCallType == ECVoIPCallManager.CallType.VIDEO) {
			if (mCaptureView == null) {
				mCaptureView = new ECCaptureView(RongXinApplicationContext.getContext());
				// Only on the manufacturer and model strings checked by isHuaweiMobileMate9 is the
				// resolution set, to the product 640 * 480.
				if (isHuaweiMobileMate9()) {
					mCaptureView.setResolution(640 * 480);
				}
			}
			mAbstractVoip.setCaptureView(mCaptureView);
			ECVoIPSetupManager setupMgr = ECDevice.getECVoIPSetupManager();
			if (setupMgr != null) {
				setupMgr.setCaptureView(mCaptureView);
			}
		}
	}

	/**
	 * Dropping the reference makes the next setCaptureView create a new view.
	 */
	private void releaseCaptureView() {
		if (mCaptureView != null) {
			mCaptureView = null;
		}
		ECDevice.getECVoIPSetupManager();
	}

	private class SubVoIPCallback implements ECVoIPCallManager.OnVoIPListener {

		public SubVoIPCallback() {

		}

		@Override
		public void onCallEvents(ECVoIPCallManager.VoIPCall call) {

			if (call == null) {
				LogUtil.e(TAG, "handle call event error , voipCall null");
				return;
			}

			// With no entry, only a RELEASED event has an effect: it notifies the release
			// callback. Every other event is dropped.
			if (mCallEntry == null) {
				LogUtil.e(TAG, "handle call event error , mCallEntry null");
				if (call.callState.equals((ECVoIPCallManager.ECCallState.ECCALL_RELEASED)) && getVoIPReleaseCallBack() != null) {
					getVoIPReleaseCallBack().onVoipCallReleased();
				}
				return;
			}

			LogUtil.e(TAG, "[onCallEvents] " + call.callState + " reason:"
					+ call.reason);
			switch (call.callState) {
				case ECCALL_PROCEEDING:
					mCallEntry.setState(CallEntry.STATE_PROCEEDING);
					break;
				case ECCALL_ALERTING:
					mCallEntry.setState(CallEntry.STATE_ALERTING);
					break;
				// Records the answer time for the timer and the call record, starts the optional
				// audio recording, and may show the small window. showMiniCallWindow returns early
				// when the full activity is present.
				case ECCALL_ANSWERED:
					isHoldingCall = true;
					mAnswerTime = System.currentTimeMillis();
					startTime = System.currentTimeMillis();
					mCallEntry.setState(CallEntry.STATE_ANSWERED);
					startRecordMicrophone();
					showMiniCallWindow();
					if (getAbstractVoip() != null) {
						getAbstractVoip().setVoipTime(mAnswerTime);
						getAbstractVoip().setVoipMicEnabled(getMuteStatus());
						getAbstractVoip().setVoipSpeakerMode(getSpeakerStatus() ? 0 : 1);
					}
					break;
				case ECCALL_FAILED:
					mCallEntry.setState(CallEntry.STATE_FAILED);
					isHoldingCall = false;
					// Set after setState because setState resets errCode to 200. For example,
					// reason 175404 would otherwise be reported as 200.
					mCallEntry.errCode = call.reason;
					releaseCaptureView();
					break;
				// Removes the notification, the capture view and the recording, then notifies the
				// static release callback.
				case ECCALL_RELEASED:
					mCallEntry.setState(CallEntry.STATE_RELEASED);
					isHoldingCall = false;
					CallNotificationMgr.cancelNotification(RongXinApplicationContext.getContext());
					releaseCaptureView();
					stopRecordMicrophone();
					if (getVoIPReleaseCallBack() != null) {
						getVoIPReleaseCallBack().onVoipCallReleased();
					}
					break;
				case ECCALL_AUDIO_PERMISSION:
					mCallEntry.setState(CallEntry.STATE_CALL_AUDIO_PERMISSION);
					break;
				case ECCALL_CAMERA_PERMISSION:
					mCallEntry.setState(CallEntry.STATE_CALL_CAMERA_PERMISSION);
					break;
				default:
					break;
			}

			// Every event reaches the current UI as (errCode, state). After RELEASED the UI is
			// torn down and unregistered.
			if (getAbstractVoip() != null) {
				getAbstractVoip().onVoipEvent(mCallEntry.errCode, mCallEntry.mState);
				if (mCallEntry.mState == CallEntry.STATE_RELEASED) {
					getAbstractVoip().unInit();
					mAbstractVoip = null;
				}
			} else {
				LogUtil.e(TAG, "notify error , notifyListener null");
			}


			// 呼出且不是直拨才记录
			if (!mCallEntry.mIncomingCall && mCallEntry.mCallType != ECVoIPCallManager.CallType.DIRECT) {
				// handleCallResult returns -1 for events that should not produce a record.
				int result = CallRecordFactory.getInstance().handleCallResult(call.callState, call.reason);
				if (result != -1) {
					CallRecordFactory.getInstance()
							.insertCallRecordNotify(result, mCallEntry.mCallType, mCallEntry.mCallNumber, startTime, System.currentTimeMillis());
				}
			}
			// The call is over, also when it ends in the small window: the next one records afresh.
			if (call.callState == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {
				CallRecordFactory.getInstance().release();
			}

		}

		/**
		 * Passes the remote video aspect change to the current UI, if one is registered.
		 */
		@Override
		public void onVideoRatioChanged(VideoRatio ratio) {
			if (getAbstractVoip() != null) {
				getAbstractVoip().setVideoAspectMode(ratio);
			}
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
		public void onMediaDestinationChanged(VoipMediaChangedInfo callInfo) {

		}
	}


	public boolean isHoldingCall() {
		return isHoldingCall;
	}

	boolean isCallAnswered() {
		return mCallEntry != null && mCallEntry.isCallAnswered();
	}

	/**
	 * True for DIRECT calls.
	 */
	boolean isLandingCall() {
		return mCallEntry != null && mCallEntry.mCallType == ECVoIPCallManager.CallType.DIRECT;
	}

	boolean isVideoCall() {
		return mCallEntry != null && mCallEntry.isVideo();
	}

	boolean isMeetingInvite() {
		return mCallEntry != null && mCallEntry.isMeetingInvite();
	}

	/**
	 * Builds a fresh CallEntry on every call, replacing the previous one, then opens
	 * VoipVideoActivity. Incoming calls only parse data here. Outgoing calls dial before the
	 * activity starts.
	 */
	public void startCall(Intent intent, IVoIPCallBack back) {

		setVoIPCallBack(back);

		mSetUp = false;
		CallEntry entry = new CallEntry();
		entry.mUserName = intent.getStringExtra("com.yuntongxun.rongxin.CALL_USERNAME");
		entry.mCallNumber = intent.getStringExtra("com.yuntongxun.rongxin.CALL_NUMBER");
		entry.mPhoneNumber = intent.getStringExtra("com.yuntongxun.rongxin.CALL_PHONE_NUMBER");
		entry.mCallback = intent.getBooleanExtra("com.yuntongxun.rongxin.CALL_BACK", false);
		boolean isOutCall = intent.getBooleanExtra("com.yuntongxun.rongxin.CALL_OUT", false);
		entry.mCallType = (ECVoIPCallManager.CallType) intent.getSerializableExtra("com.ccp.phone.call_type");
		mCallEntry = entry;
		// A call is incoming unless the Intent sets CALL_OUT.
		mCallEntry.mIncomingCall = !isOutCall;
		if (mCallEntry.mIncomingCall) {
			entry.mCallNumber = intent.getStringExtra("com.ccp.phone.caller");
			entry.mCallid = intent.getStringExtra("com.ccp.phone.callId");
			// Remote data arrives as "key=value" strings, and the text after "=" is kept. For
			// example, "nickname=N<rongxin>U" gives the user name N and sets U as the plugin
			// user's url. "dpname" replaces the caller number when it is not empty.
			String[] datas = null;
			try {
				datas = intent.getExtras().getStringArray("com.ccp.phone.remote");
			} catch (Exception e) {
			}
			if (datas != null && datas.length > 0) {
				for (String d : datas) {
					if (d.startsWith(KEY_TEL)) {
						entry.mPhoneNumber = CommonUtils.getLastWords(d, "=");
					} else if (d.startsWith(KEY_NAME)) {
						String nickname = CommonUtils.getLastWords(d, "=");
						String[] values = nickname.split("<rongxin>");
						if (values != null && values.length >= 2) {
							entry.mUserName = values[0];
							CommonUtils.getPluginUser().setUrl(values[1]);
						} else {
							entry.mUserName = nickname;
						}
					} else if (d.startsWith(KEY_CONFIG)) {
						entry.mMeetingNo = CommonUtils.getLastWords(d, "=");
					} else if (d.startsWith(KEY_CONFIG_TYPE)) {
						// A non-numeric conftype value throws NumberFormatException. This is
						// outside the try block, so the exception reaches the caller.
						entry.mMeetingType = Integer.parseInt(CommonUtils.getLastWords(d, "="));
					} else if (d.startsWith(KEY_DPNAME)) {
						String dpname = CommonUtils.getLastWords(d, "=");
						if (!CommonUtils.isNullOrNil(dpname)) {
							entry.mCallNumber = dpname;
						}
					}
				}
			}

			setCaptureView();

		} else {
			// Normal outgoing calls store the SDK call id. Callback calls go through makeCallBack
			// and leave mCallid null.
			if (!entry.mCallback) {

				entry.mCallSource = intent.getStringExtra("com.yuntongxun.rongxin.CALL_SOURCE");

				entry.mCallid = makeCall();
			} else {
				makeCallBack(mCallEntry.mPhoneNumber);
			}
		}

		// Fills the name in this order: the number for DIRECT calls, then the release callback's
		// lookup, then the phone number, and finally a fixed unknown-contact label.
		if (CommonUtils.isNullOrNil(mCallEntry.mUserName)) {
			if (mCallEntry.mCallType == ECVoIPCallManager.CallType.DIRECT) {
				mCallEntry.mUserName = mCallEntry.mCallNumber;
			} else {
				if (mVoIPReleaseCallBack != null) {
					mCallEntry.mUserName = mVoIPReleaseCallBack.getUserName(mCallEntry.mCallNumber);
				}
				if (CommonUtils.isNullOrNil(mCallEntry.mUserName))
					mCallEntry.mUserName = CommonUtils.isNullOrNil(mCallEntry.mPhoneNumber) ? "未知联系人"
							: mCallEntry.mPhoneNumber;
			}
		}
		Intent aintent = new Intent();
		aintent.setClass(RongXinApplicationContext.getContext(),
				VoipVideoActivity.class);
		aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aintent.putExtra("Voip_User", mCallEntry.mUserName);
		aintent.putExtra("Voip_Outcall", isOutCall);
		aintent.putExtra("Voip_VideoCall",
				entry.mCallType == ECVoIPCallManager.CallType.VIDEO);
		RongXinApplicationContext.getContext().startActivity(aintent);
	}

	/**
	 * Returns true when a new call may start. While a call is held, a request for the same number
	 * (matched by number or phone) reopens the call screen, and any other number shows a busy
	 * toast. Both return false. When no call is held, the stale entry is dropped.
	 */
	boolean checkCallOperation(String number, String phone, ECVoIPCallManager.CallType type) {
		if (mCallEntry == null) {
			return true;
		}
		number = CommonUtils.nullAsNil(number);
		phone = CommonUtils.nullAsNil(phone);
		if ((isHoldingCall() && !CommonUtils.isNullOrNil(mCallEntry.mCallNumber))) {

			boolean same = mCallEntry.mCallNumber.equals(number)
					|| mCallEntry.mCallNumber.equals(phone);

			if (same) {

				Intent intent = new Intent();
				intent.setClass(RongXinApplicationContext.getContext(),
						VoipVideoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("Voip_User", mCallEntry.mUserName);
				intent.putExtra("Voip_Outcall", !mCallEntry.mIncomingCall);
				intent.putExtra("Voip_VideoCall", mCallEntry.mCallType == ECVoIPCallManager.CallType.VIDEO);
				RongXinApplicationContext.getContext().startActivity(intent);
				return false;
			} else {
				if (mCallEntry.isVideo()) {
					ToastUtil.showMessage(R.string.cannot_use_voip_bcz_video_talking);
				} else {
					ToastUtil.showMessage(R.string.cannot_use_voip_bcz_voice_talking);
				}
				return false;
			}
		} else {
			mCallEntry = null;
		}
		return true;
	}

	private AbstractVoip getAbstractVoip() {
		return mAbstractVoip;
	}

	/**
	 * The SDK error code is forwarded after 1200 ms on the UI thread, and only when the full
	 * activity is the current UI.
	 */
	@Override
	public void onMakeCallback(final ECError error, String caller, String called) {
		LogUtil.d(TAG, "onMakeCallback errCode " + error.errorCode +
				", caller " + caller + ", called " + called);
		ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "onMakeCallback run=" + String.valueOf(mAbstractVoip));
				if (null == mAbstractVoip) {
					return;
				}

				if (mAbstractVoip instanceof VoipVideoActivity) {
					mAbstractVoip.onVoipEvent(error.errorCode, CallEntry.STATE_CALL_BACK);
				}
			}
		}, 1200L);
	}

	/**
	 * The peer message is sent whenever a callee is given, even without a call id. The SDK switch
	 * request needs a call id.
	 */
	private void switchMediaCall(String callee, ECVoIPCallManager.CallType callMediaType) {
		if (!TextUtils.isEmpty(callee)) {
			sendSwitchMsg(callee, mCallEntry.mCallid);
		}

		if (TextUtils.isEmpty(mCallEntry.mCallid)) {
			return;
		}

		mCallMgr.requestSwitchCallMediaType(mCallEntry.mCallid, callMediaType);
	}

	private void switchMediaCall(ECVoIPCallManager.CallType callMediaType) {
		switchMediaCall(null, callMediaType);
	}

	/**
	 * Sends a text message "VIDEOTOVOICE" whose user data carries the message type and the call id
	 * under the meeting_id key. No send callback is passed.
	 */
	private void sendSwitchMsg(String callee, String callId) {
		ECMessage message = ECMessage.createECMessage(ECMessage.Type.TXT);
		message.setFrom(CommonUtils.getUserId());
		message.setMsgTime(System.currentTimeMillis());
		message.setTo(callee);
		message.setSessionId(callee);
		message.setDirection(ECMessage.Direction.SEND);
		ECTextMessageBody msgBody = new ECTextMessageBody("VIDEOTOVOICE");
		message.setBody(msgBody);
		UserData ud = UserData.getInstance();
		ud.appendUserData("com.yuntongxun.rongxin.message_type",
				UserData.messagType.VIDEOTOVOICE.toString());
		ud.appendUserData("com.yuntongxun.rongxin.meeting_id", callId);
		message.setUserData(ud.create());
		if (ECDevice.getECChatManager() != null) {
			ECDevice.getECChatManager().sendMessage(message, null);
		}
	}

	/**
	 * Whole seconds since answer, truncated. For example, 65,400 ms gives 65. Returns 0 when the
	 * call was not answered.
	 */
	public int getDuration() {
		if (mAnswerTime == -1L)
			return 0;
		return (int) ((System.currentTimeMillis() - mAnswerTime) / 1000);
	}

	/**
	 * Skips entries without a type and meeting numbers. Otherwise it ends with mAnswerTime at -1,
	 * so getDuration returns 0 afterwards.
	 */
	public void insertCallRecord() {
		if (mCallEntry == null || mCallEntry.mCallType == null) {
			return;
		}

		// 群组视频语音会议
		if (mCallEntry.mCallNumber != null
				&& mCallEntry.mCallNumber.contains(MEETING_NUMBER)) {
			return;
		}

		mAnswerTime = getDuration();
		mAnswerTime = -1;
	}

	/**
	 * Only outgoing calls are reported. Callback calls report the phone number, and others the
	 * call number. The answered flag is getDuration() > 0, so a call answered less than one second
	 * earlier counts as not answered. Afterwards the times and the entry are reset, while incoming
	 * calls keep their state.
	 */
	void callEnd() {
		if (getVoIPCallBack() == null || mCallEntry == null) {
			return;
		}
		// 呼出的电话交给外部统计
		if (!mCallEntry.mIncomingCall) {
			String userid = CommonUtils.getUserId();
			String phone = mCallEntry.mCallback ? mCallEntry.mPhoneNumber : mCallEntry.mCallNumber;
			if (getVoIPCallBack() != null) {
				getVoIPCallBack().onVoipCallEnd(mCallEntry.mCallType, userid, phone,
						getDuration() > 0, getDuration(), mAnswerTime, System.currentTimeMillis());
			}
			mAnswerTime = -1;
			startTime = -1;
			if (mCallEntry != null)
				mCallEntry.reset();
		}

	}

	private boolean isHuaweiMobileMate9() {
		return (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))
				&& (Build.MODEL.equalsIgnoreCase("MHA-AL00") || Build.MODEL.equalsIgnoreCase("VTR-AL00"));
	}

	/**
	 * VIDEO calls map to VIDEO_CALL, and every other type to VOICE_CALL.
	 */
	private UserData.messagType getCallCellType() {
		if (mCallEntry.mCallType == ECVoIPCallManager.CallType.VIDEO) {
			return UserData.messagType.VIDEO_CALL;
		} else {
			return UserData.messagType.VOICE_CALL;
		}
	}

	/**
	 * Null when there is no current entry. The same holds for getCallNumber.
	 */
	String getCallId() {
		if (mCallEntry == null) {
			return null;
		}
		return mCallEntry.mCallid;
	}

	String getCallNumber() {
		if (mCallEntry == null) {
			return null;
		}
		return mCallEntry.mCallNumber;
	}

	/**
	 * 设置铃声静音
	 */
	public static void setRingToneToMute() {
		mSetupMgr.setIncomingCallRingSilent();
	}

	/**
	 * The ringtone is silenced on every answer, even when recording is off. With recording on,
	 * three PCM files in EXPORT_DIR share one timestamp prefix. The playout file is recorded only
	 * when a call id exists.
	 */
	private void startRecordMicrophone() {
		if (ECDevice.getECVoIPSetupManager() != null) {
			ECDevice.getECVoIPSetupManager().setIncomingCallRingSilent();
		}

		boolean isOpenMicrophone = Voip.isOpenRecordMicrophone();
		LogUtil.d(TAG, "startRecordMicrophone isOpenRecordMicrophone:" + isOpenMicrophone);

		if (!isOpenMicrophone) {
			LogUtil.w(TAG, "isOpenRecordMicrophone is false...");
			return;
		}

		if (mSetupMgr == null) {
			LogUtil.e(TAG, "mSetupMgr is null ");
			return;
		}
		//文件以时间命名
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date date = new Date(System.currentTimeMillis());
		String fileTime = format.format(date);
		//麦克风
		String microPhonePath = CommonUtils.EXPORT_DIR + File.separator + fileTime + "_microphone.pcm";
		//扬声器
		String playoutStr = CommonUtils.EXPORT_DIR + File.separator + fileTime + "_playout.pcm";
		//说话声
		String sendVoiceStr = CommonUtils.EXPORT_DIR + File.separator + fileTime + "_sendvoice.pcm";

		LogUtil.d(TAG, "startRecordMicrophone fileTime:" + fileTime + ",callId:" + getCallId());


		mSetupMgr.startRecordMicrophone(microPhonePath);
		if (!TextUtils.isEmpty(getCallId())) {
			mSetupMgr.startRecordPlayout(getCallId(), playoutStr);
		}
		mSetupMgr.startRecordSendVoice(sendVoiceStr);

	}

	/**
	 * Stops what startRecordMicrophone started, using the same flag, manager and call id checks.
	 */
	private void stopRecordMicrophone() {
		boolean isOpenMicrophone = Voip.isOpenRecordMicrophone();
		LogUtil.d(TAG, "stopRecordMicrophone isOpenRecordMicrophone:" + isOpenMicrophone);

		if (!isOpenMicrophone) {
			LogUtil.w(TAG, "isOpenRecordMicrophone is false...");
			return;
		}

		if (mSetupMgr == null) {
			LogUtil.e(TAG, "mSetupMgr is null ");
			return;
		}

		LogUtil.d(TAG, "stopRecordMicrophone callId:" + getCallId());
		mSetupMgr.stopRecordMicrophone();
		if (!TextUtils.isEmpty(getCallId())) {
			mSetupMgr.stopRecordPlayout(getCallId());
		}
		mSetupMgr.stopRecordSendVoice();
	}
}
