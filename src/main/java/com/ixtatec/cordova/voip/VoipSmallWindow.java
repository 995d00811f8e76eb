/*
 * Shows an active call in reduced form while the full call screen is away. A video call gets a
 * floating window added through WindowManager. A voice call gets a mini window with a running
 * timer. Both also get an ongoing notification that timers keep refreshing. Call-service states
 * arrive through onVoipEvent and are routed to showSmallWindow, which ignores a repeat of the
 * state it last handled. The object shares several pieces of state: the floating view, two timers,
 * the start time in seconds, and the window position saved in CallService.mPoint. The constructor
 * takes a screen wake lock that unInit releases, and unInit also tears down the views, timers and
 * notification.
 */
package com.ixtatec.cordova.voip;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

import java.util.Locale;

class VoipSmallWindow implements AbstractVoip {

	public static final String TAG = "RongXin.VoipSmallWindow";
	/**
	 * These local codes are switched on alongside the CallService.CallEntry states in
	 * showSmallWindow, so their values must differ from those states.
	 */
	private static final int STATE_REMOVE_WINDOW = 0x106;
	static final int STATE_SHOW_NOTIFY = 0x103;
	static final int STATE_SHOW_VIDEO_WINDOW = 0x104;
	static final int STATE_SHOW_VOICE_WINDOW = 0x105;
	
	private boolean mOutCall = false;
	private boolean mVideoCall = false;
	private String mUserName;
	private ECCaptureView mCaptureView;
	private BaseSmallView mBaseSmallView;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * -1 means no state has been handled yet; unInit sets it to 0.
	 */
	private int mStatus = -1;
	private ECTimerHandler mTimerUpdate;
	private ECTimerHandler mTimerUpdateNotify;
	/**
	 * Call start in seconds since the epoch; -1 means unknown, which makes both formatters show
	 * zero elapsed time.
	 */
	private long mStartTime = -1;

	/**
	 * Clears its own listener, tears the small window down, then opens VoipVideoActivity with
	 * FLAG_ACTIVITY_NEW_TASK, which is required because the application context is not an
	 * activity.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mBaseSmallView != null) {
				mBaseSmallView.setOnClickListener(null);
			}
			removeSmallView();
			Context context = RongXinApplicationContext.getContext();
			Intent intent = new Intent(context, VoipVideoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	};

	/**
	 * The bright-screen wake lock is acquired here and stays held until unInit releases it.
	 */
	VoipSmallWindow(String user, boolean outCall, boolean videoCall) {
		mUserName = user;
		mOutCall = outCall;
		mVideoCall = videoCall;
		PowerManager powerManager = (PowerManager) RongXinApplicationContext.
				getContext().getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,
				TAG);
		mWakeLock.acquire();
	}

	/**
	 * Acts on each state once; a repeated state returns early, so its notification, toast or
	 * window is not rebuilt.
	 */
	private void showSmallWindow(int reason, int state) {
		if (mStatus == state) {
			LogUtil.d(TAG, "state unchange");
			return;
		}
		
		mStatus = state;
		// 1, 2, 4, 5 and 6 are call states reported by the call service
		switch (mStatus) {
			case CallService.CallEntry.STATE_PROCEEDING:
			case CallService.CallEntry.STATE_ALERTING:
			case CallService.CallEntry.STATE_CALL_TO_DIRECT:
				// Stops any running refresh timer before breathEffectNotify with start true
				// creates a new one, so two timers never refresh the same notification.
				if (mTimerUpdateNotify != null) {
					mTimerUpdateNotify.stopTimer();
				}
				String ticker = getTicker();
				breathEffectNotify(ticker, ticker, "", true);
				Voip.getCallService().onVoipUICreated(this, 2);
				break;
			case CallService.CallEntry.STATE_RELEASED:
			case CallService.CallEntry.STATE_FAILED:
				if (mStatus == CallService.CallEntry.STATE_FAILED) {
					showMsg(CallFailReason.getCallFailReason(reason));
				} else {
					// Only a normal release records the call; a failure instead shows a reason
					// derived from the reason code.
					Voip.getCallService().insertCallRecord();
					showMsg(R.string.voip_shutdown_tip);
				}
				// The mini window shows the call-over text just before removeSmallView dismisses
				// it.
				Voip.getMiniWindow().setText(RongXinApplicationContext.getContext().getString(R.string.voip_call_over));
				removeSmallView();
				break;
			case STATE_REMOVE_WINDOW:
				removeSmallView();
				break;
			case STATE_SHOW_NOTIFY:
				if (mTimerUpdateNotify != null) {
					mTimerUpdateNotify.stopTimer();
				}
				String ticker1 = getTicker();
				breathEffectNotify(ticker1, ticker1, "", true);
				Voip.getCallService().onVoipUICreated(this, 2);
				break;
			case STATE_SHOW_VIDEO_WINDOW:
				showVideoTalking();
				LogUtil.d(TAG, "showVideoTalking");
				break;
			case STATE_SHOW_VOICE_WINDOW:
				showVoiceTalking();
				LogUtil.d(TAG, "showVoiceTalking");
				break;
		}
	}
	
	/**
	 * The text is chosen from the call service's video flag, not from mVideoCall.
	 */
	private String getTicker() {
		if (!Voip.getCallService().isVideoCall()) {
			return RongXinApplicationContext.getContext().getString(R.string.voip_voice_is_talking_tip);
		} else {
			return RongXinApplicationContext.getContext().getString(R.string.voip_video_is_talking_tip);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void breathEffectNotify(final String ticker, final String title, final String msg, boolean start) {
		LogUtil.d(TAG, "breathEffect " + start);
		if (start) {
			mTimerUpdateNotify = new ECTimerHandler(new ECTimerHandler.CallBack() {
				private int mCount = 0;
				@Override
				public boolean onTimerExpired()
				{
				    mCount ++;
					StringBuilder builder = new StringBuilder(ticker);
					if (mCount % 2 == 1) {
						builder.append(" ");
					} else {
						builder.append("");
					}
					breathEffectNotify(builder.toString(), title, msg, false);
					return true;
				}
			}, true);

			mTimerUpdateNotify.startTimer(5000);
		}

		Intent notifyIntent = new Intent();
		notifyIntent.setClass(RongXinApplicationContext.getContext(), VoipVideoActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		notifyIntent.putExtra("Voip_User", mUserName);
		notifyIntent.putExtra("Voip_Outcall", mOutCall);
		notifyIntent.putExtra("Voip_VideoCall", mVideoCall);

		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(RongXinApplicationContext.getContext(), 
				40, notifyIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder builder = new Notification.Builder(RongXinApplicationContext.getContext());
		// setOngoing keeps the notification from being swiped away, so it stays until
		// cancelNotification is called.
		builder.setTicker(ticker)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(title)
		.setContentText(msg)
		.setSmallIcon(R.drawable.ytx_notification_small_icon)
		.setLargeIcon(BitmapFactory.decodeResource(
				RongXinApplicationContext.getContext().getResources(), CommonUtils.getLauncherIcon()))
		.setContentIntent(pendingIntent)
		.setOngoing(true);
		Notification notify = builder.getNotification();
		CallNotificationMgr.showCallingNotification(CallNotificationMgr.CALL_NOTIFICATION_ID, notify);
	}
	
	/**
	 * Full teardown used before every show path. It saves the window position into
	 * CallService.mPoint so the next video window reopens at the same place. It calls uninit
	 * before removal and logs the IllegalArgumentException thrown when the view is not attached.
	 * It then stops both timers, cancels the notification and dismisses the mini window.
	 */
	private void removeSmallView() {
		LogUtil.d(TAG, "removeSmallView");
		if (mBaseSmallView != null) {
			WindowManager.LayoutParams param = (WindowManager.LayoutParams) mBaseSmallView.getLayoutParams();
			Voip.getCallService().mPoint = new Point(param.x, param.y);
			WindowManager wm = (WindowManager) RongXinApplicationContext.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			mBaseSmallView.uninit();
			try {
				wm.removeView(mBaseSmallView);
			} catch(IllegalArgumentException e) {
				LogUtil.e(TAG, "remove failed" + e.getMessage());
			}
			mBaseSmallView = null;
		}
		
		if (mTimerUpdate != null) {
			mTimerUpdate.stopTimer();
		}
		
		if (mTimerUpdateNotify != null) {
			mTimerUpdateNotify.stopTimer();
		}
		CallNotificationMgr.cancelNotification(CallNotificationMgr.CALL_NOTIFICATION_ID);
		
		Voip.getMiniWindow().dismiss();
		
	}
	
	private void showVideoTalking() {
		Context context = RongXinApplicationContext.getContext();
		if (context == null) {
			return;
		}
		// A missing permission only shows the warning; the window is still built and added.
		if (!PermissionUtil.getAppOps(context)) {
			VoipWarningDialog.showWarningDialog(context);
			LogUtil.e("RongXin.VoipSmallWindow", "showVideoTalking, permission denied");
		}
		removeSmallView();
		// Sizing example: a 1600-pixel-high display gives 320, plus px2dip(context, 7). The width
		// is that height times 480/642 plus the same px2dip amount, matching the ratio given to
		// the view.
		mBaseSmallView = new RongXinSmallView(context, 480 / 642f);
		mBaseSmallView.setCaptureView(mCaptureView);

		WindowManager wm2 = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm2.getDefaultDisplay();
		int height = display.getHeight() / 5;
		height += CommonUtils.px2dip(context, 7);
		int width = (int)(height * (480 / 642f) + CommonUtils.px2dip(context, 7));
		
		mBaseSmallView.setWindowSize(width, height);
		
		mBaseSmallView.setOnClickListener(mOnClickListener);

		final Point point = new Point(width, height);
		LogUtil.d(TAG, "addViewToWindowManager");

		// The floating window replaces the refreshing notification, so both timers stop and the
		// old notification is cancelled before a static one is posted below.
		if (mTimerUpdateNotify != null) {
			mTimerUpdateNotify.stopTimer();
		}
		if (mTimerUpdate != null) {
			mTimerUpdate.stopTimer();
		}
		CallNotificationMgr.cancelNotification(CallNotificationMgr.CALL_NOTIFICATION_ID);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		// TYPE_PHONE places the view above applications. FLAG_NOT_FOCUSABLE and
		// FLAG_NOT_TOUCH_MODAL let key input and outside touches reach the windows behind it.
		param.type = WindowManager.LayoutParams.TYPE_PHONE;
		param.format = PixelFormat.RGBA_8888;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		param.gravity = Gravity.LEFT | Gravity.TOP;
		DisplayMetrics dm = new DisplayMetrics();
		Display mDisplay = wm.getDefaultDisplay();

		mDisplay.getMetrics(dm);
		param.width = point.x;
		param.height = point.y;
		CallService service = Voip.getCallService();
		Point savedPoint = service.mPoint;
		// Without a saved position the window goes to the top-right corner. For example, a
		// 1080-pixel-wide screen and a 260-pixel window give x = 1080 - 260 - padding.
		if (savedPoint != null) {
			param.x = savedPoint.x;
			param.y = savedPoint.y;
		} else {
			final int padding = CommonUtils.px2dip(context, 5);
			param.x = dm.widthPixels - param.width - padding;
			param.y = padding;
		}

		try {
			// A failed add is only logged; the notification and the UI-created callback below
			// still run.
			wm.addView(mBaseSmallView, param);
		} catch (Exception e) {
			LogUtil.e(TAG, "addViewToWindowManager failed: " + e.getMessage());
		}
		
		String ticker = RongXinApplicationContext.getContext()
				.getString(R.string.voip_video_is_talking_tip);
		// start is false, so this notification is posted once and has no refresh timer during
		// video.
		breathEffectNotify(ticker, mUserName, ticker, false);
		service.onVoipUICreated(this, 2);
	}
	
	private void showVoiceTalking() {
		Context context = RongXinApplicationContext.getContext();
		if (context  == null) {
			return;
		}
		// The time is set only when unknown, so a value already given by setVoipTime is kept.
		if (mStartTime == -1) {
			// mStartTime is kept in seconds, as in setVoipTime
			mStartTime = System.currentTimeMillis() / 1000;
		}
		ECVoIPSetupManager vsManager = ECDevice.getECVoIPSetupManager();
		if (vsManager != null) {
			if (!vsManager.getLoudSpeakerStatus()) {
				showMsg(R.string.voip_audio_talking_hint);
			}
		}
		// This must run before the timers are created, because it stops whatever timers the fields
		// currently hold.
		removeSmallView();
		
		// The notification is refreshed every 5 seconds with the elapsed time; its first post is
		// made immediately below, not after the first tick.
		mTimerUpdateNotify = new ECTimerHandler(new ECTimerHandler.CallBack() {

			@Override
			public boolean onTimerExpired()
			{
				String msg = formatNotifyTimer();
				breathEffectNotify(msg, mUserName, msg, false);
				return true;
			}
		}, true);
		
		mTimerUpdateNotify.startTimer(5000);
		
		String msg = formatNotifyTimer();
		breathEffectNotify(msg, mUserName, msg, false);
		
		LogUtil.d(TAG, "showMini");
		// The mini window text is updated every second, a finer step than the notification.
		mTimerUpdate = new ECTimerHandler(new ECTimerHandler.CallBack() {

			@Override
			public boolean onTimerExpired() {
				Voip.getMiniWindow().setText(formatTimer());
				return true;
			}
		}, true);
		mTimerUpdate.startTimer(1000);

		Intent intent = new Intent();
		intent.setClass(context, VoipVideoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("Voip_User", mUserName);
		intent.putExtra("Voip_Outcall", mOutCall);
		intent.putExtra("Voip_VideoCall", mVideoCall);
		// The intent's extras let a tap on the mini window reopen the call screen for this user
		// and call type.
		Voip.getMiniWindow().addVoiceMiniWindow(intent);
		Voip.getMiniWindow().setText(formatTimer());
		Voip.getCallService().onVoipUICreated(this, 2);
	}

	private static void showMsg(int id) {
		Context context = RongXinApplicationContext.getContext();
		Toast.makeText(context, context.getString(id), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Elapsed seconds are formatted after the talking tip and four spaces. For example, 125 s
	 * gives "2:05" and 3725 s gives "1:02:05"; hours appear only from 3600 s.
	 */
	private String formatNotifyTimer() {
		long now = System.currentTimeMillis() / 1000;
		int used = (int)(now - mStartTime);
		if (mStartTime == -1) {
			used = 0;
		}
		String talking = RongXinApplicationContext.getContext()
				.getString(R.string.voip_voice_is_talking_tip);
		if (used >= 3600) {
			int h = used / 3600;
			int m = used % 3600 / 60;
			int s = used % 60;
			talking += String.format(Locale.US, "    %d:%02d:%02d", h, m, s);
		} else {
			int m = used / 60;
			int s = used % 60;
			talking += String.format(Locale.US, "    %d:%02d", m, s);
		}
		
		return talking;
	}

	/**
	 * Uses the same elapsed-time rules as formatNotifyTimer but returns the time alone, e.g. 59 s
	 * gives "0:59".
	 */
	private String formatTimer() {
		long now = System.currentTimeMillis() / 1000;
		int used = (int)(now - mStartTime);
		if (mStartTime == -1) {
			used = 0;
		}
		String timeText = "";
		if (used >= 3600) {
			int h = used / 3600;
			int m = used % 3600 / 60;
			int s = used % 60;
			timeText = String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		} else {
			int m = used / 60;
			int s = used % 60;
			timeText = String.format(Locale.US, "%d:%02d", m, s);
		}
		return timeText;
	}
	
	@Override
	public void dismissNetStatusWarning() {
		
	}

	@Override
	public void tryShowNetStatusWarning() {
		
	}

	@Override
	public void onVoipStateChange(int state) {
		
	}

	@Override
	public void setVideoAspectMode(VideoRatio ratio) {
		
	}

	@Override
	public boolean onVoipEvent(int reason, int state) {
		// 7: the call was switched to voice
		if (state == CallService.CallEntry.SWITCH_TO_VOICE)
		{
			LogUtil.d(TAG, "onVoipEvent SWITCH_TO_VOICE ");
			// Switch-to-voice calls showVoiceTalking directly, bypassing showSmallWindow and its
			// repeat check, so mStatus is left unchanged.
			onSwitchToVoice(reason == 200);
			return false;
		}
		
		showSmallWindow(reason, state);
		return false;
	}

	@Override
	public void setCaptureView(ECCaptureView captureView) {
		mCaptureView = captureView;
		if (mBaseSmallView != null
				&& mCaptureView != null) {
			// A view can have only one parent, so the capture view is detached from its previous
			// parent before being handed to the small view. With no small view yet, it is only
			// stored for showVideoTalking to use.
			if (mCaptureView.getParent() != null && mCaptureView.getParent() instanceof ViewGroup) {
				((ViewGroup)mCaptureView.getParent()).removeView(mCaptureView);
			}
			mBaseSmallView.setCaptureView(captureView);
		}
	}

	@Override
	public void setCaptureView(ECCaptureTextureView captureTextureView) {
		
	}
	@Override
	public void setVoipMicEnabled(boolean enable) {
		
	}

	@Override
	public void setVoipSpeakerMode(int mode) {
		
	}

	@Override
	public void setVoipTime(long time) {
		// The incoming time is in milliseconds and is stored as seconds to match the formatters.
		mStartTime = time / 1000;
		Voip.getMiniWindow().setText(formatTimer());
	}

	private void onSwitchToVoice(boolean accept) {
		showVoiceTalking();
	}
	
	/**
	 * Performs the same steps as a tap on the floating window: clears the listener, tears down,
	 * then opens the call screen.
	 */
	public void hideSmallView() {
		if (mBaseSmallView != null) {
			mBaseSmallView.setOnClickListener(null);
		}
		removeSmallView();
		Context context = RongXinApplicationContext.getContext();
		Intent intent = new Intent(context, VoipVideoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public final void unInit() {
		LogUtil.d(TAG, "unInit");
		// The wake lock is released only if still held, so a repeated unInit does not release it
		// twice.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		removeSmallView();
		if (mTimerUpdate != null) {
			mTimerUpdate.stopTimer();
		}
		
		if (mTimerUpdateNotify != null) {
			mTimerUpdateNotify.stopTimer();
		}
		
		// Resetting to 0 means any later state other than 0 is handled again by showSmallWindow.
		mStatus = 0;
		
		CallNotificationMgr.cancelNotification(CallNotificationMgr.CALL_NOTIFICATION_ID);
		mCaptureView = null;
	}

	@Override
	public Context getContext() {
		return null;
	}
}
