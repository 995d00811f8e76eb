/*
 * Runs calls through IxtatecPlugin end to end. setUp resets RemoteParty and the two process-wide
 * singletons, grants permissions, sets Wi-Fi and signs in as alice with loginIM. Outgoing calls go
 * through call() and incoming ones through ring(). openScreen() then builds VoipVideoActivity from
 * the intent the app started and stores it in screen. The helpers view, shown, fragment, click and
 * look all read screen, so they only work after openScreen. idle(ms) advances the main looper
 * clock so that delayed steps (tips, closing the screen) run without real waiting. Call records
 * are checked as the last message in bob's inbox.
 */
package com.ixtatec.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gk.health.app.PageBridge;
import com.gk.health.app.R;
import com.ixtatec.cordova.voip.RXAlertDialog;
import com.ixtatec.cordova.voip.RongXinSmallView;
import com.ixtatec.cordova.voip.UserData;
import com.ixtatec.cordova.voip.Voip;
import com.ixtatec.cordova.voip.VoipVideoActivity;
import com.ixtatec.cordova.voip.VoipVideoFragment;
import com.ixtatec.cordova.voip.VoipVoiceFragment;
import com.ixtatec.cordova.voip.VoipWarningDialog;
import com.ixtatec.cordova.voip.model.CallRecordFactory;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.RemoteParty;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;
import com.yuntongxun.rongxin.ui.meeting.VoiceMeetingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Calls through IxtatecPlugin as the page sends them, with the call screen started as CallService
 * starts it and the other party played by the SDK replacement's RemoteParty.
 */
@RunWith(RobolectricTestRunner.class)
public class IxtatecPluginCallsTest {
  /**
   * The Cordova service name that every exec in this class goes to.
   */
  private static final String S = "IxtatecPlugin";
  /**
   * ARGB colours that look() expects on a check button's drawable: OFF when the button is off, ON
   * when it is on.
   */
  private static final int OFF = 0xFF607D8B;
  private static final int ON = 0xFF1E88E5;
  private Application app;
  private PageBridge page;
  /**
   * Replaced by every openScreen(), so the helpers always act on the newest screen.
   */
  private ActivityController<VoipVideoActivity> screen;
  private RemoteParty bob;

  @Before
  public void setUp() throws Exception {
    // Clears RemoteParty's shared state so that calls and inboxes from an earlier test are not
    // seen.
    RemoteParty.reset();
    bob = new RemoteParty("bob");
    // The call service and the record factory are process-wide; each test starts with new ones.
    setStatic(Voip.class, "ourInstance", null);
    setStatic(CallRecordFactory.class, "instance", null);
    app = RuntimeEnvironment.getApplication();
    // Granted up front so that no test runs into a permission request.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Wi-Fi is the default, so the data-use warning seen in offWifiTheWarningComesFirst does not
    // appear.
    network(ConnectivityManager.TYPE_WIFI);
    page = PageBridge.start();
    // Account, app id and token as the page sends them; the idle lets the sign-in finish its
    // queued steps.
    page.exec(S, "loginIM", "alice", "app1", "token1");
    page.idle();
  }

  // ---- outgoing calls

  @Test
  public void voiceCallOnWifiShowsTheCallUntilTheOtherPartyHangsUp() throws Exception {
    String id = call("VoiceCall");
    assertTrue(fragment() instanceof VoipVoiceFragment);
    assertEquals("Bob", shown(R.id.voip_voice_remote_talker_name));
    assertEquals("正在呼叫", shown(R.id.voip_voice_invite_tips));
    // One second later the tip changes from the calling text to the waiting text.
    idle(1000);
    assertEquals("等待对方接听", shown(R.id.voip_voice_invite_tips));

    bob.answer(id);
    idle(0);
    assertEquals("0:00", shown(R.id.voip_voice_time));
    // The timer shows 0:00 at once and reaches 0:01 in real time (see waitFor).
    waitFor(R.id.voip_voice_time, "0:01");

    bob.hangUp(id);
    idle(0);
    assertEquals("对方已挂断", shown(R.id.voip_voice_call_hint));
    // The screen stays open with its hint until 2000 ms have passed, then finishes.
    idle(2000);
    assertTrue(screen.get().isFinishing());
    // A call that was answered and then ended leaves a record with status 200.
    assertRecord("[语音通话]", "200");
  }

  @Test
  public void videoCallOnWifiShowsTheCallUntilHangUp() throws Exception {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    // The proximity sensor is added so that the video screen has a sensor to register a listener
    // on.
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    String id = call("VideoCall");
    assertTrue(fragment() instanceof VoipVideoFragment);
    assertEquals("Bob", shown(R.id.voip_video_remote_talker_name));
    assertEquals("正在呼叫", shown(R.id.voip_video_calling_status));
    idle(1000);
    assertEquals("等待对方接听", shown(R.id.voip_video_calling_status));
    // Before the answer, only the local preview view is set.
    assertEquals(ECOpenGlView.RenderType.RENDER_PREVIEW, ECDevice.getECVoIPSetupManager().getLocalView().getGlType());

    bob.answer(id);
    idle(0);
    // The loudspeaker is switched on once the video call is answered.
    assertTrue(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
    assertEquals(View.VISIBLE, view(R.id.voip_time_tv_container).getVisibility());
    waitFor(R.id.voip_video_time, "0:01");
    screen.pause().resume();
    // After a pause and resume there is still exactly one listener, so resuming does not register
    // a second.
    assertEquals(1, shadowOf(sensors).getListeners().size());

    click(R.id.voip_hangup_video_talking);
    idle(0);
    assertEquals(ECCallState.ECCALL_RELEASED, bob.callState(id));
    assertEquals("通话已结束", shown(R.id.voip_video_call_hint));
    idle(1500);
    assertTrue(screen.get().isFinishing());
    assertRecord("[视频通话]", "200");
    // After destroy, the screen must have stopped listening to phone state.
    screen.pause().stop().destroy();
    TelephonyManager phone = (TelephonyManager) screen.get().getSystemService(Context.TELEPHONY_SERVICE);
    assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
  }

  @Test
  public void offWifiTheWarningComesFirst() throws Exception {
    // On mobile data, each call first asks for confirmation. Declining starts no screen and places
    // no call.
    network(ConnectivityManager.TYPE_MOBILE);
    page.exec(S, "VoiceCall", "bob", "Bob", "Alice");
    assertEquals("当前非WiFi网络，语音通话会消耗流量，是否继续？", dialogText(R.id.ytx_alert_msg_title));
    ShadowDialog.getLatestDialog().findViewById(R.id.ytx_negative_btn).performClick();
    idle(0);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(bob.lastCall());

    page.exec(S, "VideoCall", "bob", "Bob", "Alice");
    assertEquals("当前非WiFi网络，视频通话会消耗较多流量，是否继续？", dialogText(R.id.ytx_alert_msg_title));
    // Accepting the warning opens the screen and places the call as a video call.
    ShadowDialog.getLatestDialog().findViewById(R.id.ytx_positive_btn).performClick();
    openScreen();
    assertTrue(fragment() instanceof VoipVideoFragment);
    assertEquals(CallType.VIDEO, bob.callType(bob.lastCall()));

    // A dialog from the builder binds its texts, shows its drawable and tells Cancel from OK.
    int[] which = {0};
    RXAlertDialog.Builder builder = new RXAlertDialog.Builder(page.activity).setTitle("t").setMessage("m")
        .setMessageDrawable(new ColorDrawable(ON)).setNegativeButton("n", (d, w) -> which[0] = w);
    // The bind listener sees each text before it is shown; appending "!" shows that both the title
    // and the message pass through it.
    builder.mAlertParams.onBindTextListener = (text, size) -> text + "!";
    RXAlertDialog dialog = builder.create();
    dialog.show();
    assertEquals("t!", dialogText(R.id.ytx_alert_title));
    assertEquals("m!", dialogText(R.id.ytx_alert_msg_title));
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.ytx_dialog_cdn_img).getVisibility());
    // The listener gets the button's DialogInterface constant, so Cancel and OK can be told apart.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);
  }

  @Test
  public void withoutNetworkNoCallStarts() throws Exception {
    // A negative type sets no active network at all (see network).
    network(-1);
    page.exec(S, "VoiceCall", "bob", "Bob", "Alice");
    assertEquals("网络不可用，请检查网络设置", dialogText(R.id.ytx_alert_msg_title));
    // The no-network dialog is an ordinary application window, not an overlay.
    assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION,
        ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(bob.lastCall());
  }

  @Test
  public void aSecondCallToAnotherNumberIsRefusedWithAToast() throws Exception {
    call("VoiceCall");
    RemoteParty carol = new RemoteParty("carol");
    // While bob's call is active, calling another number only shows a toast: no screen opens and
    // carol is never called.
    page.exec(S, "VoiceCall", "carol", "Carol", "Alice");
    idle(0);
    assertEquals("正在语音通话中，无法发起新的通话", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(carol.lastCall());

    // The same number only brings the screen back.
    String id = bob.lastCall();
    // Calling the same number again restarts the screen with bob's name but places no new call;
    // lastCall is unchanged.
    page.exec(S, "VoiceCall", "bob", "Bob", "Alice");
    assertEquals("Bob", openScreen().getIntent().getStringExtra("Voip_User"));
    assertEquals(id, bob.lastCall());
  }

  // ---- incoming calls

  @Test
  public void incomingVoiceCallIsAcceptedAndReleasedByThePage() throws Exception {
    // The receiver callback is kept open on the page, so each call event arrives on it as a
    // further result.
    String receiver = page.exec(S, "setReceiverCallback");
    String id = ring(CallType.VOICE);
    JSONObject data = new JSONObject(page.last(receiver).text()).getJSONObject("data");
    assertEquals("incoming", data.getString("event"));
    assertEquals(id, data.getString("callId"));
    assertEquals("bob", data.getString("caller"));
    // callType 0 is what this page receives for a voice call.
    assertEquals(0, data.getInt("callType"));
    openScreen();
    assertTrue(fragment() instanceof VoipVoiceFragment);
    assertEquals("Bob", shown(R.id.voip_voice_remote_talker_name));
    assertEquals("邀请你语音通话", shown(R.id.voip_voice_invite_tips));

    page.exec(S, "AcceptCall", id);
    idle(0);
    assertEquals(ECCallState.ECCALL_ANSWERED, bob.callState(id));
    assertEquals(View.VISIBLE, view(R.id.voip_voice_hangup_talking).getVisibility());

    page.exec(S, "ReleaseCall", id);
    page.idle();
    assertEquals(ECCallState.ECCALL_RELEASED, bob.callState(id));
    // The stored call id is cleared to an empty string once the call is released.
    assertEquals("", storedCallId());
    assertEquals("released", new JSONObject(page.last(receiver).text()).getJSONObject("data").getString("event"));
    idle(2000);
    assertTrue(screen.get().isFinishing());
  }

  @Test
  public void incomingVideoCallIsAcceptedWithItsViewsAndRejectedByThePage() throws Exception {
    String id = ring(CallType.VIDEO);
    openScreen();
    assertTrue(fragment() instanceof VoipVideoFragment);
    assertEquals("Bob", shown(R.id.voip_video_remote_talker_name));
    assertEquals("邀请你视频通话", shown(R.id.voip_video_calling_status));

    page.exec(S, "AcceptCall", id);
    ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
    // Accepting a video call installs the capture view, then a local preview view and a remote
    // view.
    assertTrue(setup.getCaptureView() instanceof ECCaptureView);
    assertEquals(ECOpenGlView.RenderType.RENDER_PREVIEW, setup.getLocalView().getGlType());
    assertEquals(ECOpenGlView.RenderType.RENDER_REMOTE, setup.getRemoteView().getGlType());
    idle(0);
    assertEquals(ECCallState.ECCALL_ANSWERED, bob.callState(id));
    assertEquals(View.VISIBLE, view(R.id.voip_hangup_video_talking).getVisibility());
    page.exec(S, "ReleaseCall", id);
    // The wait lets the first screen finish before the second call rings.
    idle(2000);

    String second = ring(CallType.VIDEO);
    openScreen();
    // While a call rings, its id is stored under the ECDevice_CALLID setting.
    assertEquals(second, storedCallId());
    page.exec(S, "RejectCall", second);
    idle(0);
    assertEquals(ECCallState.ECCALL_RELEASED, bob.callState(second));
    assertEquals("", storedCallId());

    // Bob rings again before this screen has closed: the new call's fragment takes the old one's place.
    Fragment old = fragment();
    ring(CallType.VOICE);
    // The new call's intent reaches the open screen through newIntent instead of opening a second
    // screen.
    screen.newIntent(shadowOf(app).getNextStartedActivity());
    idle(0);
    assertFalse(old.isAdded());
    assertTrue(fragment() instanceof VoipVoiceFragment);
  }

  @Test
  public void theScreensOwnButtonsAcceptRejectAndHangUp() throws Exception {
    String id = ring(CallType.VOICE);
    openScreen();
    // These are the screen's own buttons, not page actions; click() presses their inner image.
    click(R.id.voip_voice_accept_invite);
    idle(0);
    assertEquals(ECCallState.ECCALL_ANSWERED, bob.callState(id));
    click(R.id.voip_voice_hangup_talking);
    idle(0);
    assertEquals(ECCallState.ECCALL_RELEASED, bob.callState(id));
    assertEquals("", storedCallId());
    idle(1500);

    String second = ring(CallType.VIDEO);
    openScreen();
    click(R.id.voip_reject_video_invite);
    idle(0);
    assertEquals(ECCallState.ECCALL_RELEASED, bob.callState(second));
    // Rejecting from the screen shows the rejected hint and clears the stored call id.
    assertEquals("已拒绝", shown(R.id.voip_video_call_hint));
    assertEquals("", storedCallId());
    idle(1500);
    assertTrue(screen.get().isFinishing());
  }

  // ---- on the call screen

  @Test
  public void muteAndSpeakerButtonsChangeTheSdkStateAndTheirLook() throws Exception {
    bob.answer(call("VoiceCall"));
    idle(0);
    ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
    assertEquals(OFF, look(R.id.voip_voice_mic_switcher));
    click(R.id.voip_voice_mic_switcher);
    assertTrue(setup.getMuteStatus());
    assertEquals(ON, look(R.id.voip_voice_mic_switcher));
    click(R.id.voip_voice_mic_switcher);
    assertFalse(setup.getMuteStatus());
    assertEquals(OFF, look(R.id.voip_voice_mic_switcher));

    // The starting speaker state is not fixed here, so the check only requires that it flips and
    // that the look follows the new state.
    boolean speaker = setup.getLoudSpeakerStatus();
    click(R.id.voip_voice_speaker_switcher);
    assertEquals(!speaker, setup.getLoudSpeakerStatus());
    assertEquals(speaker ? OFF : ON, look(R.id.voip_voice_speaker_switcher));
  }

  @Test
  public void switchCameraTurnsTheCaptureCamera() throws Exception {
    bob.answer(call("VideoCall"));
    idle(0);
    ECCaptureView capture = (ECCaptureView) ECDevice.getECVoIPSetupManager().getCaptureView();
    boolean front = capture.isFrontCamera();
    click(R.id.voip_switch_camera);
    // Switching the camera flips the capture view between front and back.
    assertEquals(!front, capture.isFrontCamera());
  }

  @Test
  public void videoSwitchesToVoiceLocallyAndOnThePeersMessage() throws Exception {
    String id = call("VideoCall");
    bob.answer(id);
    idle(0);
    // Switching locally swaps in the voice fragment, turns bob's call into voice and sends bob the
    // VIDEOTOVOICE text.
    click(R.id.voip_switch_video_voice);
    idle(0);
    assertTrue(fragment() instanceof VoipVoiceFragment);
    assertEquals(CallType.VOICE, bob.callType(id));
    ECMessage switched = bob.inbox().get(bob.inbox().size() - 1);
    assertEquals("VIDEOTOVOICE", text(switched));
    // The switch message's user data carries the call id under the meeting_id key.
    assertEquals(id, UserData.build(switched.getUserData()).getValueByKey("com.yuntongxun.rongxin.meeting_id"));
    // A user data string that is a JSON text comes back whole under the key "json", even though it
    // contains '='.
    assertEquals("{\"a\":\"b=c\"}", UserData.build("{\"a\":\"b=c\"}").getValueByKey("json"));
    bob.hangUp(id);
    idle(2000);

    id = call("VideoCall");
    bob.answer(id);
    idle(0);
    // The same text, when it comes from the peer, makes the same switch on this side.
    bob.sendText("alice", "VIDEOTOVOICE");
    idle(0);
    assertTrue(fragment() instanceof VoipVoiceFragment);
  }

  @Test
  public void videoCallMinimisesToTheFloatingWindowAndBack() throws Exception {
    bob.answer(call("VideoCall"));
    idle(0);
    // Stopping the screen during a video call moves the capture view into a floating
    // RongXinSmallView and posts one notification.
    screen.pause().stop();
    idle(0);
    RongXinSmallView small = (RongXinSmallView) overlay(RongXinSmallView.class);
    assertTrue(small.getChildAt(0) instanceof ECCaptureView);
    assertEquals(1, notifications().getActiveNotifications().length);

    // Tapping the floating view removes it, restarts the screen with the call still running, and
    // removes the notification.
    small.performClick();
    assertNull(overlay(RongXinSmallView.class));
    openScreen();
    assertTrue(fragment() instanceof VoipVideoFragment);
    assertEquals(View.VISIBLE, view(R.id.voip_hangup_video_talking).getVisibility());
    assertEquals(0, notifications().getActiveNotifications().length);
  }

  @Test
  public void voiceCallMinimisesToTheMiniWindowAndTheNotificationEndsOnRelease() throws Exception {
    String id = call("VoiceCall");
    bob.answer(id);
    idle(0);
    click(R.id.voip_voice_speaker_switcher);
    assertTrue(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
    screen.pause().stop();
    idle(0);
    // A voice call minimises to the TextView window added by VoipVoiceMiniManager; it shows the
    // running time, such as 0:03.
    TextView mini = (TextView) overlay(TextView.class);
    assertTrue(mini.getText().toString().matches("0:0\\d"));
    assertEquals(1, notifications().getActiveNotifications().length);

    mini.performClick();
    openScreen();
    assertTrue(fragment() instanceof VoipVoiceFragment);
    assertNull(overlay(TextView.class));
    // The speaker state set before minimising survives the round trip, and the button looks on.
    assertTrue(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
    assertEquals(ON, look(R.id.voip_voice_speaker_switcher));

    screen.pause().stop();
    idle(0);
    // The notification stays while the call runs minimised; the hang-up removes it and the mini
    // window and shows a toast.
    assertEquals(1, notifications().getActiveNotifications().length);
    bob.hangUp(id);
    idle(0);
    assertEquals(0, notifications().getActiveNotifications().length);
    assertNull(overlay(TextView.class));
    assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
  }

  /** PermissionUtil reads AppOpsManager.checkOp(int, int, String), which Robolectric answers as allowed. */
  @Implements(AppOpsManager.class)
  public static class OverlayDenied extends ShadowAppOpsManager {
    @Implementation
    protected int checkOp(int op, int uid, String packageName) {
      // Only op 24 is answered as errored; every other op stays allowed.
      return op == 24 ? AppOpsManager.MODE_ERRORED : AppOpsManager.MODE_ALLOWED;
    }
  }

  @Test
  @Config(shadows = OverlayDenied.class)
  public void withoutTheOverlayPermissionTheWarningScreenOpensTheSettings() throws Exception {
    bob.answer(call("VideoCall"));
    idle(0);
    screen.pause().stop();
    // Without that op allowed, stopping the screen opens the warning activity instead of a
    // floating window.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(VoipWarningDialog.class.getName(), intent.getComponent().getClassName());
    VoipWarningDialog warning = Robolectric.buildActivity(VoipWarningDialog.class, intent).setup().get();
    assertEquals("悬浮窗权限", dialogText(R.id.ytx_alert_title));
    assertEquals("悬浮窗权限未开启，无法显示通话小窗口，请到设置中开启", dialogText(R.id.ytx_alert_msg_title));
    ShadowDialog.getLatestDialog().findViewById(R.id.ytx_positive_btn).performClick();
    // The positive button opens the overlay permission settings and closes the warning.
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(warning).getNextStartedActivity().getAction());
    assertTrue(warning.isFinishing());
  }

  @Test
  public void acceptingAMeetingInviteOpensTheMeetingScreen() throws Exception {
    // The confid and conftype entries make the incoming call a meeting invite, which changes the
    // tip text.
    String id = bob.call(CallType.VOICE, "nickname=Bob", "confid=m100", "conftype=1");
    page.idle();
    openScreen();
    assertEquals("邀请你加入语音会议", shown(R.id.voip_voice_invite_tips));
    click(R.id.voip_voice_accept_invite);
    // Accepting starts the meeting screen with the call id and closes the call screen.
    Intent meeting = shadowOf(app).getNextStartedActivity();
    assertEquals("com.yuntongxun.rongxin.ui.meeting.VoiceMeetingActivity", meeting.getComponent().getClassName());
    assertEquals(id, meeting.getStringExtra("callId"));
    assertTrue(screen.get().isFinishing());
    // Building the meeting screen from that intent checks that it sets up with the extras given.
    Robolectric.buildActivity(VoiceMeetingActivity.class, meeting).setup();
  }

  // ---- rules and branches

  @Test
  public void refusalReasonsGiveTheirTextTheirRecordAndKeepOrCloseTheScreen() throws Exception {
    // Each row holds a refusal code, the hint it shows and the record status it leaves. For these
    // two, the screen stays open after 2000 ms and only a cancel closes it.
    String[][] kept = {{"175486", "对方正忙", "102"}, {"175603", "对方拒绝接听", "103"}};
    for (String[] c : kept) {
      bob.refuse(call("VoiceCall"), Integer.parseInt(c[0]));
      idle(2000);
      assertEquals(c[1], shown(R.id.voip_voice_call_hint));
      assertFalse(screen.get().isFinishing());
      assertRecord("[语音通话]", c[2]);
      click(R.id.voip_voice_cancel_inviting);
      idle(1500);
      assertTrue(screen.get().isFinishing());
    }
    // This code shows its text as the invite tip instead of the hint and records status 101.
    bob.refuse(call("VoiceCall"), 175404);
    idle(0);
    assertEquals("对方不在线", shown(R.id.voip_voice_invite_tips));
    assertRecord("[语音通话]", "101");
    click(R.id.voip_voice_cancel_inviting);
    idle(1500);

    // Any other reason before the other phone rang: the call is released and the screen closes.
    bob.refuse(call("VideoCall"), 175500);
    idle(0);
    assertEquals("呼叫失败，请稍后再试", shown(R.id.voip_video_call_hint));
    assertRecord("[视频通话]", "105");
    idle(2000);
    assertTrue(screen.get().isFinishing());
  }

  @Test
  public void aCallEndedWhileMinimisedLeavesNoStateForTheNextCall() throws Exception {
    String id = call("VideoCall");
    bob.answer(id);
    idle(0);
    // The call ends while its screen is stopped; the next call must still show a fresh screen and
    // record a cancel with status 100.
    screen.pause().stop();
    bob.hangUp(id);
    idle(0);
    assertRecord("[视频通话]", "200");

    call("VoiceCall");
    assertEquals("Bob", shown(R.id.voip_voice_remote_talker_name));
    click(R.id.voip_voice_cancel_inviting);
    idle(0);
    assertEquals("已取消", shown(R.id.voip_voice_call_hint));
    assertRecord("[语音通话]", "100");
  }

  // ---- call settings

  @Test
  public void setMuteThenGetMuteStatus() throws Exception {
    // Setting answers with JSON code 200. GetMuteStatus answers with a number, whose payload
    // starts with 'n' (n1 for muted).
    assertEquals(200, code(page.last(page.exec(S, "SetMute", "1"))));
    assertTrue(ECDevice.getECVoIPSetupManager().getMuteStatus());
    assertEquals("n1", page.last(page.exec(S, "GetMuteStatus")).payload);
    page.exec(S, "SetMute", "0");
    assertFalse(ECDevice.getECVoIPSetupManager().getMuteStatus());
    assertEquals("n0", page.last(page.exec(S, "GetMuteStatus")).payload);
  }

  @Test
  public void setAudioConfig() throws Exception {
    assertEquals(200, code(page.last(page.exec(S, "SetAudioConfig"))));
    // SetAudioConfig takes no arguments and sets the echo-cancel type to the conference mode.
    assertEquals(ECVoIPSetupManager.AudioMode.EC_Conference,
        ECDevice.getECVoIPSetupManager().getAudioConfigMode(ECVoIPSetupManager.AudioType.AUDIO_EC));
  }

  @Test
  public void setRingTone() throws Exception {
    // The three arguments become the incoming, outgoing and busy ring tones, in that order.
    String id = page.exec(S, "SetRingTone", "in.mp3", "out.mp3", "busy.mp3");
    assertEquals(200, code(page.last(id)));
    ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
    assertEquals("in.mp3", setup.getRingUrl("incoming"));
    assertEquals("out.mp3", setup.getRingUrl("outgoing"));
    assertEquals("busy.mp3", setup.getRingUrl("busy"));
  }

  @Test
  public void setCodecEnabled() throws Exception {
    ECVoIPSetupManager setup = ECDevice.getECVoIPSetupManager();
    // OPUS is switched off first, so that the enabled state afterwards can only come from the
    // action.
    setup.setCodecEnabled(ECVoIPSetupManager.Codec.OPUS, false);
    assertEquals(200, code(page.last(page.exec(S, "SetCodecEnabled", "OPUS"))));
    assertTrue(setup.getCodecEnabled(ECVoIPSetupManager.Codec.OPUS));
    PageBridge.Result bad = page.last(page.exec(S, "SetCodecEnabled", "NOPE"));
    assertFalse(bad.ok);
    // An unknown codec name fails with code 912.
    assertEquals(912, code(bad));
  }

  @Test
  public void sendDtmfSendsTheFirstCharacter() throws Exception {
    String id = call("VoiceCall");
    // Only the first character of "58" is sent as a tone.
    page.exec(S, "SendDTMF", id, "58");
    assertEquals("5", bob.receivedDtmf(id));
  }

  @Test
  public void getCameraInfos() throws Exception {
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    back.orientation = 90;
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    front.orientation = 270;
    // Camera 0 faces back and camera 1 faces front. The answer lists them in index order, with
    // facing as a word.
    ShadowCamera.addCameraInfo(0, back);
    ShadowCamera.addCameraInfo(1, front);
    JSONObject answer = new JSONObject(page.last(page.exec(S, "GetCameraInfos")).text());
    assertEquals(200, answer.getInt("code"));
    JSONArray cameras = answer.getJSONArray("data");
    assertEquals(2, cameras.length());
    assertEquals("back", cameras.getJSONObject(0).getString("facing"));
    assertEquals(270, cameras.getJSONObject(1).getInt("orientation"));

    // After logoutIM, GetCameraInfos fails with code 913.
    page.exec(S, "logoutIM");
    page.idle();
    PageBridge.Result none = page.last(page.exec(S, "GetCameraInfos"));
    assertFalse(none.ok);
    assertEquals(913, code(none));
  }

  @Test
  public void setVideoBitRates() throws Exception {
    page.exec(S, "SetVideoBitRates", "300");
    assertEquals(300, ECDevice.getECVoIPSetupManager().getVideoBitRates());
  }

  @Test
  public void selectCamera() throws Exception {
    // The first argument selects the camera index and the second the capability index.
    page.exec(S, "SelectCamera", "1", "2");
    assertEquals(1, ECDevice.getECVoIPSetupManager().getSelectedCamera());
    assertEquals(2, ECDevice.getECVoIPSetupManager().getSelectedCapability());
  }

  // ---- helpers

  /** Places a call to bob through the page and opens the screen CallService started. */
  private String call(String action) throws Exception {
    // The name part before the <rongxin> marker is what the screen shows as the remote name.
    page.exec(S, action, "bob", "Bob<rongxin>http://127.0.0.1/bob.png", "Alice");
    openScreen();
    return bob.lastCall();
  }

  /** Bob rings the signed-in account; the receiver opens the screen. */
  private String ring(CallType type) throws Exception {
    // The caller's user data is a list of key=value entries; the nickname entry supplies the shown
    // name.
    String id = bob.call(type, "nickname=Bob<rongxin>http://127.0.0.1/bob.png", "tel=13800000000");
    page.idle();
    return id;
  }

  private VoipVideoActivity openScreen() {
    // Takes the next started activity off the queue, so each started screen can be opened only
    // once.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertNotNull(intent);
    assertEquals(VoipVideoActivity.class.getName(), intent.getComponent().getClassName());
    screen = Robolectric.buildActivity(VoipVideoActivity.class, intent).setup();
    return screen.get();
  }

  private Fragment fragment() {
    return screen.get().getSupportFragmentManager().findFragmentById(R.id.voip_container);
  }

  private View view(int id) {
    return screen.get().findViewById(id);
  }

  private String shown(int id) {
    TextView view = (TextView) view(id);
    // Returns null for a hidden view, so comparing the shown text also checks visibility.
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
  }

  /** Clicks a call button (its inner image) or a plain view. */
  private void click(int id) {
    View button = view(id);
    // A call button wraps an image with one of two ids, and the click must reach that image. Plain
    // views are clicked directly.
    View inner = button.findViewById(R.id.big_icon_button);
    if (inner == null) {
      inner = button.findViewById(R.id.small_icon_button);
    }
    (inner != null ? inner : button).performClick();
  }

  /** The colour of a check button's image: grey off, blue on. */
  private int look(int id) {
    ImageView image = view(id).findViewById(R.id.big_icon_button);
    return ((GradientDrawable) image.getDrawable()).getColor().getDefaultColor();
  }

  /** The call timer runs on a java.util.Timer, so this waits in real time (at most 3 s). */
  private void waitFor(int id, String text) throws InterruptedException {
    // At most 30 rounds of 100 ms, idling the looper after each sleep so the timer's update is
    // drawn.
    for (int i = 0; i < 30 && !text.equals(shown(id)); i++) {
      Thread.sleep(100);
      idle(0);
    }
    assertEquals(text, shown(id));
  }

  private void assertRecord(String body, String status) throws Exception {
    List<ECMessage> inbox = bob.inbox();
    // The call record is the newest message in bob's inbox; its user data JSON holds the status.
    ECMessage record = inbox.get(inbox.size() - 1);
    assertEquals(body, text(record));
    assertEquals(status, new JSONObject(record.getUserData()).getString("status"));
  }

  private static String text(ECMessage message) {
    return ((ECTextMessageBody) message.getBody()).getMessage();
  }

  private static String dialogText(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  private String storedCallId() {
    return SPUtil.getInstance(app).getSettingParam("ECDevice_CALLID", "");
  }

  private View overlay(Class<?> type) {
    WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    // Looks through every view that the shadow window manager currently holds and returns the
    // first of the given class.
    for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
      if (type.isInstance(v)) {
        return v;
      }
    }
    return null;
  }

  private NotificationManager notifications() {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static int code(PageBridge.Result result) throws Exception {
    return new JSONObject(result.text()).getInt("code");
  }

  private static void idle(long ms) {
    // Advances the looper clock and runs the tasks that fall due; no real time passes.
    shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
  }

  private void network(int type) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A negative type sets the active network to null, so no network is available; otherwise it is
    // a connected network of that type.
    shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    // Reflection reaches the private static field so that a singleton can be reset to null between
    // tests.
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
