/*
 * Drives the video-call screen through three states (outgoing wait, incoming invite, in call) by
 * switching which button groups and views are visible and by telling the call setup manager which
 * OpenGL views render the local and remote streams. State arrives through setCallStatus,
 * onCallAnswered, onCallReleased and onError; each path stops the dot animation, and the answered
 * and ended paths also start or stop the call timer held by the base fragment. The camera capture
 * view is kept attached to the layout at 1x1 pixels while the picture is drawn in the GL views.
 * mMaxSizeRemote decides which stream fills the screen, and a tap on the small movable view flips
 * it. In a call, taps on the root toggle the toolbar, which hides itself 10 seconds after the last
 * toggle.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;
import com.ixtatec.cordova.SDKCoreHelper;

/**
 * Voip视频通话界面
 */
public class VoipVideoFragment extends IVoipBaseFragment {

    public static final String TAG = "RongXin.VoipVideoFragment";

    /**
     * 本地图像渲染视图(远端为全屏 收到远端图像是否则全屏显示自己画面)
     */
    private ECOpenGlView mLocalView;

    /**
     * 远程视频图像渲染视图
     */
    private ECOpenGlView mRemoteView;
    /**
     * 本地麦克风是否开启
     */
    private boolean mMicEnabled = false;

    /**
     * Texture-based capture view, hosted in the mask container rather than the call root; onResume
     * forwards to it when set.
     */
    private ECCaptureTextureView mCaptureTextureView;
    /**
     * 移动视频视图(本地或远端)
     */
    private MovableVideoView mMovableVideoView;

    /**
     * 是否最大化显示远程用户的图像
     */
    private boolean mMaxSizeRemote = true;

    /**
     * 工具栏是否已经触发dismiss操作<br>
     * 10s后bar 自动消失 如果在此次消失周期以内触发bar 则递增此计数器
     */
    private int mBarTriggerCount = 0;
    /**
     * 工具控制栏
     */
    private RelativeLayout mToolController;
    /**
     * 呼叫取消按钮
     */
    private VoipBigIconButton mCallCancel;

    /**
     * 语音静音控制按钮
     */
    private VoipBigIconCheckButton mCallMuteView;

    /**
     * 视频邀请二次呼叫 切换到语音通话按钮
     */
    private VoipSmallIconButton mVoiceSwitcher;

    /**
     * 屏幕共享按钮
     */
    private VoipBigIconButton mCallShareView;

    /**
     * 屏幕共享视图选择框
     */
    private VoipBigIconCheckButton mShareHideBackView;

    /**
     * 进入视频通话需要挂断按钮
     */
    private VoipBigIconButton mHangupTalking;

    /**
     * 视频切换摄像头
     */
    private VoipBigIconButton mSwitchCamera;

    /**
     * 拒绝视频邀请
     */
    private VoipBigIconButton mRejectVideo;

    /**
     * 接听视频邀请
     */
    private VoipBigIconButton mAcceptVideo;

    /**
     * 切换小屏
     */
    private Button mMiniSize;

    /**
     * 等待呼出UI父容器
     */
    private RelativeLayout mVoipMaskContainer;
    /**
     * 呼出等待界面 对方信息布局
     */
    private LinearLayout mRemoteTalkerContainer;
    /**
     * 呼出等待界面 对方姓名控件
     */
    private TextView mRemoteTalkerNameView;

    /**
     * 呼出等待界面 对方头像
     */
    private ImageView mRemoteTalkerAvatar;

    /**
     * 通话时长布局
     */
    private LinearLayout mCallTimeViewContainer;
    /**
     * Whether audio goes to the speaker, set by setVoipSpeakerMode and applied again in
     * onCallAnswered. Defaults to true, so without a mode call an answered call tries the speaker.
     */
    private boolean mSpeaker = true;
    boolean isShowShareBtn = false;


    /**
     * Minimizes the call: tells the call service, stops the on-screen timer and asks the activity
     * callback, if any, to finish with the given flags.
     */
    private View.OnClickListener onMiniSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 停止计时
            Voip.getCallService().onMinimizeVoip(true);
            stopCallTimer();
            if (mOnCallEventCallback != null) {
                mOnCallEventCallback.startFinish(false, true);
            }
        }
    };
    /**
     * Does nothing until a capture view has been attached via setCaptureView or initView.
     */
    private OnClickListener mSwitchCameraClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCaptureView != null) {
                mCaptureView.switchCamera();
            }
        }
    };
    /**
     * Toggles mute in the service, then reads the status back so the checkbox shows what the
     * service holds, not a locally flipped flag.
     */
    private OnClickListener mMuteClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Voip.getCallService().switchMute();
            mCallMuteView.setChecked(Voip.getCallService().getMuteStatus());
        }
    };
    /**
     * Asks the service to turn this video invite into a voice call, passing the local user id.
     */
    private OnClickListener mSwitchMediaListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // 切换到语音通话操作
            Voip.getCallService().onSwitchToVoice(false, CommonUtils.getUserId());
        }
    };
    /**
     * 拒绝通话 / 取消通话
     */
    private OnClickListener mCallReleaseClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 如果是呼入电话 没有接听状态下拒绝通话
            if (isIncomingCall() && !isCalling()) {
                // An incoming call that is not yet connected is rejected; anything else (outgoing
                // wait or a live call) is released, with the hint telling "finished" from
                // "cancelled" by isCalling. The cancel, hang-up and reject buttons all share this
                // listener.
                Voip.getCallService().rejectCall();
                setCallHint(R.string.voip_reject_call);
            } else {
                Voip.getCallService().releaseCall();
                setCallHint(isCalling() ? R.string.voip_finish_call : R.string.voip_cancel_call);
            }
            // The toolbar is forced visible so the end-of-call state stays shown even if the
            // auto-hide timer had hidden it.
            mCallShareView.setVisibility(View.GONE);
            mToolController.setVisibility(View.VISIBLE);

            stopCallTimer();
            mDotUpdater.stopDot();
            // The call record is written right away, while the screen closes only after a 1500 ms
            // delay so the hint can be read.
            Voip.getCallService().insertCallRecord();
            ECHandlerHelper.postDelayedRunnOnUI(OnCallFinish, 1500);
        }
    };

    /**
     * Accepts the incoming video invite, but off Wi-Fi it first asks the user through a dialog
     * instead of accepting.
     */
    private OnClickListener mAcceptCallClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without Wi-Fi the method returns here, and the dialog buttons decide between
            // accepting and rejecting.
            if (!Voip.isWifi(getActivity())) {
                showWarnTipsNoneWifi();
                return;
            }

            Voip.getCallService().acceptCall();
            setCallMsg(R.string.voip_waitting);
        }
    };

    /**
     * Shows the non-Wi-Fi warning: the first button accepts as the normal path does, the second
     * rejects and closes the activity. If showDialog returns null, no dialog appears and neither
     * action runs.
     */
    private void showWarnTipsNoneWifi() {
        RXAlertDialog dialog = RXDialogMgr.showDialog(getActivity(), R.string.app_tip, R.string.voip_not_wifi_warnning_message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Voip.getCallService().acceptCall();
                        setCallMsg(R.string.voip_waitting);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Voip.getCallService().rejectCall();
                        setCallHint(R.string.voip_reject_call);

                        // The activity may already be gone or finishing when the button is
                        // pressed, so finish is guarded.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                });

        // showDialog may return null, in which case nothing is shown.
        if (null != dialog) {
            dialog.show();
        }
    }


    /**
     * Looks up and wires every control, sets initial visibility and aspect modes, creates the
     * movable preview window and attaches the capture view. Controls start hidden or disabled
     * until setCallStatus picks the layout for the current state.
     */
    @Override
    protected void initView(View rootView) {

        mToolController = (RelativeLayout) rootView.findViewById(R.id.rl_video_controllers);

        
        // Extra 40 dp bottom padding is added for one manufacturer string only.
        if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
            //魅族手机底部增加内边距
            mToolController.setPadding(0,0,0,CommonUtils.fromDPToPix(getActivity(),40));      
        }
        
        mMiniSize = (Button) rootView.findViewById(R.id.btn_minimize_voip);
        mMiniSize.setOnClickListener(onMiniSizeClickListener);
        // The minimize button starts hidden, and switchToolsBar hides it again whenever the
        // toolbar hides.
        mMiniSize.setVisibility(View.GONE);

        mBlurView = (ImageView) rootView.findViewById(R.id.voip_blur_avatar);
        blurBitmap();

        mRemoteView = (ECOpenGlView) rootView.findViewById(R.id.big_video);
        mRemoteView.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
        mLocalView = (ECOpenGlView) rootView.findViewById(R.id.local_big_video);
        mLocalView.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
        // Video mode 1 maps to CROP, 2 to FILL and any other value to FIT, for both full-screen
        // views; attachGlView applies the same mapping again later.
        mLocalView.setVisibility(View.GONE);
        // 根据视频模式设置显示模式
        if (SDKCoreHelper.getVideoMode() == 1) {
            mRemoteView.setAspectMode(ECOpenGlView.AspectMode.CROP);
            mLocalView.setAspectMode(ECOpenGlView.AspectMode.CROP);
        } else if (SDKCoreHelper.getVideoMode() == 2) {
            mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FILL);
            mLocalView.setAspectMode(ECOpenGlView.AspectMode.FILL);
        } else {
            mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FIT);
            mLocalView.setAspectMode(ECOpenGlView.AspectMode.FIT);
        }
        // The remote view stays hidden until setCallStatus(CALLING) shows it.
        mRemoteView.setVisibility(View.GONE);

        mVoipMaskContainer = (RelativeLayout) rootView.findViewById(R.id.ll_voip_mask);

        // 大头像显示呼叫状态
        mCallHint = (TextView) rootView.findViewById(R.id.voip_video_call_hint);

        // 取消呼出视频邀请
        mCallCancel = (VoipBigIconButton) rootView.findViewById(R.id.voip_cancel_video_invite);
        mCallCancel.setOnClickListener(mCallReleaseClickListener);

        // 通话中的静音按钮
        mCallMuteView = (VoipBigIconCheckButton) rootView.findViewById(R.id.voip_mute);
        mCallMuteView.setOnClickListener(mMuteClickListener);
        // Mute starts disabled with the disabled background. setCallingToolsVisibility enables it
        // and restores its state from mMicEnabled.
        mCallMuteView.setChecked(mMicEnabled);
        mCallMuteView.setEnabled(false);
        mCallMuteView.setBackgroundResource(R.drawable.voip_voiceoff_disable);

        // 屏幕共享按钮
        mCallShareView = (VoipBigIconButton) rootView.findViewById(R.id.voip_vidyo_wbss_share);
        mCallShareView.setVisibility(View.GONE);

        mShareHideBackView = (VoipBigIconCheckButton) rootView.findViewById(R.id.voip_wbss_hide);

        // 通话中的挂断
        mHangupTalking = (VoipBigIconButton) rootView.findViewById(R.id.voip_hangup_video_talking);
        mHangupTalking.setOnClickListener(mCallReleaseClickListener);

        // 切换摄像头
        mSwitchCamera = (VoipBigIconButton) rootView.findViewById(R.id.voip_switch_camera);
        mSwitchCamera.setOnClickListener(mSwitchCameraClickListener);

        // 拒绝视频邀请
        mRejectVideo = (VoipBigIconButton) rootView.findViewById(R.id.voip_reject_video_invite);
        // 接听视频邀请
        mAcceptVideo = (VoipBigIconButton) rootView.findViewById(R.id.voip_accept_video_invite);

        mRejectVideo.setOnClickListener(mCallReleaseClickListener);
        mAcceptVideo.setOnClickListener(mAcceptCallClickListener);

        // 视频邀请二次呼叫(切换到语音通话)
        mVoiceSwitcher = (VoipSmallIconButton) rootView.findViewById(R.id.voip_switch_video_voice);
        mVoiceSwitcher.setOnClickListener(mSwitchMediaListener);

        mCallTimeViewContainer = (LinearLayout) rootView.findViewById(R.id.voip_time_tv_container);
        // 通话中，显示通话时长
        mTimeView = (TextView) rootView.findViewById(R.id.voip_video_time);
        // 状态提示点点点动画控件
        mCallingDotView = (TextView) rootView.findViewById(R.id.voip_video_calling_status_dot);
        // Sets up the text driven by the base fragment's dot animation, started in
        // onActivityCreated.
        setCallingStatusDot(mCallingDotView, getString(R.string.voip_three_dot));

        // 状态提示文本控件
        mCallingStatusView = (TextView) rootView.findViewById(R.id.voip_video_calling_status);
        // 呼出效果
        mRemoteTalkerNameView = (TextView) rootView.findViewById(R.id.voip_video_remote_talker_name);
        mRemoteTalkerAvatar = (ImageView) rootView.findViewById(R.id.voip_video_remote_talker_avatar);
        mRemoteTalkerContainer = (LinearLayout) rootView.findViewById(R.id.voip_video_remote_talker_container);

        // 拖动本地图像位 小窗口
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Small window height is one fifth of the screen height, and width keeps the screen's
        // aspect ratio. For a 1080x1920 display: height = 1920/5 = 384, width = 384*1080/1920 =
        // 216. Multiplying before dividing keeps integer truncation to one step.
        int height = display.getHeight() / 5;
        int width = height * display.getWidth() / display.getHeight();
        mMovableVideoView = new MovableVideoView(getActivity());
        mMovableVideoView.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
        mMovableVideoView.setAspectMode(ECOpenGlView.AspectMode.CROP);
        mMovableVideoView.setSize(width, height);
        mMovableVideoView.setVisibility(View.GONE);
        // A tap flips which stream is full screen and rebinds the GL windows at once.
        mMovableVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在远端+拖动镜头之间交换
                mMaxSizeRemote = !mMaxSizeRemote;
                attachGlView();
            }
        });

        // Re-attaches a capture view already stored by the base class; addCaptureView returns
        // without effect if the root or the view is still null.
        addCaptureView(mCaptureView);
        attachGlView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 大头像　名字
        mRemoteTalkerNameView.setText(mSimpleName);
        // 默认使用应用图标作为头像
        mRemoteTalkerAvatar.setImageResource(CommonUtils.getLauncherIcon(getActivity()));
        // 从内部接口回调
        if (Voip.getCallService().getVoIPCallBack() != null) {
            // An optional callback may fill in the name and avatar views; without it the defaults
            // set just above remain.
            Voip.getCallService().getVoIPCallBack().onVoipBindView(getActivity(), Voip.getCallService().getCallNumber(),
                    mRemoteTalkerNameView, mRemoteTalkerAvatar);
        }

        // 根据通话状态选择通话界面、呼出界面或来电界面
        if (Voip.getCallService().isCallAnswered()) {
            // Picks the starting state: an already answered call goes straight to the in-call
            // layout, otherwise outgoing wait or incoming invite, with the invite text depending
            // on whether it is a meeting invite.
            setCallStatus(IVoipBaseFragment.CallStatus.CALLING);
            setCallMsg(null);
        } else if (!isIncomingCall()) {
            setCallStatus(IVoipBaseFragment.CallStatus.OUT_CALL);
            setCallMsg(R.string.voip_waitting);
        } else {
            setCallStatus(IVoipBaseFragment.CallStatus.INCOMING_CALL);
            if (Voip.getCallService().isMeetingInvite()) {
                setCallMsg(R.string.voip_invited_video_meeting_tip);
            } else {
                setCallMsg(R.string.voip_invited_video_tip);
            }
        }
        // An answered call has stopped the dots in setCallStatus.
        if (!isCalling()) {
            // The dot animation runs only in the waiting states.
            mDotUpdater.startDot(mCallingDotView, mCallDot);
        }
    }

    /**
     * For an outgoing call the remote talker's name and avatar block is made visible.
     */
    @Override
    protected void setIncomingCall(boolean isIncomingCall) {
        super.setIncomingCall(isIncomingCall);
        if (!isIncomingCall) {
            mRemoteTalkerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据通话状态刷新界面
     *
     * @param callStatus
     */
    @Override
    public void setCallStatus(final IVoipBaseFragment.CallStatus callStatus) {
        // The base handles state first, so isCalling reflects the new status in the steps below.
        super.setCallStatus(callStatus);

        // Button groups are switched for every state; the rest of this method runs only when the
        // call becomes active.
        initCallView(callStatus);

        if (callStatus == IVoipBaseFragment.CallStatus.CALLING) {
            attachGlView();

            // The capture view is shrunk to 1x1 rather than removed, so it stays attached while
            // the GL views show the picture. Existing layout params are reused when present.
            if (mCaptureView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCaptureView.getLayoutParams();
                if (params != null) {
                    params.width = 1;
                    params.height = 1;
                } else {
                    params = new RelativeLayout.LayoutParams(1, 1);
                }
                mCaptureView.setLayoutParams(params);
            }

            // The full-screen local preview used while waiting is replaced by the small movable
            // window. addView throws if the movable view already has a parent, so this block
            // expects to reach CALLING once per attached layout.
            mCallRoot.removeView(mLocalView);
            mCallRoot.addView(mMovableVideoView);
            mRemoteView.setVisibility(View.VISIBLE);
            mMovableVideoView.setVisibility(View.VISIBLE);

            // 开通话时长
            mCallTimeViewContainer.setVisibility(View.VISIBLE);
            startCallTimer();
            // 通话中停止动画
            mDotUpdater.stopDot();

            // From now on a tap on the root toggles the toolbar; see setCallToolsBarSwitcher.
            setCallToolsBarSwitcher();

        }
    }

    /**
     * Tells the setup manager which GL views to render into, based on the call state and
     * mMaxSizeRemote. Called at init, on each tap of the movable window and on entering CALLING.
     */
    private void attachGlView() {
        ECVoIPSetupManager setupManager = getCallSetupManager();
        // Without a setup manager no views are bound; a later call binds them.
        if (setupManager == null) {
            return;
        }

        // Incoming or answered calls use the remote/movable pair; only an outgoing, unanswered
        // call uses the single local view.
        if (isIncomingCall() || Voip.getCallService().isCallAnswered()) {

            // For an incoming call not yet answered both full-screen views stay hidden, so the
            // mask and invite controls remain in view.
            if (!Voip.getCallService().isCallAnswered()) {
                mRemoteView.setVisibility(View.GONE);
                mLocalView.setVisibility(View.GONE);
            }

            // 接通拨打视频显示远端视图
            if (mMaxSizeRemote) {

                // 如果不是固定分辨率 设置显示模式(在通话中动态调整模式)
                if (isAspectModeFit) {
                    // Re-applies the video-mode mapping (1 CROP, 2 FILL, else FIT) only when
                    // isAspectModeFit is set, so a mode chosen by setVideoAspectMode is otherwise
                    // kept.
                    if (SDKCoreHelper.getVideoMode() == 1) {
                        mRemoteView.setAspectMode(ECOpenGlView.AspectMode.CROP);
                    } else if (SDKCoreHelper.getVideoMode() == 2) {
                        mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FILL);
                    } else {
                        mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FIT);
                    }
                }

                // The movable window is passed first and the full-screen remote view second; the
                // else branch swaps the pair, which is how a tap on the small window exchanges the
                // two streams.
                setupManager.setGlDisplayWindow(mMovableVideoView, mRemoteView);
            } else {

                // 根据视频模式设置显示模式
                if (SDKCoreHelper.getVideoMode() == 1) {
                    mRemoteView.setAspectMode(ECOpenGlView.AspectMode.CROP);
                } else if (SDKCoreHelper.getVideoMode() == 2) {
                    mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FILL);
                } else {
                    mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FIT);
                }

                // Swapped order; here the mode mapping is applied without checking
                // isAspectModeFit.
                setupManager.setGlDisplayWindow(mRemoteView, mMovableVideoView);
            }
        } else if (!isIncomingCall() && !Voip.getCallService().isCallAnswered()) {
            // 呼出等待界面 最大化显示本地图像
            mLocalView.setVisibility(View.VISIBLE);
            // While dialling out, the same local view is passed for both slots, giving a
            // full-screen self preview.
            setupManager.setGlDisplayWindow(mLocalView, mLocalView);
        }
    }

    /**
     * After the base has handled the new ratio, the full-screen remote view is set to FIT, but
     * only when the remote stream is maximized and isAspectModeFit is set.
     */
    @Override
    public void setVideoAspectMode(VideoRatio videoRatio) {
        super.setVideoAspectMode(videoRatio);
        if (mMaxSizeRemote) {
            // 如果不是固定分辨率 设置显示模式(在通话中动态调整模式)
            if (isAspectModeFit) {
                mRemoteView.setAspectMode(ECOpenGlView.AspectMode.FIT);
            }
        }
    }

    /**
     * Maps a status to the three button groups: CALLING shows in-call tools, INCOMING_CALL shows
     * accept/reject, any other status shows only cancel. The talker block is visible in every
     * state except CALLING.
     */
    private void initCallView(IVoipBaseFragment.CallStatus callStatus) {
        if (callStatus != IVoipBaseFragment.CallStatus.CALLING) {
            mRemoteTalkerContainer.setVisibility(View.VISIBLE);
        } else {
            mRemoteTalkerContainer.setVisibility(View.GONE);
        }
        if (callStatus == IVoipBaseFragment.CallStatus.CALLING) {
            // 通话中，需要隐藏一些呼叫信息
            setOutCallToolsVisibility(false);
            setCallingToolsVisibility(true);
            setInCallToolsVisibility(false);
        } else if (callStatus == IVoipBaseFragment.CallStatus.INCOMING_CALL) {
            // 来电提示，需要隐藏一些呼叫信息
            setOutCallToolsVisibility(false);
            setCallingToolsVisibility(false);
            setInCallToolsVisibility(true);
        } else {
            // 呼出等待界面
            isShowShareBtn = true;
            // Outgoing wait is the only place here that sets isShowShareBtn.
            setOutCallToolsVisibility(true);
            setCallingToolsVisibility(false);
            setInCallToolsVisibility(false);
        }

    }

    private void setOutCallToolsVisibility(boolean visibility) {
        mCallCancel.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides mute, hang-up and switch camera together; the voice switcher is hidden in
     * both cases.
     */
    private void setCallingToolsVisibility(boolean visibility) {
        int visible = visibility ? View.VISIBLE : View.GONE;
        mCallMuteView.setVisibility(visible);
        mHangupTalking.setVisibility(visible);
        mSwitchCamera.setVisibility(visible);
        // 视频邀请接通 二次呼叫切换到语音button 按钮影藏
        mVoiceSwitcher.setVisibility(View.GONE);
        // 初始化静音状态
        mCallMuteView.setEnabled(visibility);
        // On show, the mute check state is restored from mMicEnabled, which setVoipMicEnabled may
        // have updated before the views existed.
        if (visibility) {
            mCallMuteView.setChecked(mMicEnabled);
        } else {
            // On hide, mute is re-enabled but given the disabled background, and the share button
            // is enabled.
            mCallMuteView.setEnabled(true);
            mCallMuteView.setBackgroundResource(R.drawable.voip_voiceoff_disable);

            mCallShareView.setEnabled(true);

        }
    }

    /**
     * Accept and reject are always shown or hidden together.
     */
    private void setInCallToolsVisibility(boolean visibility) {
        int visible = visibility ? View.VISIBLE : View.GONE;
        mRejectVideo.setVisibility(visible);
        mAcceptVideo.setVisibility(visible);
    }

    /**
     * 通话状态下点击此布局切换工具栏
     *
     * @see #setCallStatus(IVoipBaseFragment.CallStatus)
     * @see #initCallView(IVoipBaseFragment.CallStatus)
     */
    private void switchToolsBar() {
        // Safe to call before initView; nothing happens until the toolbar exists.
        if (mToolController == null) {
            return;
        }
        if (mToolController.getVisibility() == View.VISIBLE) {

            mMiniSize.setVisibility(View.GONE);
            mToolController.setVisibility(View.GONE);
        } else {

            mToolController.setVisibility(View.VISIBLE);
        }
        // Every toggle, to shown or hidden, restarts the 10 s auto-hide cycle.
        triggerBar();
    }

    /**
     * Each call increments the counter and posts its own 10 s runnable, so the counter holds the
     * number of pending hide timers.
     */
    private void triggerBar() {
        LogUtil.i(TAG, "trigger dismiss bar");
        mBarTriggerCount++;
        // 10s后自动隐藏工具栏
        ECHandlerHelper.postDelayedRunnOnUI(mTriggerDismissBar, 10 * 1000);
    }

    /**
     * Each run decrements the counter and hides the bar only at zero, so only the last pending
     * timer hides it. Example: taps at 0 s and 6 s give count 2; at 10 s count becomes 1 and the
     * bar stays; at 16 s count becomes 0 and the bar hides.
     */
    private Runnable mTriggerDismissBar = new Runnable() {

        @Override
        public void run() {
            LogUtil.i(TAG, "dismiss bar");
            // 本次消失周期结束
            mBarTriggerCount--;
            // The decrement happens before this check, so the counter stays balanced even when the
            // activity is closing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // 周期内没有再次触发时隐藏工具栏
            if (mBarTriggerCount <= 0) {
                // A count of zero or below means no newer trigger is still pending.
                mToolController.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Replaces any earlier click listener on the root, so calling it both from setCallStatus and
     * onCallAnswered leaves one listener.
     */
    private void setCallToolsBarSwitcher() {
        if (mCallRoot != null) {
            mCallRoot.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are ignored outside an active call, for example after the call has been
                    // released.
                    if (!isCalling()) {
                        return;
                    }
                    switchToolsBar();
                }
            });
        }
    }

    /**
     * Shows the failure text for the reason code and stops the dots. For every reason except the
     * two codes listed, the call is also released and the screen finishes as if the remote side
     * ended it. Always returns false.
     */
    @Override
    boolean onError(int reason, String description) {
        LogUtil.d(TAG, "onUIMakeCallFailed:: call id " + Voip.getCallService().getCallId() + " ,reason " + reason);
        setCallHint(CallFailReason.getCallFailReason(reason));

        mDotUpdater.stopDot();

        // For these two reason codes the call is neither released nor finished; only the hint and
        // dot changes above apply.
        if (reason != 175486 && reason != 175603) {
            Voip.getCallService().releaseCall();
            onCallFinishByRemote();
        }
        return false;
    }

    /**
     * Called when the call ends from the other side: shows the shutdown hint, stops dots and timer
     * and hides the share button after starting the remote-finish path.
     */
    @Override
    public void onCallReleased() {
        setCallHint(R.string.voip_shutdown_tip);
        mDotUpdater.stopDot();
        stopCallTimer();
        onCallFinishByRemote();
        mCallShareView.setVisibility(View.GONE);
    }

    /**
     * Sets the talker name shown in the waiting layouts; only userName is displayed.
     */
    public void setCallParams(String userName, String note) {
        mRemoteTalkerNameView.setText(userName);
    }

    /**
     * Forwards resume to whichever capture views are attached, in texture-view then capture-view
     * order.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCaptureTextureView != null) {
            mCaptureTextureView.onResume();
        }

        if (mCaptureView != null) {
            mCaptureView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops the timer before detaching so it does not keep updating a detached view.
     */
    @Override
    public void onDetach() {
        LogUtil.d(TAG, "onDetach");
        stopCallTimer();
        super.onDetach();
    }

    /**
     * Runs before the base cleanup so the capture view is taken out of the root while mCallRoot is
     * still set. The movable window is set INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    @Override
    public void unInit() {

        // 移除占位
        mMovableVideoView.setVisibility(View.INVISIBLE);
        // The field is cleared so later attach calls start from a fresh view.
        if (mCaptureView != null) {
            mCallRoot.removeView(mCaptureView);
            mCaptureView = null;
            LogUtil.d(TAG, "CaptureView removed");
        }
        super.unInit();
    }

    /**
     * Hosts a texture capture view in the mask container and registers it with the setup manager.
     * Returns early if the view is null or initView has not yet created the container.
     */
    @Override
    public void setCaptureView(ECCaptureTextureView ecCaptureTextureView) {
        super.setCaptureView(ecCaptureTextureView);

        if (mVoipMaskContainer == null || ecCaptureTextureView == null) {
            return;
        }

        // Removing first keeps addView from throwing when the same view is set twice.
        mVoipMaskContainer.removeView(ecCaptureTextureView);
        mCaptureTextureView = null;

        mCaptureTextureView = ecCaptureTextureView;
        mVoipMaskContainer.addView(mCaptureTextureView);
        mCaptureTextureView.setVisibility(View.VISIBLE);
        // getCallSetupManager is dereferenced directly here, unlike attachGlView, which checks it
        // for null.
        getCallSetupManager().setCaptureView(mCaptureTextureView);
        LogUtil.d(TAG, "CaptureView added");
    }

    /**
     * The base stores the view, then it is attached to the call root through the same path
     * initView uses.
     */
    @Override
    public void setCaptureView(ECCaptureView captureView) {
        super.setCaptureView(captureView);
        addCaptureView(mCaptureView);
    }

    /**
     * Attaches the given capture view to the call root at 1x1 pixels, replacing whatever view the
     * field held. Null root or view means no change.
     */
    private void addCaptureView(ECCaptureView captureView) {
        if (mCallRoot == null || captureView == null) {
            return;
        }

        // The previous view is removed before the field is replaced; if it is the same object it
        // is re-added below.
        mCallRoot.removeView(mCaptureView);
        mCaptureView = null;
        mCaptureView = captureView;

        // addView throws when the child already has a parent, so the view is first detached from
        // any other container.
        if (captureView.getParent() != null && captureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) captureView.getParent()).removeView(captureView);
        }

        mCallRoot.addView(captureView, new RelativeLayout.LayoutParams(1, 1));
        mCaptureView.setVisibility(View.VISIBLE);
        LogUtil.d(TAG, "CaptureView added");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voip_video_fragment;
    }

    /**
     * Outgoing call progress from the service only updates the status message.
     */
    @Override
    public void onCallProceeding() {
        setCallMsg(R.string.voip_outcalling);
    }

    @Override
    public void onCallAlerting() {
        setCallMsg(R.string.voip_invite_waiting_tip);
    }


    /**
     * @param videoSpeakerMode 0 为扬声器模式
     */
    @Override
    public void setVoipSpeakerMode(int videoSpeakerMode) {
        // Mode 0 means speaker and any other value means earpiece; the choice is applied to the
        // call service at once and kept for onCallAnswered.
        this.mSpeaker = videoSpeakerMode == 0 ? true : false;
        LogUtil.e(TAG, "视频模式=" + videoSpeakerMode + "===" + mSpeaker);

        Voip.getCallService().switchSpeaker(mSpeaker);
    }

    /**
     * Stores the flag so setCallingToolsVisibility can restore it later, and updates the button
     * now only if initView has already run.
     */
    @Override
    public void setVoipMicEnabled(boolean isEnabled) {
        this.mMicEnabled = isEnabled;
        if (mCallMuteView != null) {
            mCallMuteView.setChecked(isEnabled);
        }
    }

    /**
     * Moves the screen to the in-call layout once the remote side answers.
     */
    @Override
    public void onCallAnswered() {
        super.onCallAnswered();

        setCallStatus(IVoipBaseFragment.CallStatus.CALLING);
        // Clears the status hint once the call is live.
        setCallHint(null, 0);

        setCallToolsBarSwitcher();

        // Speaker routing is requested only when mSpeaker is true; mode values other than 0 leave
        // audio routing as it was.
        if (this.mSpeaker) {
            Voip.getCallService().trySwitchToSpeaker();
        }
    }

}
