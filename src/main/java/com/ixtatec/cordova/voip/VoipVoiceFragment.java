/*
 * Runs the audio-call screen. initView binds the layout's controls and attaches the click
 * listeners. onActivityCreated asks Voip.getCallService() whether the call is outgoing, incoming
 * or already answered, and setCallStatus shows the matching set of buttons. Call-service callbacks
 * then update the message, the hint, the timer and the dot animation: proceeding, alerting,
 * answered, error, released and callback. Button clicks go back to the call service, and the mute
 * and speaker switches are redrawn from the state the service reports. The views bound in initView
 * are used without null checks by onActivityCreated, the listeners and the visibility helpers, so
 * initView must run before any of them.
 */
package com.ixtatec.cordova.voip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gk.health.app.R;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

public class VoipVoiceFragment extends IVoipBaseFragment {
    public static final String TAG = "RongXin.VoipVoiceFragment";
    /**
     * Set to true by onError when the error is taken as a direct-call transfer; otherwise it stays
     * false.
     */
    private boolean mDirectCall = false;
    private ImageView mRemoteAvatarView;
    private TextView mRemoteNameView;
    private VoipBigIconButton mCallCancelView;
    private RelativeLayout mVoiceController;
    private VoipBigIconButton mCallRejectView;
    private VoipBigIconButton mCallAcceptView;
    private VoipBigIconButton mCallHangupView;
    private VoipBigIconCheckButton mMicSwitcher;
    private VoipBigIconCheckButton mSpeakerSwitcher;
    private LinearLayout mCallTipsContainer;
    /**
     * Cached mic and speaker states. setVoipMicEnabled and setVoipSpeakerMode write them, and
     * setCallingToolsVisibility applies them to the switches when a call becomes active.
     */
    private boolean mMicEnabled = false;
    private boolean mSpeakerEnabled = false;
    private RelativeLayout wbssShareLayout;
    private ImageView voipVoiceWbss;
    private TextView voipVoiceWbssText;
    private VoipBigIconCheckButton mShareHideBackView;
    private Button mMiniSize;
    /**
     * Set to true when setCallStatus gets any status other than INCOMING_CALL or CALLING.
     */
    boolean isShowShareBtn = false;
    @Override
    protected int getLayoutId() {
        return R.layout.voip_voice_fragment;
    }

    /**
     * Finds each control in the layout and attaches the click listeners. It also sets the starting
     * look: the mic switch is disabled and uses the disabled drawable until a call is in progress,
     * the speaker switch is unchecked, and the share layout and minimize button are hidden.
     */
    @Override
    protected void initView(View rootView) {
        mRemoteAvatarView = (ImageView) rootView.findViewById(R.id.voip_voice_remote_talker_avatar);
        mRemoteNameView = (TextView) rootView.findViewById(R.id.voip_voice_remote_talker_name);
        mCallTipsContainer = (LinearLayout)rootView.findViewById(R.id.voip_voice_invite_tips_ctn);
        mCallingStatusView = (TextView) rootView.findViewById(R.id.voip_voice_invite_tips);
        mCallingDotView = (TextView) rootView.findViewById(R.id.voip_voice_invite_tips_dot);
        mVoiceController = (RelativeLayout) rootView.findViewById(R.id.rl_voice_controllers);
        mCallRejectView = (VoipBigIconButton) rootView.findViewById(R.id.voip_voice_reject_invite);
        mCallAcceptView = (VoipBigIconButton) rootView.findViewById(R.id.voip_voice_accept_invite);
        mCallRejectView.setOnClickListener(mCallReleaseClickListener);
        mCallAcceptView.setOnClickListener(mAcceptClickListener);
        mMicSwitcher = (VoipBigIconCheckButton) rootView.findViewById(R.id.voip_voice_mic_switcher);
        mMicSwitcher.setChecked(mMicEnabled);
        // The mic switch stays disabled until setCallingToolsVisibility enables it for an active
        // call.
        mMicSwitcher.setEnabled(false);
        mMicSwitcher.setOnClickListener(mMuteClickListener);
        mMicSwitcher.setBackgroundResource(R.drawable.voip_voiceoff_disable);
        mSpeakerSwitcher = (VoipBigIconCheckButton) rootView.findViewById(R.id.voip_voice_speaker_switcher);
        mSpeakerSwitcher.setOnClickListener(mSpeakerClickListener);
        mSpeakerSwitcher.setChecked(false);
        wbssShareLayout = (RelativeLayout) rootView.findViewById(R.id.wbss_share_layout);
        wbssShareLayout.setOnClickListener(mWbssClickListener);
        wbssShareLayout.setVisibility(View.GONE);
        voipVoiceWbss = (ImageView) rootView.findViewById(R.id.voip_voice_wbss);
        voipVoiceWbssText = (TextView) rootView.findViewById(R.id.voip_voice_wbss_text);
        mShareHideBackView = (VoipBigIconCheckButton)rootView.findViewById(R.id.voip_wbss_hide);
        mCallCancelView = (VoipBigIconButton) rootView.findViewById(R.id.voip_voice_cancel_inviting);
        mCallCancelView.setOnClickListener(mCallReleaseClickListener);
        mCallHangupView = (VoipBigIconButton) rootView.findViewById(R.id.voip_voice_hangup_talking);
        mCallHangupView.setOnClickListener(mCallReleaseClickListener);
        mCallHint = (TextView) rootView.findViewById(R.id.voip_voice_call_hint);

        mTimeView = (TextView) rootView.findViewById(R.id.voip_voice_time);
        mMiniSize = (Button) rootView.findViewById(R.id.btn_minimize_voip);
        mMiniSize.setOnClickListener(onMiniSizeClickListener);
        mMiniSize.setVisibility(View.GONE);
    }


    /**
     * The base class records the status first, and then the matching tool layout is chosen. Any
     * status other than INCOMING_CALL or CALLING, for example OUT_CALL, takes the last branch and
     * shows the outgoing-call tools.
     */
    @Override
    public void setCallStatus(CallStatus status) {
        super.setCallStatus(status);
        if(status == IVoipBaseFragment.CallStatus.INCOMING_CALL) {
            setInCallToolsVisibility();
        }else if(status == IVoipBaseFragment.CallStatus.CALLING) {
            setCallingToolsVisibility();
            if (mTimeView != null) {
                mTimeView.setVisibility(View.VISIBLE);

                // Shows the current mAnswerTime right away, so the time view is not blank before the
                // first timer tick.
                mTimeView.setText(formatTime(mAnswerTime));
            }
            // Once the call is answered, the timer replaces the waiting animation, so the dots are
            // stopped and hidden.
            startCallTimer();
            mDotUpdater.stopDot();
            mCallingDotView.setVisibility(View.GONE);
        }else {
                isShowShareBtn = true;
                setOutCallToolsVisibility();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    /**
     * The order matters here. The incoming or outgoing status is set first, along with its
     * message. If the service reports the call as already answered, that status is then overridden
     * with CALLING and the message is cleared. For example, an incoming call that is already
     * answered shows the accept and reject buttons first, and the hang-up tools then replace them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRemoteNameView.setText(mSimpleName);
        mRemoteAvatarView.setImageResource(CommonUtils.getLauncherIcon(getActivity()));
        // If a call-back is registered, it can fill in the remote name and avatar over the
        // defaults set just above.
        if(Voip.getCallService().getVoIPCallBack() != null) {
            Voip.getCallService().getVoIPCallBack().onVoipBindView(getActivity(), Voip.getCallService().getCallNumber(),
                    mRemoteNameView, mRemoteAvatarView);
        }
        if(!isIncomingCall()) {
            setCallStatus(CallStatus.OUT_CALL);
            setCallMsg(R.string.voip_waitting);
        }else {
            setCallStatus(CallStatus.INCOMING_CALL);
            if(Voip.getCallService().isMeetingInvite()) {
                setCallMsg(R.string.voip_invited_audio_meeting_tip);
            } else {
                setCallMsg(R.string.voip_invited_audio_tip);
            }
        }

        if(Voip.getCallService().isCallAnswered()) {
            setCallStatus(CallStatus.CALLING);
            setCallMsg(null);
            // A call source equal to the switch action selects the hint saying the remote side
            // switched to voice; any other source gets the normal talking hint.
            if(this.mCallSource != null && "com.yuntongxun.rongxin.SWITCH_REMOTE".equals(mCallSource)){
                setCallHint(R.string.voip_remote_switch_to_voice_tips);
            }else{
                setCallHint(R.string.voip_audio_talking_hint);
            }
        } else {
            setCallHint(R.string.voip_audio_talking_hint);
        }
        // An answered call has stopped and hidden the dots in setCallStatus.
        if(!isCalling()) {
            mDotUpdater.startDot(mCallingDotView, mCallDot);
        }
    }

    @Override
    public void onCallProceeding() {
        setCallMsg(R.string.voip_outcalling);
    }

    @Override
    public void onCallAlerting() {
        setCallMsg(R.string.voip_invite_waiting_tip);
    }

    /**
     * One listener serves the reject, cancel and hang-up buttons. An incoming call that is not yet
     * answered is rejected. Any other call is released, with the finish hint if it was talking and
     * the cancel hint if not. In both cases it marks the state released, stops the timer and dots,
     * and writes the call record.
     */
    private View.OnClickListener mCallReleaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMiniSize.setVisibility(View.GONE);
            wbssShareLayout.setVisibility(View.GONE);
            if(isIncomingCall() && !isCalling()) {
                Voip.getCallService().rejectCall();
                setCallHint(R.string.voip_reject_call);
            }else {
                Voip.getCallService().releaseCall();
                setCallHint(isCalling() ? R.string.voip_finish_call : R.string.voip_cancel_call);
            }
            newState = CallService.CallEntry.STATE_RELEASED;
            stopCallTimer();
            mDotUpdater.stopDot();
            Voip.getCallService().insertCallRecord();
            // OnCallFinish runs 1500 ms later, so the hint stays on screen for that long before
            // the screen finishes.
            ECHandlerHelper.postDelayedRunnOnUI(OnCallFinish, 1500);
        }
    };

    private View.OnClickListener mAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 接受Voip呼叫/邀请会议
            Voip.getCallService().acceptCall();
            // The waiting message stays until onCallAnswered switches the screen to CALLING.
            setCallMsg(R.string.voip_waitting);
        }
    };

    private View.OnClickListener mMuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Voip.getCallService().switchMute();
            // The switch reads the mute state back from the service instead of flipping itself, so
            // it always shows what the service reports.
            mMicSwitcher.setChecked(Voip.getCallService().getMuteStatus());
        }
    };

    private View.OnClickListener mSpeakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 切换免提模式
            Voip.getCallService().switchSpeaker();
            // The switch shows the speaker state the service reports after the toggle.
            mSpeakerSwitcher.setChecked(Voip.getCallService().getSpeakerStatus());
        }
    };




    /**
     * 切换到免提模式
     *
     * @param speakerMode    免提模式
     */
    @Override
    public void setVoipSpeakerMode(int speakerMode) {
        // A speakerMode of 0 maps to enabled and any other value to disabled. For example, 0 gives
        // true and 1 gives false.
        mSpeakerEnabled = speakerMode == 0;
        LogUtil.e(TAG, "语音模式=" + speakerMode + "===" + mSpeakerEnabled);
        if(mSpeakerSwitcher != null) {
            mSpeakerSwitcher.setChecked(mSpeakerEnabled);
        }
        // Passes an explicit value to the service, unlike the click listener, which toggles.
        Voip.getCallService().switchSpeaker(mSpeakerEnabled);
    }

    /**
     * 切换到静音模式
     *
     * @param micEnabled 静音模式
     */
    @Override
    public void setVoipMicEnabled(boolean micEnabled) {
        // Only the cached value and the switch change here; the service is not told.
        mMicEnabled = micEnabled;
        if(mMicSwitcher != null) {
            mMicSwitcher.setChecked(mMicEnabled);
        }
    }


    /**
     * Lets the base class react to the answer first, then switches to the talking tools and clears
     * the message.
     */
    @Override
    public void onCallAnswered() {
        super.onCallAnswered();
        setCallStatus(CallStatus.CALLING);
        setCallMsg(null);
    }

    /**
     * The error is first offered to doDirectCallTransfer; if that takes it, the method returns
     * true and does nothing else. Otherwise it stops the dots and shows the mapped failure reason.
     * For codes other than 175486 and 175603 it also releases the call and finishes the screen.
     * For example, 175603 shows the hint but leaves the call unreleased, and the method returns
     * false.
     */
    @Override
    public boolean onError(int error, String msg) {

        LogUtil.d(TAG, "onUIMakeCallFailed:: call id " + Voip.getCallService().getCallId() + " ,errCode " + error);
        if(doDirectCallTransfer(error)) {
            this.mDirectCall = true;
            return true;
        }
        mDotUpdater.stopDot();
        setCallHint(CallFailReason.getCallFailReason(error));
        if(error != 175486 && error != 175603){
            Voip.getCallService().releaseCall();
            onCallFinishByRemote();
        }
        return false;
    }

    /**
     * Returns true only when the call type is not DIRECT and the error is 175404. For example,
     * 175404 on a DIRECT call returns false, so onError goes on to its failure handling.
     */
    private boolean doDirectCallTransfer(int error) {
        if (mCallType == ECVoIPCallManager.CallType.DIRECT) {
            return false;
        }

        boolean isNotForward = error == 175404;
        if(isNotForward) {
            return true;
        }
        return false;
    }

    /**
     * Called when the remote side ends the call. It shows the shutdown hint, stops the dots and
     * timer, finishes the screen and hides the share layout.
     */
    @Override
    public void onCallReleased() {
        setCallHint(R.string.voip_shutdown_tip);
        mDotUpdater.stopDot();
        stopCallTimer();
        onCallFinishByRemote();
        wbssShareLayout.setVisibility(View.GONE);
    }

    /**
     * Outgoing state: shows cancel, speaker and a disabled mic, and hides every other action
     * button, the minimize button and the share layout.
     */
    private void setOutCallToolsVisibility() {
        mCallCancelView.setVisibility(View.VISIBLE);
        mSpeakerSwitcher.setVisibility(View.VISIBLE);
        mMicSwitcher.setVisibility(View.VISIBLE);
        mMicSwitcher.setEnabled(false);
        mMicSwitcher.setBackgroundResource(R.drawable.voip_voiceoff_disable);
        mCallHangupView.setVisibility(View.GONE);
        mCallAcceptView.setVisibility(View.GONE);
        mCallRejectView.setVisibility(View.GONE);
        mMiniSize.setVisibility(View.GONE);
        wbssShareLayout.setVisibility(View.GONE);
    }

    /**
     * Talking state: shows hang-up, speaker and an enabled mic, each checked from the cached
     * states. It does not change the minimize button or the share layout.
     */
    private void setCallingToolsVisibility() {
        mCallHangupView.setVisibility(View.VISIBLE);
        mSpeakerSwitcher.setVisibility(View.VISIBLE);
        mSpeakerSwitcher.setChecked(mSpeakerEnabled);
        mMicSwitcher.setVisibility(View.VISIBLE);
        mMicSwitcher.setEnabled(true);
        mMicSwitcher.setChecked(mMicEnabled);
        mCallCancelView.setVisibility(View.GONE);
        mCallAcceptView.setVisibility(View.GONE);
        mCallRejectView.setVisibility(View.GONE);
    }

    /**
     * Incoming state: only the accept and reject buttons are shown.
     */
    private void setInCallToolsVisibility() {
        mCallAcceptView.setVisibility(View.VISIBLE);
        mCallRejectView.setVisibility(View.VISIBLE);
        mCallCancelView.setVisibility(View.GONE);
        mSpeakerSwitcher.setVisibility(View.GONE);
        mMicSwitcher.setVisibility(View.GONE);
        mCallHangupView.setVisibility(View.GONE);
        mMiniSize.setVisibility(View.GONE);
        wbssShareLayout.setVisibility(View.GONE);
    }



    /**
     * A reason of 200 shows the callback-success hint, and any other value shows the mapped
     * failure reason. Either way the screen finishes and the cancel button is disabled.
     */
    @Override
    public void onMakeCallback(int reason) {
        super.onMakeCallback(reason);

        if(reason == 200) {
            setCallHint(R.string.voip_call_back_success);
        } else {
            setCallHint(CallFailReason.getCallFailReason(reason));
        }

        onCallFinishByRemote();
        mCallCancelView.setEnabled(false);
    }

    /**
     * Hides the minimize button and the share layout after the base class tears down.
     */
    @Override
    public void unInit() {
        super.unInit();
        mMiniSize.setVisibility(View.GONE);
        wbssShareLayout.setVisibility(View.GONE);
    }

    private View.OnClickListener mWbssClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)  {
        }
    };
    private View.OnClickListener mWbssHideBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Tells the service the call is minimized, stops the timer on this screen, and asks the event
     * call-back, if one is set, to finish with the flags false and true.
     */
    private View.OnClickListener onMiniSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Voip.getCallService().onMinimizeVoip(true);
            // 音视频对讲悬浮窗
            stopCallTimer();
            if(mOnCallEventCallback != null) {
                mOnCallEventCallback.startFinish(false, true);
            }
        }
    };

        /**
         * With false, the hide-back view becomes unclickable; with true, nothing changes.
         */
        public void setShareBtnState(boolean state){
            if(!state){
            if(mShareHideBackView!=null)
                mShareHideBackView.setClickable(false);
            }
        }

    /**
     * INVISIBLE hides the view but keeps its space in the layout; a null view is skipped.
     */
    public void setHideBtnState(boolean hide){

        if (null == mShareHideBackView){
            return;
        }

        if(hide){
            mShareHideBackView.setVisibility(View.INVISIBLE);
        }else{
            mShareHideBackView.setVisibility(View.VISIBLE);
        }
    }
}
