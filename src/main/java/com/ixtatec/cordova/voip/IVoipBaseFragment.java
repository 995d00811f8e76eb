/*
 * Abstract base for call-screen fragments. onCreate reads the call parameters from the fragment
 * arguments. onCreateView inflates the subclass layout and hands it to initView. onVoipEvent turns
 * call-service state changes into the abstract proceeding, alerting and released hooks, and into
 * status text, hint toasts and a permission dialog. While a call runs, a java.util.Timer refreshes
 * mTimeView every second, and DynamicTextWrap cycles dot strings through ECTimerHandler.
 * onCallFinishByRemote saves a call record and runs OnCallFinish two seconds later to end the call
 * and close the activity. unInit stops both timers and clears the last seen state.
 */
package com.ixtatec.cordova.voip;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.ixtatec.cordova.voip.model.CallRecordFactory;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

abstract class IVoipBaseFragment extends Fragment {
    public static final String TAG = "RongXin.IVoipBaseFragment";
    /**
     * Index 0 is the -1 marker, which DynamicTextWrap shows as empty text, so cycling this array
     * shows blank, one, two and three dots in turn.
     */
    protected static final int[] mCallDot = {-1, R.string.voip_one_dot, R.string.voip_two_dot, R.string.voip_three_dot};
    /**
     * Static, so the screen size is read on the first attach only and shared by every later
     * instance.
     */
    private static int mScreenHeight = 0;
    private static int mScreenWidth = 0;
    DynamicTextWrap mDotUpdater = new DynamicTextWrap();
    private RXAlertDialog mWarningDialog = null;
    private CallStatus mCallStatus;
    TextView mCallingStatusView;
    TextView mCallingDotView;
    ECCaptureView mCaptureView;
    ECVoIPCallManager.CallType mCallType;
    protected String mOrganization;
    String mSimpleName;
    String mUserName;
    String mCallSource;
    String mCallNumber;
    boolean mMeetingInviter = false;
    boolean isAspectModeFit = false;

    TextView mTimeView;
    long mAnswerTime;

    protected OnCallEventCallback mOnCallEventCallback;
    /**
     * The last call state that onVoipEvent accepted; an event that repeats this state is dropped,
     * and unInit resets it to 0.
     */
    int newState;
    TextView mCallHint;

    private boolean mIncomingCall;
    RelativeLayout mCallRoot;
    OnBlurBitmapLoader mBlurBitmapLoader;
    ImageView mBlurView;

    ECHandlerHelper mHandlerHelper;
    private Timer mTimer;


    /**
     * Example: 3725 seconds gives "1:02:05" and 125 seconds gives "2:05"; the hours field appears
     * only from 3600 seconds on.
     */
    static String formatTime(long seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mOnCallEventCallback stays null if the host activity does not implement the interface.
        if (activity instanceof OnCallEventCallback) {
            mOnCallEventCallback = ((OnCallEventCallback) activity);
        }
        if (mScreenWidth == 0) {
            Display defaultDisplay = activity.getWindowManager()
                    .getDefaultDisplay();
            mScreenWidth = defaultDisplay.getWidth();
            mScreenHeight = defaultDisplay.getHeight();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A layout id of -1 falls back to the default Fragment view. The layout root is cast to
        // RelativeLayout, so any other root type throws ClassCastException.
        if (getLayoutId() != -1) {
            mCallRoot = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
            initView(mCallRoot);
            return mCallRoot;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished and every call field stays null.
        if (null == bundle) {
            getActivity().finish();
            return;
        }
        mUserName = bundle.getString("key_username");
        mSimpleName = mUserName;
        // mSimpleName stays the full user name unless NameSplit finds an organization path; only
        // then does it switch to the split name and set mOrganization.
        if (!TextUtils.isEmpty(mSimpleName)) {
            NameSplit resultNameSplit = NameSplit.setResult(mUserName);
            if (!TextUtils.isEmpty(resultNameSplit.orgPath)) {
                mSimpleName = resultNameSplit.name;
                mOrganization = resultNameSplit.orgPath;
            }
        }

        mCallNumber = Voip.getCallService().getCallNumber();

        // Bundle.getBoolean returns false for a missing key, so a missing flag is treated as an
        // incoming call, and mCallSource is read only for outgoing calls.
        mIncomingCall = !bundle.getBoolean("key_isoutcall");
        if (!mIncomingCall) {
            mCallSource = bundle.getString("key_source");
        }
        // True whenever the meeting number key holds any non-null string, even an empty one.
        mMeetingInviter = bundle.getString("key_call_MeetingNo") == null ? false : true;
        mCallType = (ECVoIPCallManager.CallType) bundle.getSerializable("key_call_type");
    }

    void setCallHint(int txtId) {
        setCallHint(txtId, 10000);
    }

    void setCallHint(int txtId, long toastDelay) {
        setCallHint(getString(txtId), toastDelay);
    }

    /**
     * Does nothing until a subclass assigns mCallHint. A delay of -1 keeps the hint shown; any
     * other delay posts a UI runnable that hides it again.
     */
    void setCallHint(String message, long toastDelay) {
        if (mCallHint == null) {
            return;
        }

        mCallHint.setText(CommonUtils.nullAsNil(message));
        mCallHint.setVisibility(View.VISIBLE);
        mCallHint.setShadowLayer(0, 0, 0, 0);
        mCallHint.setBackgroundResource(R.drawable.voip_toast_bg);

        if (toastDelay == -1) {
            return;
        }

        ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {

            @Override
            public void run() {
                // The delayed hide may run after the screen has closed, so it skips its work once
                // the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (mCallHint != null) {
                    mCallHint.setVisibility(View.GONE);
                }
            }
        }, toastDelay);
    }


    void setCallMsg(int resId) {
        setCallMsg(getString(resId));
    }

    void setCallMsg(String message) {
        if (mCallingStatusView == null) {
            return;
        }
        // Empty status text hides the view instead of showing a blank line.
        if (CommonUtils.isNullOrNil(message)) {
            mCallingStatusView.setVisibility(View.GONE);
            return;
        }

        mCallingStatusView.setText(message);
        mCallingStatusView.setVisibility(View.VISIBLE);
    }

    protected abstract void initView(View view);



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public View getRootView() {
        return mCallRoot;
    }

    protected ECVoIPSetupManager getCallSetupManager() {
        return ECDevice.getECVoIPSetupManager();
    }

    protected ECVoIPCallManager getCallManager() {
        return ECDevice.getECVoIPCallManager();
    }

    protected void setIncomingCall(boolean incomingCall) {
        this.mIncomingCall = incomingCall;
    }

    boolean isIncomingCall() {
        return mIncomingCall;
    }

    public void setCallStatus(CallStatus callStatus) {
        this.mCallStatus = callStatus;
    }

    boolean isCalling() {
        return mCallStatus == CallStatus.CALLING;
    }

    public abstract void onCallReleased();

    public void setCaptureView(ECCaptureView captureView) {
        mCaptureView = captureView;
    }

    public void setCaptureView(ECCaptureTextureView localVideo) {
    }

    /**
     * Measures the text with the screen size as upper bounds, then fixes the view's width to the
     * measured width of txt.
     */
    final void setCallingStatusDot(TextView calling_status_txt, String txt) {
        if (calling_status_txt == null || CommonUtils.isNullOrNil(txt)) {
            LogUtil.e(TAG, "TextView is null or text is null");
            return;
        }
        calling_status_txt.setText(txt);
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        calling_status_txt.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        calling_status_txt.setWidth(calling_status_txt.getMeasuredWidth());
    }

    public abstract void onCallProceeding();

    public abstract void onCallAlerting();

    /**
     * Vibrates for 300 ms. A SecurityException, such as one caused by a missing vibrate
     * permission, is logged and does not fail the answer path.
     */
    public void onCallAnswered() {
        try {
            if (getActivity() == null) {
                return;
            }
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    void blurBitmap() {
        // An early return while the blur view is already visible keeps a second call from starting
        // another loader.
        if (mBlurView == null || mBlurView.getVisibility() == View.VISIBLE) {
            return;
        }

        mBlurView.setVisibility(View.VISIBLE);

        mBlurBitmapLoader = new OnBlurBitmapLoader();
        if (mHandlerHelper == null) {
            mHandlerHelper = new ECHandlerHelper();
        }
        mHandlerHelper.postRunnOnThead(mBlurBitmapLoader);
        LogUtil.d(TAG, "blurbitmap");
    }

    /**
     * Each call schedules another task on the same Timer, so it must run once per call unless
     * stopCallTimer runs in between. Otherwise the view updates more than once a second.
     */
    void startCallTimer() {

        if (mTimer == null) {
            mTimer = new Timer("VoIP_video_talking_count");
        }
        LogUtil.d(TAG, "CallTimer start");

        mTimer.schedule(new TimerTask() {
            public void run() {
                // Timer tasks run on the timer's own thread, so the text update is posted to the
                // view's UI thread.
                if (mTimeView == null) {
                    return;
                }

                mTimeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the call service's duration, not mAnswerTime.
                        String timerTxt = formatTime(Voip.getCallService().getDuration());
                        LogUtil.d(TAG, "CallTimer " + timerTxt);
                        if (mTimeView != null) {
                            mTimeView.setVisibility(View.VISIBLE);
                            mTimeView.setText(timerTxt);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    void stopCallTimer() {
        if (mTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and the
            // next startCallTimer creates a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }


    void setVoipTime(long answerTime) {
        mAnswerTime = answerTime;
    }

    abstract public void setVoipMicEnabled(boolean enabled);

    abstract public void setVoipSpeakerMode(int speakerMode);

    /**
     * Subclasses override this to handle failures; onVoipEvent returns its result for any reason
     * other than 200.
     */
    boolean onError(int reason, String errorMsg) {
        return false;
    }

    public void onMakeCallback(int code) {

    }


    /**
     * Returns false in every case except a failure reason, where it returns the result of onError.
     * newState is updated before any other check, so a repeated state is dropped even if the first
     * event failed. Example: reason 175404 with the alerting state sets the not-online text and
     * calls onError, and onCallAlerting is not called.
     */
    boolean onVoipEvent(int reason, int callState) {
        if (this.newState == callState) {
            return false;
        }

        this.newState = callState;

        if (callState == CallService.CallEntry.STATE_CALL_BACK) {
            onMakeCallback(reason);
            return false;
        }
        //没开通VoIP或者音视频权限
        if (!isIncomingCall() && (callState == CallService.CallEntry.STATE_CALL_AUDIO_PERMISSION || callState == CallService.CallEntry.STATE_CALL_CAMERA_PERMISSION)) {
            showWarnTipsPermission(callState == CallService.CallEntry.STATE_CALL_AUDIO_PERMISSION ? "voice" : "video");
            return false;
        }


        if (reason != 200) {
            if (reason == 175404) {
                setCallMsg(R.string.voip_not_online);
            }
            return onError(reason, "");
        }
        switch (this.newState) {
            case CallService.CallEntry.STATE_PROCEEDING:
                onCallProceeding();
                break;
            case CallService.CallEntry.STATE_ALERTING:
                onCallAlerting();
                break;
            case CallService.CallEntry.STATE_ANSWERED:
                onCallAnswered();
                // A delay of 0 posts the hide at once, so any hint shown earlier is cleared when
                // the call is answered.
                setCallHint(null, 0);
                break;
            case CallService.CallEntry.STATE_RELEASED:
                onCallReleased();
                break;
            case CallService.CallEntry.STATE_CALL_TO_DIRECT:
                setCallMsg(R.string.voip_not_online);
                break;
        }
        return false;
    }

    /**
     * Clearing mTimerHandler makes any later startDot on this wrapper a no-op. Resetting newState
     * lets the next event through whatever its state.
     */
    public void unInit() {
        LogUtil.d(TAG, "unInit");

        mDotUpdater.stopDot();
        mDotUpdater.mTimerHandler = null;
        stopCallTimer();
        LogUtil.d(DynamicTextWrap.TAG, "unInit");
        newState = 0;
    }

    public void setVideoAspectMode(VideoRatio aspect) {
        if (aspect == null) {
            isAspectModeFit = false;
            return;
        }

        // Fit mode applies only to landscape ratios; for example, 640x480 gives true, while
        // 480x640, a square ratio or null give false.
        if (aspect.getWidth() > aspect.getHeight()) {
            isAspectModeFit = true;
        } else {
            isAspectModeFit = false;
        }
    }


    void onCallFinishByRemote() {
        if (getActivity() == null || getActivity().isFinishing()) {
            LogUtil.d(TAG, "activity isFinishing ");
            return;
        }

        // A pending finish is removed first, so repeated remote hang-ups restart the 2000 ms delay
        // instead of queueing several finishes. A call record is still inserted on each call.
        ECHandlerHelper.removeCallbacksRunnOnUI(OnCallFinish);
        Voip.getCallService().insertCallRecord();
        ECHandlerHelper.postDelayedRunnOnUI(OnCallFinish, 2000);
        return;
    }

    /**
     * Runs on the ECHandlerHelper worker thread. It waits up to 10 times 300 ms, 3 seconds in all,
     * for the root view to be laid out, and then blurs anyway. It blurs the gray avatar with
     * radius 20 and posts the result as the root background on the UI thread. An interrupt
     * abandons the work.
     */
    public class OnBlurBitmapLoader implements Runnable {
        public static final String TAG = "LaiDian.OnBlurBitmapLoader";

        @Override
        public void run() {
            LogUtil.d(TAG, "try load blur bitmap");

            Resources res = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_persion_gray);
            if (bitmap == null || mCallRoot == null) {
                return;
            }

            int count = 0;
            while (mCallRoot.getHeight() == 0 || mCallRoot.getWidth() == 0) {
                if (count >= 10) {
                    break;
                }
                try {
                    Thread.sleep(300);
                    count++;
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "wait voip initialize interrupted");
                    return;
                }
            }

            final Bitmap blurBitmap = CommonUtils.fastBlurBitmap(bitmap, 20);
            if (blurBitmap == null) {
                return;
            }
            mCallRoot.post(new Runnable() {
                @Override
                public void run() {
                    mCallRoot.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                }
            });
        }
    }

    /**
     * The handler in the field initializer uses the Looper-less constructor, so it binds to the
     * thread that constructs the fragment. Because the callback always returns true and handle is
     * set, it repeats every delayMillis until stopDot.
     */
    public static class DynamicTextWrap {
        public static final String TAG = "LaiDian.DynamicTextWrap";
        int index = 0;
        TextView mView;
        int[] mDots;
        private int delayMillis;

        ECTimerHandler mTimerHandler = new ECTimerHandler(new ECTimerHandler.CallBack() {
            @Override
            public boolean onTimerExpired() {


                // The index wraps with the array length; with the four-entry mCallDot, index 5
                // selects entry 1, one dot.
                int setRes = mDots[index % mDots.length];
                if (mView != null) {
                    if (setRes == -1) {
                        mView.setText(null);
                    } else {
                        mView.setText(setRes);
                    }
                }

                index++;

                return true;
            }
        }, true);

        void startDot(TextView tv, int[] textList) {
            if (tv == null || textList == null) {
                LogUtil.e(TAG, "textList or tv is null");
                return;
            }
            // Stopping first removes any pending tick, so the new view and array are never mixed
            // with an old schedule; the interval is fixed at 500 ms.
            stopDot();


            index = 0;
            mDots = textList;
            mView = tv;
            delayMillis = 500;

            if (mTimerHandler != null) {
                mTimerHandler.startTimer(delayMillis);
            }
            LogUtil.d(TAG, "start textview:" + tv);
        }

        protected void stopDot() {
            if (mTimerHandler != null) {
                mTimerHandler.stopTimer();
            }
            LogUtil.i(TAG, "stop textview: " + mView);
            // Clearing the view means a tick that still fires cannot write into the old TextView.
            if (mView != null) {
                mView = null;
            }
        }
    }

    enum CallStatus {
        OUT_CALL, INCOMING_CALL, CALLING;
    }


    /**
     * Closes any permission dialog and switches the speaker if it reports on. It then ends the
     * call in the call service, releases the call record factory and finishes the host activity if
     * one is still attached.
     */
    final Runnable OnCallFinish = new Runnable() {

        @Override
        public void run() {
            if (mWarningDialog != null && mWarningDialog.isShowing()) {
                mWarningDialog.dismiss();
            }
            if (Voip.getCallService().getSpeakerStatus()) {
                Voip.getCallService().switchSpeaker();
            }
            Voip.getCallService().callEnd();

            CallRecordFactory.getInstance().release();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    /**
     * Splits mUserName again on every call and, unlike mSimpleName, always uses the split name,
     * even when there is no organization path.
     */
    public String getUserName() {
        return NameSplit.setResult(mUserName).name;
    }

    protected abstract int getLayoutId();

    protected void showWarnTipsPermission(String type) {
        int contentId;
        // Only "voice" selects the permission text; every other value shows the camera-init
        // failure text. The dialog is kept so that OnCallFinish can dismiss it.
        if ("voice".equals(type)) {
            contentId = R.string.ld_permission_tips_open;
        } else {
            contentId = R.string.ld_camera_init_fail;
        }
        mWarningDialog = RXDialogMgr
                .showDialog(getActivity(), R.string.app_tip,
                        contentId, null);

    }

}
