/*
 * Shows the screen for a VoIP call. It takes the peer name, the call direction and the video flag
 * from the launching intent, or from the call service's current entry when there is one, and shows
 * a video or voice fragment in the voip container. Setters for speaker, mic, call time, capture
 * view and aspect ratio store each value and pass it to the current fragment, so a fragment built
 * later gets the stored values. Call events from the service go to the fragment, except
 * switch-to-voice, which swaps the fragment. The activity also drives a proximity wake lock from
 * sensor callbacks, takes audio focus, and watches the phone call state and screen-off broadcasts
 * until onDestroy.
 */
package com.ixtatec.cordova.voip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

/**
 * Serves as the UI target of the call service, which registers it through onVoipUICreated in
 * initCallIntent and drops it through onVoipUIDestroy in onDestroy.
 */
public class VoipVideoActivity extends FragmentActivity implements
        SensorController.OnSensorCallbackListener, OnCallEventCallback, AbstractVoip
        , AudioManager.OnAudioFocusChangeListener
{
    public static final String TAG = "RongXin.VoipVideoActivity";

    private String mUserName;
    private boolean mOutCall;
    private boolean mVideoCall;
    /**
     * Set by startFinish to record whether the close comes from minimizing; it is only logged in
     * finish.
     */
    private boolean finishBczMinimize;

    private int mSpeakerMode;
    private boolean mMicEnabled;
    /**
     * Elapsed call time in whole seconds, set by setVoipTime and given to a voice fragment created
     * by a switch.
     */
    private long mVoipTime;

    private boolean isWakeLockHeld = false;
    AudioManager mAudioManager;
    /**
     * Lifecycle marker: onStop writes 2, finish and unInit write 3, and onDestroy writes 4.
     * onSensorEvent reads it, and initVoipFragment passes it to the fragment as key_status.
     */
    private int mStatus;
    /**
     * Screen state read in onPause. onStop minimizes the call only when the screen was on.
     */
    private boolean isScreenOn;
    private SensorController mSensorController;

    private RelativeLayout mRootView;

    private TelephonyManager telMgr;
    private CallStateListener mCallStateListener;
    /**
     * Tick count at the last onResume, used by onSensorEvent to drop early sensor events.
     */
    private long mResumeTime = 0;

    private int mLastState = -1;
    
    /**
     * Set once finish has run. It stops onDestroy from running finish again and stops onStop from
     * minimizing a closing activity.
     */
    private boolean startFinish = false;

    /**
     * Null before initCallIntent succeeds, after finish, and for a moment while fragments are
     * swapped, so every forwarder checks it.
     */
    private IVoipBaseFragment mVoipMgr; //call controller
    /**
     * Kept so that a video fragment created later still receives the capture view; finish clears
     * it.
     */
    private ECCaptureView mCaptureView;

    /**
     * Passed as the level flag to newWakeLock in setScreenEnable.
     */
    private int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;// 获取到 PROXIMITY_SCREEN_OFF_WAKE_LOCK
														// 值
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void tryShowNetStatusWarning() {

    }

    @Override
    public void dismissNetStatusWarning() {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.voip_main);
        LogUtil.d(TAG, "VideoActivity onCreate start");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Lets the call screen show over the lock screen, wake the display and keep it on while
		// the call lasts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With isCreate true, the fragment replaces whatever the container already holds.
        initCallIntent(true);

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// The activity itself is the listener, so focus changes arrive in onAudioFocusChange.
		mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        mSensorController = new SensorController(this);
        LogUtil.i(TAG, "VoipVideoActivity onCreate end isOutCall: " + mOutCall
                        + " isVideoCall: " + mVideoCall + " username: " + mUserName + " state: "
                        + mStatus);

        telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mCallStateListener = new CallStateListener();
        // An off-hook phone state, reported to CallStateListener, ends this VoIP call.
        telMgr.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, intentFilter); // 注册广播接收者
    }

    /**
     * Intent extras are the defaults, and outgoing and video both default to true. A call entry
     * held by the service overrides them. With isCreate true the fragment replaces the container
     * content, otherwise it is added. The activity ends before any transaction when the user name
     * is null or no fragment is built.
     */
    private void initCallIntent(boolean isCreate) {
        mUserName = this.getIntent().getStringExtra("Voip_User");
        mOutCall  = this.getIntent().getBooleanExtra("Voip_Outcall", true);
        mVideoCall = this.getIntent().getBooleanExtra("Voip_VideoCall", true);
        LogUtil.e(TAG, "CallEntry is " + Voip.getCallService().getCallEntry());
        CallService service = Voip.getCallService();

        // When the service already has a call, this screen registers as its UI and takes the name,
        // direction and video flag from the entry; an incoming entry gives mOutCall false.
        if (service != null && service.getCallEntry() != null) {
            LogUtil.d(TAG, "voipMgr is not null");
            service.onVoipUICreated(VoipVideoActivity.this, 1);
            mUserName = service.getCallEntry().mUserName;
            mOutCall = !service.getCallEntry().mIncomingCall;
            mVideoCall = service.isVideoCall();
            // mVoipMgr is still null here in both callers, so only mSpeakerMode is set;
            // initVoipFragment passes it on afterwards.
            setSpeakerMode(false);
        }

        if (mUserName != null) {
            mVoipMgr = initVoipFragment();

        } else {
            LogUtil.e(TAG, "username is null, can't start voip");
        }
        if (mVoipMgr == null) {
            LogUtil.e(TAG, "unable to init VoipMgr");
            // super.finish skips this class's finish, so startFinish stays false and onDestroy
            // later runs the full finish.
            super.finish();
            return;
        }

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();
        if (!isCreate) {
            fragmentTransaction.add(R.id.voip_container, mVoipMgr).commit();
        } else {
            fragmentTransaction.replace(R.id.voip_container, mVoipMgr).commit();
        }
    }

    /**
     * Builds a VoipVideoFragment when mVideoCall is set, and a VoipVoiceFragment otherwise. The
     * fragment gets name, direction and status as arguments, plus the stored mic and speaker
     * values, before it is attached.
     */
    private IVoipBaseFragment initVoipFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("key_username", mUserName);
        bundle.putBoolean("key_isoutcall", mOutCall);
        bundle.putInt("key_status", mStatus);
        IVoipBaseFragment fragment;
        mRootView = (RelativeLayout) findViewById(R.id.voip_container);
        if (mVideoCall) {
            fragment = new VoipVideoFragment();
            fragment.setCaptureView(mCaptureView);
        } else {
            fragment = new VoipVoiceFragment();
        }

        fragment.setArguments(bundle);
        fragment.setVoipMicEnabled(mMicEnabled);
        fragment.setVoipSpeakerMode(mSpeakerMode);
        // The service is asked to select a camera for either fragment type.
        Voip.getCallService().selectCamera();
        return fragment;
    }

    @Override
    protected void onResume() {
        // The call notification is dropped each time the call screen comes back to the foreground.
        CallNotificationMgr.cancelNotification(CallNotificationMgr.CALL_NOTIFICATION_ID);
        super.onResume();
        // Releasing any held proximity lock makes the screen start on. The sensor callback
        // registered next may turn it off again.
        this.setScreenEnable(true);
        if(mSensorController != null) {
            LogUtil.d(TAG, "onResume setSensorCallBack");
            mSensorController.registerSensorCallback(this);
        }
        mResumeTime = CommonUtils.currentTicks();
    }

    /**
     * Releases sensor handling and the fragment before closing. It can run from startFinish, from
     * the delayed runnable or from onDestroy. On a second run the null checks skip the teardown,
     * and only the status and the flag are written again.
     */
    @Override
    public void finish() {
        mStatus = 3;
        LogUtil.d(TAG, "finish, finishBczMinimize: " + finishBczMinimize + ", status: " + mStatus);

        if(null != mSensorController){
            LogUtil.d(TAG, "removeSensorCallBack");
            // The wake lock is released before the sensor callback is removed, so the screen is
            // not left off.
            this.setScreenEnable(true);
            mSensorController.removeSensorCallback();
            mSensorController = null;
        }
        if (mVoipMgr != null) {
            mVoipMgr.unInit();
            mVoipMgr = null;
        }
        mCaptureView = null;
        startFinish = true;
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Read here because onStop, which runs next, must know whether the user left with the
        // screen on.
        this.isScreenOn = pm.isScreenOn();
        LogUtil.d(TAG, "onPause, status: " + mStatus + ", screenOn: " + isScreenOn);
        if(null != mSensorController){
            LogUtil.d(TAG, "onPause removeSensorCallBack");
            this.setScreenEnable(true);
            // The controller is kept, so onResume registers the callback again.
            mSensorController.removeSensorCallback();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.mStatus = 2;
        LogUtil.d(TAG, "onStop, status: %s" + mStatus);
        super.onStop();
        // if screen is ON, and user press home key, hide voipfragment and show activity normally
        if(Voip.getCallService().isHoldingCall() && !startFinish) {
            // With the screen on, the call is minimized and the activity closes at once, without
            // the delay.
            if (mVoipMgr != null && this.isScreenOn) {
                Voip.getCallService().onMinimizeVoip(false);
                this.startFinish(false, false);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtil.e(TAG, "[onAudioFocusChange] focusChange " + focusChange);
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
            mAudioManager.abandonAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                }
            });
        }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
            mAudioManager.abandonAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so back does not leave the call screen. Repeated
        // events fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        
        // Volume keys adjust the stream that the SDK's VoIP setup manager reports, and show the
        // system volume UI with a sound.
        if(null != ECDevice.getECVoIPSetupManager()){
            int streamType = ECDevice.getECVoIPSetupManager().getStreamType();
           
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                adjustStreamVolumeDown(streamType);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                adjustStreamVolumeUp(streamType);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void adjustStreamVolumeUp(int streamType) {
        if (mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI| AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public final void adjustStreamVolumeDown(int streamType) {
        if(mAudioManager != null) {
            mAudioManager.adjustStreamVolume(streamType,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * false acquires the proximity lock only when none exists, so repeated calls do nothing. true
     * releases it only when held and clears the field, so the next false makes a fresh lock.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void setScreenEnable(boolean enable) {
  
        if (!enable) {
            if (wakeLock == null) { 
                this.isWakeLockHeld = true;
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, "screen Lock"); 
                wakeLock.acquire(); 
            }
        } else { 
            if (wakeLock != null && wakeLock.isHeld()) {
                this.isWakeLockHeld = false;
                wakeLock.release();
                wakeLock = null;
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(!Voip.getCallService().isHoldingCall()) {
            if(mVoipMgr != null) {
                // A pending OnCallFinish from the earlier fragment must not close the screen built
                // for the new intent. While a call is held, the new intent is not applied. The
                // earlier fragment is uninitialized and removed, as the new one is added.
                ECHandlerHelper.removeCallbacksRunnOnUI(mVoipMgr.OnCallFinish);
                mVoipMgr.unInit();
                this.getSupportFragmentManager()
                        .beginTransaction().remove(mVoipMgr).commit();
                mVoipMgr = null;
            }
            this.setIntent(intent);
            initCallIntent(false);
        }
        LogUtil.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onSensorEvent(boolean isOn) {
        // For example, a resume at tick 10000 and an event at 10300 give 300, which is under 500,
        // so the event is dropped and the screen state is kept.
        if(CommonUtils.currentTicks() - mResumeTime < 500) {
            LogUtil.e(TAG, "onSensorEvent time interval too small");
            return;
        }
        
        if(mVideoCall && (mStatus == 4
                || mStatus == 5 || mStatus == 0)) {
            return;
        }
        LogUtil.d(TAG, "onSensorEvent, isOn: " + isOn);
        // An isOn of true releases the lock, and false acquires it, which turns the screen off.
        this.setScreenEnable(isOn);
    }

    /**
     * change true forces mode 1. With false, a video call gets 0, and a voice call gets 0 when the
     * service reports the speaker on and 1 when it does not.
     */
    public void setSpeakerMode(boolean change) {
        if(change) {
            mSpeakerMode = 1;
        } else {
            mSpeakerMode = mVideoCall ? 0 :
                    (Voip.getCallService().getSpeakerStatus() ? 0 : 1);
        }
        if(mVoipMgr != null) {
            mVoipMgr.setVoipSpeakerMode(mSpeakerMode);
        }
    }

    @Override
    public void startFinish(boolean isDelayed, boolean bczMinimize) {
        finishBczMinimize = bczMinimize;
        if(isDelayed) {
            finishDelayed();
        } else {
            finish();
        }
    }

    private void finishDelayed() {
        final long delayMillis = 2000;
        // Runs on the UI thread after the delay; if another path has already finished the
        // activity, finish repeats only its status and flag writes.
        ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // If finish has not run yet, it runs next and writes 3 over this 4.
        mStatus = 4;
        LogUtil.d(TAG, "onDestroy, status: " + mStatus);
        if(!startFinish) {
            finish();
        }
        CallService service = Voip.getCallService();
        service.onVoipUIDestroy(VoipVideoActivity.this);

        // The receiver, the phone state listener and the audio focus were taken in onCreate even
        // when the activity ended early, so they are always given back here.
        unregisterReceiver(mScreenOffReceiver);// 取消广播
        telMgr.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        mAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public void setCaptureView(ECCaptureView captureView) {
        this.mCaptureView = captureView;
        if(mVoipMgr != null) {
            this.mVoipMgr.setCaptureView(captureView);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onVoipStateChange(int cameraState) {

    }

    @Override
    public boolean onVoipEvent(int reason, int state) {
        // State 7 is handled here and not passed to the fragment. It also does not update mLastState.
        if(state == CallService.CallEntry.SWITCH_TO_VOICE) {
            LogUtil.d(TAG, "onVoipEvent SWITCH_TO_VOICE ");
            // switch to voice fragment
            onSwitchToVoice(reason == 200);
            return false;
        }
        // Only events that reach the fragment update the last state.
        mLastState = state;
        boolean result = false;
        if(mVoipMgr != null) {
            result = mVoipMgr.onVoipEvent(reason, state);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults ) {
        // Whatever the request and result, the stored capture view is resumed.
        if(mCaptureView != null) {
            mCaptureView.onResume();
        }
    }

    @Override
    public void setCaptureView(ECCaptureTextureView captureView) {

    }

    @Override
    public void setVoipTime(long time) {
        // time is a start timestamp in milliseconds. A call that started 65,400 ms ago gives 65
        // seconds, because integer division drops the remainder.
        mVoipTime = (System.currentTimeMillis() - time) / 1000;
        if(mVoipMgr != null) {
            mVoipMgr.setVoipTime(mVoipTime);
        }
    }

    @Override
    public void setVoipSpeakerMode(int mode) {
        mSpeakerMode = mode;
        if(mVoipMgr != null) {
            mVoipMgr.setVoipSpeakerMode(mSpeakerMode);
        }
    }

    @Override
    public void setVoipMicEnabled(boolean check) {
        mMicEnabled = check;
        if(mVoipMgr != null) {
            mVoipMgr.setVoipMicEnabled(check);
        }
    }

    /**
     * Acts only when no fragment exists or the current one is not a voice fragment, so a repeated
     * switch event does nothing. The old fragment is uninitialized and removed, mVideoCall is
     * cleared, and a voice fragment is built with the stored time, mic and speaker values.
     */
    private void onSwitchToVoice(boolean isCancel) {
        if(mVoipMgr == null || !(mVoipMgr instanceof VoipVoiceFragment)) {
            if(mVoipMgr != null) {
                mVoipMgr.unInit();
                this.getSupportFragmentManager()
                        .beginTransaction().remove(mVoipMgr).commit();
                mVoipMgr = null;
            }
            LogUtil.d(TAG, "switch to voice fragment");
            mVideoCall = false;
            Bundle bundle = new Bundle();
            bundle.putString("key_username", mUserName);
            bundle.putBoolean("key_isoutcall", mOutCall);
            bundle.putInt("key_status", mStatus);
            mVoipMgr = new VoipVoiceFragment();
            mVoipMgr.setArguments(bundle);
            mVoipMgr.setVoipTime(mVoipTime);
            mVoipMgr.setVoipMicEnabled(mMicEnabled);
            mVoipMgr.setVoipSpeakerMode(mSpeakerMode);
            this.getSupportFragmentManager()
                    .beginTransaction().replace(R.id.voip_container, mVoipMgr).commit();
        }
    }

    @Override
    public void unInit() {
        // Marks the status and uninitializes the fragment, but keeps the fragment reference and
        // leaves the activity open.
        mStatus = 3;
        if (mVoipMgr != null) {
            mVoipMgr.unInit();
        }
    }

    @Override
    public void setVideoAspectMode(VideoRatio ratio) {
        if (mVoipMgr != null) {
            mVoipMgr.setVideoAspectMode(ratio);
        }
    }

    // Mutes the ringtone when the screen turns off
    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                CallService.setRingToneToMute();
            }
        }
    };

    /**
     * Watches the phone's own call state. Ringing and idle are only logged, while off-hook makes
     * the service release the VoIP call and closes this screen after the 2 s delay.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // Incoming call
                    Log.e("RINGING", incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // Disconnected
                    Log.e("IDLE", incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // External call
                    Log.e("OFFHOOK", incomingNumber);
                    CallService service = Voip.getCallService();
                    service.releaseCall();
                    startFinish(true, false);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    private boolean isOPPOR9s() {
        return Build.MANUFACTURER.equalsIgnoreCase("OPPO") &&
                Build.MODEL.equalsIgnoreCase("OPPO R9s");
    }
}
