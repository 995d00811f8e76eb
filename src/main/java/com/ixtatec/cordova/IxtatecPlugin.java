/*
 * Bridges calls from a Cordova web view to the ECDevice messaging and VoIP SDK. execute matches an
 * action string and reads its positional JSON arguments. It then either answers at once or hands
 * the CallbackContext to a helper, which calls an SDK manager asynchronously. In the SDK
 * completion listeners, an errorCode of 200 goes to success and other codes go to error, with
 * results wrapped in Ytx types and serialized by the shared Gson. initialize must run before
 * execute, because it registers the chat and VoIP listener and sets the contexts and Gson that
 * later calls use. Voice recording spans two actions that share mPreMessage, mVoiceChatManager and
 * a lock-guarded record state.
 */
package com.ixtatec.cordova;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECReadMessageMember;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;
import com.ixtatec.cordova.voip.CommonUtils;
import com.ixtatec.cordova.voip.IVoIPCallBack;
import com.ixtatec.cordova.voip.RongXinApplicationContext;
import com.ixtatec.cordova.voip.ToastUtil;
import com.ixtatec.cordova.voip.UserData;
import com.ixtatec.cordova.voip.Voip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxtatecPlugin extends CordovaPlugin {

    /**
     * Runtime permission names that checkPermission tests and requests together as one group of
     * five.
     */
    private String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    private String CAMERA = "android.permission.CAMERA";
    private String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * mContext is the Cordova context and applicationContext is its application context;
     * initialize sets both before any action can run.
     */
    private Context mContext;
    private Context applicationContext;
    /**
     * The uid, appId and appToken fields are filled only by the loginIM action, which passes them
     * on to SDKCoreHelper.init.
     */
    private String uid;
    private String appId;
    private String appToken;
    private CallbackContext receiver;
    /**
     * Held from the init action until permissions are settled. checkPermission answers it at once
     * when every permission is already granted; otherwise onRequestPermissionResult answers it
     * later.
     */
    private CallbackContext initCallback;
    /**
     * Set in initialize and used for hasPermission and requestPermissions in checkPermission.
     */
    private CordovaInterface cordova;
    /**
     * Created in initialize. Listeners use it to serialize Ytx wrapper objects, and execute uses
     * it to parse YtxMessage JSON sent from the web side.
     */
    private Gson gson;
    /**
     * Monitor for getRecordState and setRecordState, so the recording flag is read and written
     * under one lock whichever listener or action touches it.
     */
    private Object mLock = new Object();
    /** 当前录音状态 */
    private int mRecordState = RECORD_IDLE;
    /** 录音空闲状态*/
    public static final int RECORD_IDLE = 0;
    /** 录音中状态*/
    public static final int RECORD_ING = 1;
    /** 上一个消息对象 */
    private ECMessage mPreMessage;
    /** SDK本地语音聊天管理接口 */
    private ECChatManager mVoiceChatManager = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The superclass initialize runs first so the plugin is bound to its Cordova host before
        // the listeners below are registered.
        super.initialize(cordova, webView);
        Log.i("zzz", "initialize");
        // The object from IMChattingHelper.getInstance(this) becomes both the chat-receive
        // listener and, below, the VoIP listener. setReceiverCallback later gives that object the
        // message callback.
        SDKCoreHelper.setOnChatReceiveListener(IMChattingHelper.getInstance(this));
        //设置来电监听
        SDKCoreHelper.setOnVoIPListener(IMChattingHelper.getInstance(this));
        // The context is read only here, so any action that runs before initialize would find
        // mContext and gson still null.
        mContext = cordova.getContext();
        applicationContext = mContext.getApplicationContext();
        this.cordova = cordova;
        gson = new Gson();
        //初始化Application的上下文
        RongXinApplicationContext.setContext(applicationContext);
        RongXinApplicationContext.setResource(mContext.getResources());
    }

    /**
     * Dispatches on the exact action name. A handled action returns true whether or not it
     * answered its callback yet. An unknown name returns false, which Cordova reports to the
     * caller as an invalid action. A missing argument makes args.getString throw JSONException.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("init")) {
            // The callback is stored before checkPermission runs, because checkPermission and
            // onRequestPermissionResult answer it through the field.
            this.initCallback = callbackContext;
            checkPermission();
            return true;
        } else if (action.equals("setReceiverCallback")) {
            // The callback is passed to the chatting helper and is not answered here. It stays
            // open for messages that the helper reports later.
            IMChattingHelper.getInstance(this).setMsgCallback(callbackContext);
            return true;
        } else if (action.equals("loginIM")) {

            this.uid = args.getString(0);
            this.appId = args.getString(1);
            this.appToken = args.getString(2);
            // Arguments come in the order uid, appId, appToken. SDKCoreHelper.init gets the
            // callback and so decides when this action is answered.
            SDKCoreHelper.init(mContext, callbackContext, uid, appId, appToken);
            return true;
        } else if (action.equals("logoutIM")) {
            // Logs out with NotifyMode.NOT_NOTIFY and answers 200 only when onLogout fires. The
            // logout call takes no error path, so no error result is sent.
            ECDevice.logout(ECDevice.NotifyMode.NOT_NOTIFY, new ECDevice.OnLogoutListener() {
                @Override
                public void onLogout() {
                    callbackContext.success(CommonUtils.getCallback(200));
                }
            });
            return true;
        } else if (action.equals("sendText")) { // 发送普通文本消息
            String to = args.getString(0);
            String content = args.getString(1);
            // The third argument is a JSON array of accounts to mention. It is copied into a
            // String array; an empty array gives length 0, and sendmsg then sets no members.
            JSONArray atArray = args.getJSONArray(2);
            String userData = args.getString(3);

            String[] atStr = new String[atArray.length()];
            for (int i = 0; i < atArray.length(); i++) {
                atStr[i] = atArray.getString(i);
            }
            this.sendmsg(to, content, atStr, userData, callbackContext);
            return true;
        } else if (action.equals("sendImage")) {
            String session = args.getString(0);
            String path = args.getString(1);
            sendImage(session, path, callbackContext);
            return true;
        } else if (action.equals("sendFile")) {
            String sessionID = args.getString(0);
            String filePath = args.getString(1);
            sendFile(sessionID, filePath, callbackContext);
            return true;
        } else if (action.equals("revokeMessage")) {
            String json = args.getString(0);
            // Revoke, read and read-status all work on a message that arrives as JSON. Gson fills
            // a YtxMessage, and YtxMessage.toECMessage turns it into the SDK message that the
            // helper passes on.
            YtxMessage message = gson.fromJson(json, YtxMessage.class);
            revokeMessage(YtxMessage.toECMessage(message), callbackContext);
            return true;
        } else if (action.equals("setSessionTop")) {
            String userID = args.getString(0);
            String flag = args.getString(1);
            setStickyTopStatus(userID, flag, callbackContext);
            return true;
        } else if (action.equals("getTopSessionList")) {
            getSessionsOfTop(callbackContext);
            return true;
        } else if (action.equals("readMessage")) {
            String json = args.getString(0);
            YtxMessage message = gson.fromJson(json, YtxMessage.class);
            readMessage(YtxMessage.toECMessage(message), callbackContext);
            return true;
        } else if (action.equals("queryMessageReadStatus")) {
            String json = args.getString(0);
            YtxMessage message = gson.fromJson(json, YtxMessage.class);
            queryMessageReadStatus(YtxMessage.toECMessage(message), callbackContext);
            return true;
        } else if (action.equals("sendCommondMessage")) {
            String to = args.getString(0);
            // The six arguments are the recipient, the command text and four flags. sendCmdMsg
            // treats a flag as true only when it is exactly "1".
            String cmdAction = args.getString(1);
            String isSave = args.getString(2);
            String isOfflinePush = args.getString(3);
            String isSyncMsg = args.getString(4);
            String apsAlert = args.getString(5);
            sendCmdMsg(to, cmdAction, isSave, isOfflinePush, isSyncMsg, apsAlert, callbackContext);
            return true;
        } else if (action.equals("createGroup")) {
            String groupName = args.getString(0);
            String groupDeclare = args.getString(1);
            String permission = args.getString(2);
            createGroup(groupName, groupDeclare, permission, callbackContext);
            return true;
        } else if (action.equals("getGroupList")) {
            queryOwnGroups(callbackContext);
            return true;
        } else if (action.equals("inviteMemberJoinGroup")) {
            String groupId = args.getString(0);
            String inviter = args.getString(1);
            // Invitee accounts arrive as a JSON array and are copied into a String array of the
            // same length, so an empty array invites nobody.
            JSONArray member = args.getJSONArray(2);
            String[] members = new String[member.length()];
            for (int i = 0; i < member.length(); i++) {
                members[i] = member.getString(i);
            }
            inviteJoinGroup(groupId, inviter, members, callbackContext);
            return true;
        } else if (action.equals("loadGroupMember")) {
            String groupId = args.getString(0);
            queryGroupMembers(groupId, callbackContext);
            return true;
        } else if (action.equals("searchPublicGroups")) {
            String type = args.getString(0);
            String keyWord = args.getString(1);
            searchPublicGroups(type, keyWord, callbackContext);
            return true;
        } else if (action.equals("deleteGroupMember")) {
            String groupId = args.getString(0);
            String member = args.getString(1);
            deleteGroupMember(groupId, member, callbackContext);
            return true;
        } else if (action.equals("applyJoinGroup")) {
            String groupId = args.getString(0);
            String declare = args.getString(1);
            joinGroup(groupId, declare, callbackContext);
            return true;
        } else if (action.equals("ackApplyJoinGroupRequest")) {
            String groupId = args.getString(0);
            String member = args.getString(1);
            String flag = args.getString(2);
            ackJoinGroupRequest(groupId, member, flag, callbackContext);
            return true;
        } else if (action.equals("quitGroup")) {
            String groupId = args.getString(0);
            quitGroup(groupId, callbackContext);
            return true;
        } else if (action.equals("VoiceCall")) {
            // checkPermission starts a permission dialog when something is missing, but the
            // request is asynchronous. voiceCall proceeds straight away without waiting for the
            // user's answer.
            checkPermission();
            voiceCall(args.getString(0), args.getString(1), args.getString(2), callbackContext);
            return  true;
        } else if (action.equals("SetMute")) {
            String isMute = args.getString(0);
            // Only the string "1" mutes. Any other value, such as "0" or "true", unmutes.
            setMute("1".equals(isMute), callbackContext);
            return true;
        } else if (action.equals("GetMuteStatus")) {
            // Answers a bare integer, 1 when muted and 0 otherwise, not a result built by
            // CommonUtils.getCallback like the other actions.
            callbackContext.success(ECDevice.getECVoIPSetupManager().getMuteStatus() ? 1 : 0);
            return true;
        } else if (action.equals("SetAudioConfig")) {
            // Enables AudioType.AUDIO_EC in AudioMode.EC_Conference and answers 200 only when the
            // setup manager is available.
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                manager.setAudioConfigEnabled(ECVoIPSetupManager.AudioType.AUDIO_EC, true,
                        ECVoIPSetupManager.AudioMode.EC_Conference);
                callbackContext.success(CommonUtils.getCallback(200));
            }
            return true;
        } else if (action.equals("SetRingTone")) {
            String incomingRing = args.getString(0);
            String outGoingRing = args.getString(1);
            String busyRing = args.getString(2);
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                // The ring tones are set in the order incoming, outgoing, busy, from arguments 0,
                // 1 and 2, and each is enabled with true.
                manager.setInComingRingUrl(true, incomingRing);
                manager.setOutGoingRingUrl(true, outGoingRing);
                manager.setBusyRingTone(true, busyRing);
                callbackContext.success(CommonUtils.getCallback(200));
            }
            return true;
        } else if (action.equals("SetCodecEnabled")) {
            String arg = args.getString(0);
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                try {
                    // 配置参数错误时会引发参数异常
                    ECVoIPSetupManager.Codec codec = ECVoIPSetupManager.Codec.valueOf(arg);
                    manager.setCodecEnabled(codec, true);
                    callbackContext.success(CommonUtils.getCallback(200));
                } catch (Exception e) {
                    callbackContext.error(CommonUtils.getCallback(912, e.getMessage()));
                }
            }
            return true;
        } else if (action.equals("SendDTMF")) {
            String callId = args.getString(0);
            String dtmf = args.getString(1);
            ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
            // Only the first character of the DTMF string is sent; for example "12#" sends '1'. An
            // empty string, or a missing call manager, sends nothing.
            if (manager != null && !TextUtils.isEmpty(dtmf)) {
                manager.sendDTMF(callId, dtmf.charAt(0));
            }
            return true;
        } else if (action.equals("GetCameraInfos")) {
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                CameraInfo[] infos = manager.getCameraInfos();
                // The CameraInfo array is serialized with a fresh Gson rather than the shared
                // field and is returned as the third argument of the result.
                callbackContext.success(CommonUtils.getCallback(200, "",
                        new Gson().toJson(infos)));
            } else {
                callbackContext.error(CommonUtils.getCallback(913, "ECVoIPSetupManager == null"));
            }
            return true;
        } else if (action.equals("SetVideoBitRates")) {
            String arg = args.getString(0);
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                // The bit-rate string must be a decimal integer. A value like "abc" throws
                // NumberFormatException before setVideoBitRates runs.
                int bitrates = Integer.parseInt(arg);
                manager.setVideoBitRates(bitrates);
                callbackContext.success(CommonUtils.getCallback(200));
            }
            return true;
        } else if (action.equals("SelectCamera")) {
            String cameraIdStr = args.getString(0);
            String imageIdStr = args.getString(1);
            ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
            if (manager != null) {
                // Both the camera id and the image id must be decimal integer strings. They are
                // parsed before selectCamera, so a bad value stops the call.
                int cameraId = Integer.parseInt(cameraIdStr);
                int imageId = Integer.parseInt(imageIdStr);
                manager.selectCamera(cameraId, imageId, 12, ECVoIPSetupManager.Rotate.ROTATE_AUTO, true, 1.0f);
            }
            return true;
        } else if (action.equals("AcceptCall")) {
            String callId = args.getString(0);
            // The call id comes from the ECDevice_CALLID setting (default "") and the call type
            // from ECDevice_CALLTYPE (default 0). With the default type 0, acceptCall skips the
            // video view setup.
            acceptCall(SPUtil.getInstance(mContext).getSettingParam("ECDevice_CALLID", ""), SPUtil.getInstance(mContext).getSettingParam("ECDevice_CALLTYPE", 0));
            return true;

        } else if (action.equals("RejectCall")) {
            String callId = args.getString(0);
            // The stored call id is rejected and then replaced with "". A later AcceptCall,
            // RejectCall or ReleaseCall in this plugin therefore reads an empty id until one is
            // stored again.
            String storedCallId = SPUtil.getInstance(mContext).getSettingParam("ECDevice_CALLID", "");
            ECDevice.getECVoIPCallManager().rejectCall(storedCallId, 3);
            SPUtil.getInstance(IxtatecNotifyReceiver.context).setSettingParam("ECDevice_CALLID", "");
            return true;

        } else if (action.equals("ReleaseCall")) {
            String callId = args.getString(0);
            // Same pattern as RejectCall: the stored call id is released and then cleared to "".
            String storedCallId = SPUtil.getInstance(mContext).getSettingParam("ECDevice_CALLID", "");
            ECDevice.getECVoIPCallManager().releaseCall(storedCallId);
            SPUtil.getInstance(IxtatecNotifyReceiver.context).setSettingParam("ECDevice_CALLID", "");
            return true;

        } else if (action.equals("VideoCall")) {
            checkPermission();
            // Like VoiceCall, the permission check only starts a request; the video call is
            // launched without waiting for the result.
            videoCall(args.getString(0), args.getString(1), args.getString(2), callbackContext);
            return true;

        } else if (action.equals("setMuteNotification")) {
            String target = args.getString(0);
            String notify = args.getString(1);
            // The second argument is passed as the opt flag, where "1" turns on do-not-disturb and
            // any other value turns it off.
            setMuteNotification(target, notify, callbackContext);
            return true;

        } else if (action.equals("deleteGroup")) {
            String groupID = args.getString(0);
            deleteGroup(groupID, callbackContext);
            return true;

        } else if (action.equals("transferGroup")) {
            String groupID = args.getString(0);
            String account = args.getString(1);
            transferGroup(groupID, account, callbackContext);
            return true;
        } else if (action.equals("setPersonInfo")) {
            String birth = args.getString(0);
            String nickName = args.getString(1);
            String sex = args.getString(2);
            String sign = args.getString(3);
            // Arguments arrive as birth, nickName, sex, sign. setPersonInfo copies only the
            // non-empty ones into the PersonInfo it sends.
            setPersonInfo(birth, nickName, sex, sign, callbackContext);
            return true;
        } else if (action.equals("getPersonInfo")) {
            String account = args.getString(0);
            getPersonInfo(account, callbackContext);
            return true;
        } else if (action.equals("modifyGroupName")) {
            String id = args.getString(0);
            String name = args.getString(1);
            String declare = args.getString(2);
            // An empty name or declaration leaves that field as the server returned it, because
            // modifyGroupName sets only non-empty values.
            modifyGroupName(id, name, declare, callbackContext);
            return true;
        } else if (action.equals("startVoiceRecording")) {
            String to = args.getString(0);
            startVoiceRecording(to, callbackContext);
            return true;
        } else if (action.equals("cancelOrSendVoiceRecording")) {
            String cancel = args.getString(0);
            // Only "1" cancels and discards the recording. Any other value stops the recording and
            // sends it.
            cancelOrSendVoiceRecording("1".equals(cancel), callbackContext);
            return true;
        } else if (action.equals("sendVideoMessage")) {
            String toUserid = args.getString(0);
            String videoPath = args.getString(1);
            sendVideoMessage(toUserid, videoPath, callbackContext);
            return true;
        }

        // Reached only when no branch matched the action name.
        return false;
    }


    /**
     * 获取个人信息
     *
     * @param account
     */
    private void getPersonInfo(String account, final CallbackContext context) {
        /** 向服务器获取指定用户的个人信息 */
        ECDevice.getPersonInfo(account, new ECDevice.OnGetPersonInfoListener() {
            @Override
            public void onGetPersonInfoComplete(ECError error, PersonInfo info) {
                // Only code 200 reads info. On any other code the SDK's code and message are
                // forwarded to the error callback.
                if (200 == error.errorCode) {
                    // A PersonalInfo copy is serialized instead of the SDK PersonInfo, holding
                    // birth, nickname, signature and a string sex.
                    final PersonalInfo personalInfo = new PersonalInfo();
                    personalInfo.setBirth(info.getBirth());
                    personalInfo.setNickName(info.getNickName());
                    personalInfo.setSign(info.getSign());
                    // Sex is sent as "1" for MALE and "2" for every other value, matching
                    // setPersonInfo, where "1" means MALE.
                    personalInfo.setSex(info.getSex() == PersonInfo.Sex.MALE ? "1" : "2");
                    context.success(CommonUtils.getCallback(200, "", gson.toJson(personalInfo)));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 设置个人信息
     *
     * @param birth
     * @param nickName
     * @param sex
     * @param sign
     */
    private void setPersonInfo(String birth, String nickName, String sex, String sign, final CallbackContext context) {
        // Only non-empty arguments are copied into the PersonInfo. For example, birth "" with
        // nickName "Bo" sets the nickname alone.
        PersonInfo personInfo = new PersonInfo();
        if (!TextUtils.isEmpty(birth)) personInfo.setBirth(birth);
        if (!TextUtils.isEmpty(nickName)) personInfo.setNickName(nickName);
        // A non-empty sex of exactly "1" maps to MALE. Every other non-empty value, such as "0" or
        // "2", maps to FEMALE.
        if (!TextUtils.isEmpty(sex)) personInfo.setSex("1".equals(sex) ? PersonInfo.Sex.MALE : PersonInfo.Sex.FEMALE);
        if (!TextUtils.isEmpty(sign)) personInfo.setSign(sign);
        /** 向服务器更新当前用户的个人信息 */
        ECDevice.setPersonInfo(personInfo, new ECDevice.OnSetPersonInfoListener() {
            @Override
            public void onSetPersonInfoComplete(ECError error, int result) {
                // Answers a plain 200 with no payload. The int result from the SDK is not
                // forwarded.
                if (200 == error.errorCode) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    private void checkPermission() {
        // The test passes only when all five permissions are held. If any one is missing, all five
        // are requested again together.
        if (!(cordova.hasPermission(READ_PHONE_STATE) && cordova.hasPermission(CAMERA) && cordova.hasPermission(RECORD_AUDIO)
                && cordova.hasPermission(READ_EXTERNAL_STORAGE) && cordova.hasPermission(WRITE_EXTERNAL_STORAGE))) {
            String[] permissions = new String[5];
            permissions[0] = READ_PHONE_STATE;
            permissions[1] = CAMERA;
            permissions[2] = RECORD_AUDIO;
            permissions[3] = READ_EXTERNAL_STORAGE;
            permissions[4] = WRITE_EXTERNAL_STORAGE;
            // Request code 701 ties this request to the 701 branch of onRequestPermissionResult,
            // where the init callback is answered.
            cordova.requestPermissions(this, 701, permissions);
        } else {
            // With every permission held and no prior init action, there is nothing to answer, so
            // the check ends silently.
            if (initCallback != null) {
                initCallback.success(CommonUtils.getCallback(200));
            }
        }
    }


    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // The superclass runs first. The request code then decides which branch handles the
        // result.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == 701) {
            // 未调用 init 时没有可回调的对象
            if (initCallback == null) {
                return;
            }
            // The first denial ends the check with error 911. For example, results {0, -1, 0, 0,
            // 0} fail on the second entry, because PERMISSION_DENIED is -1 and PERMISSION_GRANTED
            // is 0.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    initCallback.error(CommonUtils.getCallback(911, "权限申请失败, 应用将无法正常使用"));
                    return;
                }
            }
            // Reached only when no entry was denied, including the case of an empty result array.
            initCallback.success(CommonUtils.getCallback(200));
        } else if (requestCode == 702) {
            // For code 702 only the first result is checked, and a denial shows a toast instead of
            // answering a callback.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showMessage("权限申请失败，应用将无法正常使用");
            }
        }
    }

    /**
     * 设置消息已读
     *
     * @param msg
     * @param context
     */
    private void readMessage(ECMessage msg, final CallbackContext context) {
        ECChatManager ecChatManager = ECDevice.getECChatManager();
        // A missing chat manager is answered at once with 913 rather than letting the call fail.
        if (ecChatManager == null) {
            context.error(CommonUtils.getCallback(913, "ECChatManager == null"));
            return;
        }
        ecChatManager.readMessage(msg, new ECChatManager.OnReadMessageListener() {

            @Override
            public void onReadMessageResult(ECError error, ECMessage ecMessage) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 获取消息已读或者未读的列表信息。
     *
     * @param msg
     * @param context
     */
    private void queryMessageReadStatus(ECMessage msg, final CallbackContext context) {
        ECChatManager ecChatManager = ECDevice.getECChatManager();
        if (ecChatManager != null) {
            // Same null-manager guard as readMessage, answering 913 from the else branch.
            ecChatManager.queryMessageReadStatus(msg, new ECChatManager.OnQueryMessageReadStatusListener() {
                @Override
                public void onQueryMessageReadStatusResult(ECError error, ArrayList<ECReadMessageMember> readArray, ArrayList<ECReadMessageMember> unreadArray) {
                    if (error.errorCode == 200) {
                        // Each member list is reduced to its account strings, in the SDK's order.
                        String[] read = new String[readArray.size()];
                        for (int i = 0; i < readArray.size(); i++) {
                            read[i] = readArray.get(i).getAccount();
                        }
                        String[] unread = new String[unreadArray.size()];
                        for (int i = 0; i < unreadArray.size(); i++) {
                            unread[i] = unreadArray.get(i).getAccount();
                        }
                        // For example, one reader "a" and two non-readers "b" and "c" produce
                        // {"readArray":["a"],"unreadArray":["b","c"]}. This string is the third
                        // argument of the success result.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("readArray", new JSONArray(read));
                            jsonObject.put("unreadArray", new JSONArray(unread));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        context.success(CommonUtils.getCallback(200, "", jsonObject.toString()));

                    } else {
                        context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                    }
                }
            });
        } else {
            context.error(CommonUtils.getCallback(913, "ECChatManager == null"));
        }
    }

    /**
     * 确认群成员是否通过申请加群邀请
     *
     * @param groupID
     * @param member
     * @param agree
     */
    private void ackJoinGroupRequest(String groupID, String member, String agree, final CallbackContext context) {
        ECGroupManager groupManager = ECDevice.getECGroupManager();
        // Only "0" rejects. Any other flag, including "1" or "", agrees to the join request.
        ECAckType type = "0".equals(agree) ? ECAckType.REJECT : ECAckType.AGREE;
        groupManager.ackJoinGroupRequest(groupID, member, type, new ECGroupManager.OnAckJoinGroupRequestListener() {
            @Override
            public void onAckJoinGroupRequestComplete(ECError error, String groupID, String member) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 查询特定群成员
     *
     * @param groupId
     * @param context
     */
    private void queryGroupMembers(String groupId, final CallbackContext context) {
        ECGroupManager groupManager = ECDevice.getECGroupManager();
        groupManager.queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {

            @Override
            public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members) {
                // A null member list takes the error branch even when errorCode is 200, and the
                // SDK's code and message are forwarded as they are.
                if (error.errorCode == 200 && members != null) {
                    ArrayList<YtxGroupMember> list = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        // Each ECGroupMember is converted with YtxGroupMember.copyFrom, so the
                        // JSON holds the wrapper's fields rather than the SDK object.
                        list.add(YtxGroupMember.copyFrom(members.get(i)));
                    }
                    String json = gson.toJson(list);
                    context.success(CommonUtils.getCallback(200, "", json));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 获取自己的群
     * @param context
     */
    private void queryOwnGroups(final CallbackContext context) {
        ECDevice.getECGroupManager()
                .queryOwnGroups(ECGroupManager.Target.GROUP, new ECGroupManager.OnQueryOwnGroupsListener() {
                    @Override
                    public void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups) {
                        if (200 == error.errorCode) {
                            List<YtxGroup> ecGroups = new ArrayList<>();
                            for (int i = 0; i < groups.size(); i++) {
                                ecGroups.add(YtxGroup.copyFrom(groups.get(i)));
                            }
                            String json = gson.toJson(ecGroups);
                            context.success(CommonUtils.getCallback(200, "", json));
                        } else {
                            context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                        }
                    }
                });

    }

    /**
     * The callType comes from the stored ECDevice_CALLTYPE value. Any value other than 1 accepts
     * the call without creating video views.
     */
    private void acceptCall(String callId, int callType) {
        // 类型 1 为视频通话，需要先设置视频显示
        if (callType == 1) {
            setVideoView();
        }
        ECDevice.getECVoIPCallManager().acceptCall(callId);
    }

    /**
     * 发起视频通话
     *
     * @param account  被叫账号
     * @param param    URL参数，格式为 参数<rongxin>图片URL
     * @param username 用户姓名
     */
    private void videoCall(String account, String param, String username, final CallbackContext context) {
        // The display name is stored on the shared plugin user before the call starts, so the call
        // screen can read it.
        CommonUtils.getPluginUser().setUserName(username);
        // Splits param on the marker "<rongxin>". For example "p<rongxin>img" sets the avatar URL
        // to "img" and passes "p" on as param. Without the marker, the split gives one element, so
        // param is unchanged and the URL keeps its earlier value. Parts after the second one are
        // ignored.
        String[] split = param.split("<rongxin>");
        if (split != null && split.length >= 2) {
            CommonUtils.getPluginUser().setUrl(split[1]);
            param = split[0];

        }
        // The callee account is passed in two argument positions, along with the fixed "@chat" and
        // false. The listener's call-end method is empty, so the end of a call is not reported to
        // this plugin's callback.
        Voip.startCallAction(mContext, ECVoIPCallManager.CallType.VIDEO, param, account, account, "@chat",
                false, new IVoIPCallBack() {
                    @Override
                    public void onVoipCallEnd(ECVoIPCallManager.CallType callType, String userId, String number,
                                              boolean connected, int duration, long startTime, long endTime) {
                    }

                    @Override
                    public void onVoipBindView(Context viewContext, String account, TextView nameView, ImageView avatarView) {
                        // The avatar is loaded at bind time from whatever URL the plugin user
                        // holds then, which is the value the most recent call set.
                        Glide.with(viewContext).load(CommonUtils.getPluginUser().getUrl()).into(avatarView);
                    }
                });
    }

    /**
     * Builds a local preview view and a remote view, both cropped to fill. They and a new capture
     * view are handed to the setup manager only when it exists; otherwise the views are simply
     * dropped.
     */
    private void setVideoView() {
        ECOpenGlView surfaceView_local = new ECOpenGlView(mContext);
        surfaceView_local.setGlType(ECOpenGlView.RenderType.RENDER_PREVIEW);
        surfaceView_local.setAspectMode(ECOpenGlView.AspectMode.CROP);

        ECOpenGlView surfaceView_remote = new ECOpenGlView(mContext);
        surfaceView_remote.setGlType(ECOpenGlView.RenderType.RENDER_REMOTE);
        surfaceView_remote.setAspectMode(ECOpenGlView.AspectMode.CROP);
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        if (manager != null) {
            ECCaptureView captureView = new ECCaptureView(mContext);
            manager.setCaptureView(captureView);
            // The local preview surface goes first and the remote surface second, matching the
            // render types set above.
            manager.setGlDisplayWindow(surfaceView_local, surfaceView_remote);
        }
    }

    private void setMute(boolean mute, CallbackContext context) {
        ECVoIPSetupManager manager = ECDevice.getECVoIPSetupManager();
        manager.setMute(mute);
        // Answers 200 straight after setMute, because there is no SDK listener to wait for.
        context.success(CommonUtils.getCallback(200));
    }

    private void quitGroup(String groupId, final CallbackContext context) {
        ECDevice.getECGroupManager().quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {

            @Override
            public void onQuitGroupComplete(ECError error, String groupId) {
                // The same code check applies in quitGroup, deleteGroupMember, inviteJoinGroup,
                // setStickyTopStatus, revokeMessage, setMuteNotification and transferGroup. A 200
                // gives a bare 200 result, and any other code is forwarded with its message.
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 申请加入指定ID的群组
     *
     * @param groupId  群Id
     * @param declared 加入申请说明
     */
    private void joinGroup(String groupId, String declared, final CallbackContext context) {
        ECGroupManager groupManager = ECDevice.getECGroupManager();
        groupManager.joinGroup(groupId, declared, new ECGroupManager.OnJoinGroupListener() {

            @Override
            public void onJoinGroupComplete(ECError error, String groupId) {
                if (200 == error.errorCode || 590017 == error.errorCode) {// 590017 同样视为成功
                    // Both accepted codes are answered as a plain 200, so the web side cannot tell
                    // them apart.
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 删除群成员
     *
     * @param groupId 群Id
     * @param member  群成员
     */
    private void deleteGroupMember(String groupId, String member, final CallbackContext context) {
        // Removes one member per call. Several members need repeated deleteGroupMember actions.
        ECDevice.getECGroupManager().deleteGroupMember(groupId, member, new ECGroupManager.OnDeleteGroupMembersListener() {

            @Override
            public void onDeleteGroupMembersComplete(ECError error, String groupId, String member) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 根据类型搜索群
     * @param keyWord  搜索群关键字
     * @param type  "1" 代表根据群Id搜索，其他代表根据群名称搜索
     */
    private void searchPublicGroups(String type, String keyWord, final CallbackContext context) {
        // Builds the match object with the search type first, then the keyword, before the
        // asynchronous search.
        ECGroupMatch ecGroupMatch = new ECGroupMatch("1".equals(type) ? ECGroupMatch.SearchType.GROUPID : ECGroupMatch.SearchType.GROUPNAME);
        ecGroupMatch.setKeywords(keyWord);
        ECDevice.getECGroupManager().searchPublicGroups(ecGroupMatch, new ECGroupManager.OnSearchPublicGroupsListener() {
            @Override
            public void onSearchPublicGroupsComplete(ECError error, List<ECGroup> groups) {
                // As in queryGroupMembers, a null list is answered as an error, even alongside
                // code 200.
                if (error.errorCode == 200 && groups != null) {
                    List<YtxGroup> list = new ArrayList<>();
                    for (int i = 0; i < groups.size(); i++) {
                        list.add(YtxGroup.copyFrom(groups.get(i)));
                    }
                    String json = gson.toJson(list);
                    context.success(CommonUtils.getCallback(200, "", json));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 邀请好友加入群
     *
     * @param groupId  群Id
     * @param inviter  群邀请人账号
     * @param invitees 被邀请好友列表
     */
    private void inviteJoinGroup(String groupId, String inviter, String[] invitees, final CallbackContext context) {
        ECGroupManager groupManager = ECDevice.getECGroupManager();
        // InvitationMode.FORCE_PULL is always used. The invitees come straight from the JSON array
        // that execute copied.
        groupManager.inviteJoinGroup(groupId, inviter, invitees, ECGroupManager.InvitationMode.FORCE_PULL, new ECGroupManager.OnInviteJoinGroupListener() {
            @Override
            public void onInviteJoinGroupComplete(ECError error, String groupId, String[] invitees) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 创建群
     *
     * @param groupName     群名称
     * @param groupDeclare  群说明
     * @param groupPermiss  群权限 "0"自动加入,"1"需要验证,其他为私有
     */
    private void createGroup(String groupName, String groupDeclare, String groupPermiss, final CallbackContext context) {
        ECGroup group = new ECGroup();
        group.setName(groupName);
        group.setDeclare(groupDeclare);

        // New groups are always created with Scope.NORMAL and as non-discussion groups; only name,
        // declaration and permission come from the caller.
        group.setScope(ECGroup.Scope.NORMAL);
        // Maps the permission: "0" gives AUTO_JOIN, "1" gives NEED_AUTH, and anything else, for
        // example "2" or "", gives PRIVATE.
        group.setPermission("0".equals(groupPermiss) ? ECGroup.Permission.AUTO_JOIN : "1".equals(groupPermiss) ? ECGroup.Permission.NEED_AUTH : ECGroup.Permission.PRIVATE);
        group.setIsDiscuss(false);
        ECDevice.getECGroupManager().createGroup(group, new ECGroupManager.OnCreateGroupListener() {

            @Override
            public void onCreateGroupComplete(ECError error, ECGroup group) {
                if (error.errorCode == 200) {
                    // On success the group returned by the SDK, not the local object built above,
                    // is copied and sent as JSON.
                    YtxGroup ytxGroup = YtxGroup.copyFrom(group);
                    String json = gson.toJson(ytxGroup);
                    context.success(CommonUtils.getCallback(200, "", json));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }


    /**
     * 发送透传消息
     *
     * @param to
     * @param action
     * @param isSave
     * @param isOfflinePush
     * @param isSyncMsg
     * @param apsAlert
     */
    private void sendCmdMsg(String to, String action, String isSave, String isOfflinePush, String isSyncMsg, String apsAlert, final CallbackContext context) {
        // 创建一个Cmd类型消息实例
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.CMD);
        // 设置接收者, 根据消息接收者类型来区分单聊, 群聊消息发送
        msg.setTo(to);
        // The recipient also serves as the session id, so the message is filed under the
        // conversation with that recipient.
        msg.setSessionId(to);
        // 创建一个Cmd消息体
        ECCmdMessageBody msgBody = new ECCmdMessageBody(action);
        // Each flag is true only for the exact string "1". For example, "true" or "yes" gives
        // false.
        msgBody.setIsOfflinePush("1".equals(isOfflinePush));
        msgBody.setIsSyncMsg("1".equals(isSyncMsg));
        msgBody.setIsSave("1".equals(isSave));
        msg.setBody(msgBody);
        // The push alert text is attached to the message itself, apart from the body flags.
        msg.setApsAlert(apsAlert);

        try {

            // 调用SDK接口发送消息到服务器
            ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {

                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {

                    // When the SDK reports no message, the listener returns without answering
                    // either callback path.
                    if (message == null) {
                        return;
                    }

                    if (error.errorCode == 200) {
                        // A successful send is answered with the sent message copied into a
                        // YtxMessage and serialized, so the web side gets the SDK's view of the
                        // message.
                        YtxMessage msg = YtxMessage.copyFrom(message);
                        String json = gson.toJson(msg);
                        context.success(CommonUtils.getCallback(200, "", json));
                    } else {
                        context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                    }

                }

                @Override
                public void onProgress(String msgId, int totalByte,
                                       int progressByte) {

                }

            });


        } catch (Exception e) {
            // Catches exceptions thrown while sendMessage is being started, such as a null chat
            // manager, and answers 912 with the exception message. Failures reported later arrive
            // through the listener instead.
            context.error(CommonUtils.getCallback(912, e.getMessage()));
        }
    }

    /**
     * 获取置顶会话列表
     */
    private void getSessionsOfTop(final CallbackContext context) {
        // The chat manager is used without a null check here.
        ECDevice.getECChatManager().getSessionsOfTop(new ECChatManager.OnGetSessionsOfTopListener() {
            @Override
            public void onGetSessionsOfTopResult(ECError error, String[] tops) {
                if (error.errorCode == 200) {
                    try {
                        // The top list is answered as a JSON array of session ids, [] when none is pinned.
                        JSONArray jsonArray = new JSONArray(tops);
                        // The top-session array is answered as the third argument of the 200
                        // result.
                        context.success(CommonUtils.getCallback(200, "", jsonArray.toString()));
                    } catch (Exception e) {

                    }
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 置顶或者取消置顶会话
     *
     * @param id    会话ID
     * @param isTop 是否设置置顶, "0" 为 false,"1"为 true
     */
    private void setStickyTopStatus(String id, String isTop, final CallbackContext context) {
        // Only "1" pins the session. Any other value, including "", unpins it.
        ECDevice.getECChatManager().setSessionToTop(id, "1".equals(isTop), new ECChatManager.OnSetContactToTopListener() {
            @Override
            public void onSetContactResult(ECError error, String contact) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }
        });
    }

    /**
     * 撤回消息
     *
     * @param msg
     */
    private void revokeMessage(ECMessage msg, final CallbackContext context) {
        // The message rebuilt from the web side's JSON is revoked. The answer carries no message
        // data, only the code.
        ECDevice.getECChatManager().revokeMessage(msg, new ECChatManager.OnRevokeMessageListener() {

            @Override
            public void onRevokeMessage(ECError error, ECMessage message) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 发送文件
     *
     * @param sessionId
     * @param filePath
     */
    private void sendFile(String sessionId, final String filePath, final CallbackContext context) {
        // Nothing is sent unless the file exists and the session id is non-empty. In that case the
        // method returns before building a message.
        File file = new File(filePath);
        if (!file.exists() || TextUtils.isEmpty(sessionId)) {
            return;
        }
        final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
        msg.setTo(sessionId);
        msg.setSessionId(sessionId);
        ECFileMessageBody msgBody = new ECFileMessageBody();

        // The body records the local path, size in bytes, file name and extension, taken from the
        // file as it is at send time.
        msgBody.setLocalUrl(filePath);
        msgBody.setLength(file.length());
        msgBody.setFileName(file.getName());
        // The extension comes from getExtensionName on the full path; for example, "report.pdf"
        // gives "pdf".
        msgBody.setFileExt(getExtensionName(filePath));
        // Files are sent uncompressed.
        msgBody.setIsCompress(false);
        msg.setBody(msgBody);

        try {
            ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {
                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    if (message == null) {
                        return;
                    }
                    if (error.errorCode == 200) {
                        YtxMessage msg = YtxMessage.copyFrom(message);
                        String json = gson.toJson(msg);
                        context.success(CommonUtils.getCallback(200, "", json));
                    } else {
                        context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                }
            });
        } catch (Exception e) {
            context.error(CommonUtils.getCallback(912, e.getMessage()));
        }


    }

    /**
     * 发送图片
     *
     * @param sessionId
     * @param filepath
     * @param context
     */
    private void sendImage(final String sessionId, final String filepath, final CallbackContext context) {
        File file = new File(filepath);
        // Requires an existing, non-empty image file; a zero-length file is treated like a missing
        // one.
        if (!file.exists() || file.length() <= 0) return;
        final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        msg.setTo(sessionId);
        msg.setSessionId(sessionId);

        // Unlike sendFile, the image body sets no length or compression flag, only name, extension
        // and local path.
        ECImageMessageBody msgBody = new ECImageMessageBody();
        msgBody.setFileName(file.getName());
        msgBody.setFileExt(getExtensionName(filepath));
        msgBody.setLocalUrl(filepath);
        msg.setBody(msgBody);

        try {

            ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {

                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {

                    if (message == null) {
                        return;
                    }

                    if (error.errorCode == 200) {
                        YtxMessage msg = YtxMessage.copyFrom(message);
                        String json = gson.toJson(msg);
                        context.success(CommonUtils.getCallback(200, "", json));
                    } else {
                        context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                }

            });


        } catch (Exception e) {
            // As in the other senders, only exceptions thrown while starting the send reach this
            // catch.
            context.error(CommonUtils.getCallback(912, e.getMessage()));
        }

    }

    /**
     * 发起语音通话
     *
     * @param account  被叫账号
     * @param param    URL参数，格式为 参数<rongxin>图片URL
     * @param username 用户姓名
     */
    private void voiceCall(String account, String param, String username, final CallbackContext context) {
        // Same parameter handling as videoCall: the name is stored, the "<rongxin>" split sets the
        // avatar URL, and only the first part goes on as param. The call type here is VOICE.
        CommonUtils.getPluginUser().setUserName(username);
        String[] split = param.split("<rongxin>");
        if (split != null && split.length >= 2) {
            CommonUtils.getPluginUser().setUrl(split[1]);
            param = split[0];
        }
        Voip.startCallAction(mContext, ECVoIPCallManager.CallType.VOICE, param, account, account, "@chat", false,
                new IVoIPCallBack() {
                    @Override
                    public void onVoipCallEnd(ECVoIPCallManager.CallType callType, String userId, String number,
                                              boolean connected, int duration, long startTime, long endTime) {

                    }

                    @Override
                    public void onVoipBindView(Context viewContext, String account, TextView nameView, ImageView avatarView) {
                        // The avatar view is filled from the plugin user's current URL when the
                        // call screen binds its views.
                        Glide.with(viewContext).load(CommonUtils.getPluginUser().getUrl()).into(avatarView);
                    }
                });


    }

    /**
     * 发送文本消息
     *
     * @param to       会话标识 发送的消息至SessionId(使用方可根据此Id确定本地会话)
     * @param content  消息文本内容
     * @param atArr    @ 的对象
     * @param userData 消息开发者需要携带的数据
     */
    private void sendmsg(String to, String content, String[] atArr, String userData, final CallbackContext context) {
        try {
            // The whole build-and-send is inside the try, so an exception from creating the body
            // or from sendMessage is answered with 912.
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            // Only the recipient is set here. Unlike sendCmdMsg and the file senders, no session
            // id is assigned.
            msg.setTo(to);

            // 创建一个文本消息体，并添加到消息对象中
            ECTextMessageBody msgBody = new ECTextMessageBody(content);
            // An empty mention array leaves the body without mentioned members rather than setting
            // an empty list.
            if (atArr.length > 0) {
                msgBody.setAtMembers(atArr);
            }
            msg.setBody(msgBody);

            // Empty user data is not attached, so a message sent with "" carries no user data at
            // all.
            if (!TextUtils.isEmpty(userData)) {
                msg.setUserData(userData);
            }

            ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {

                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {

                    if (message == null) {
                        return;
                    }

                    if (error.errorCode == 200) {
                        YtxMessage msg = YtxMessage.copyFrom(message);
                        String json = gson.toJson(msg);
                        context.success(CommonUtils.getCallback(200, "", json));
                    } else {
                        context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                    }


                }

                @Override
                public void onProgress(String msgId, int totalByte,
                                       int progressByte) {
                }
            });

        } catch (Exception e) {
            Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
            context.error(CommonUtils.getCallback(912, e.getMessage()));
        }

    }


    /**
     * Returns the text after the last '.', or "" when there is none. Examples: "a.jpg" gives
     * "jpg", "archive.tar.gz" gives "gz", "name." gives "" because the dot is the final character,
     * and null or "" gives "".
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }


    /**
     * 消息免打扰
     *
     * @param targetId 需要设置(取消)的的帐号或者群id
     * @param opt      "0"取消免打扰,"1"设置免打扰
     */
    private void setMuteNotification(String targetId, String opt, final CallbackContext context) {
        // Only "1" turns do-not-disturb on for the account or group; any other value turns it off.
        ECDevice.setMuteNotification(targetId, opt.equals("1"), new ECDevice.OnSetDisturbListener() {
            @Override
            public void onResult(ECError error) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 解散群
     *
     * @param groupID 群组groupID
     */
    private void deleteGroup(String groupID, final CallbackContext context) {
        ECDevice.getECGroupManager().deleteGroup(groupID, new ECGroupManager.OnDeleteGroupListener() {
            @Override
            public void onDeleteGroupComplete(ECError error, String groupId) {
                if (error.errorCode == 200) {
                    // On success the deleted group's id is sent back as the third argument of the
                    // result.
                    context.success(CommonUtils.getCallback(200,"",groupId));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 群组权限转让
     *
     * @param groupID 群组ID
     * @param member  目标群成员账号
     */
    private void transferGroup(String groupID, String member, final CallbackContext context) {
        // Ownership moves through setGroupMemberRole with the TRANSFER role. The member argument
        // must be the target member's account.
        ECDevice.getECGroupManager().setGroupMemberRole(groupID, member, ECGroupManager.ECGroupMemberRole.TRANSFER, new ECGroupManager.OnSetGroupMemberRoleListener() {
            @Override
            public void onSetGroupMemberRoleComplete(ECError error, String member) {
                if (error.errorCode == 200) {
                    context.success(CommonUtils.getCallback(200));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }
        });
    }

    /**
     * 修改群名称和描述
     *
     * @param groupId
     * @param groupName
     * @param groupDeclare
     */
    private void modifyGroupName(String groupId, String groupName, String groupDeclare, final CallbackContext context) {
        // Changes the group in two asynchronous steps. It first fetches the group detail and then
        // sends the whole modified group back, so fields that are not edited keep their server
        // values.
        final ECGroupManager manager = ECDevice.getECGroupManager();
        manager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailComplete(final ECError ecError, final ECGroup ecGroup) {
                // A null group or a non-200 code stops here with the detail call's error.
                // modifyGroup is then never called.
                if (ecGroup == null || ecError.errorCode != 200) {
                    context.error(CommonUtils.getCallback(ecError.errorCode, ecError.errorMsg));
                    return;
                }
                if (!TextUtils.isEmpty(groupName)) {
                    ecGroup.setName(groupName);
                }
                if (!TextUtils.isEmpty(groupDeclare)) {
                    ecGroup.setDeclare(groupDeclare);
                }
                // Runs inside the detail listener, so it starts only after the current group data
                // has arrived.
                manager.modifyGroup(ecGroup, new ECGroupManager.OnModifyGroupListener() {
                    @Override
                    public void onModifyGroupComplete(ECError ecError, ECGroup group) {
                        if (ecError.errorCode == 200) {
                            // The JSON answer is built from the group that modifyGroup returns,
                            // not from the local copy that was edited.
                            YtxGroup ytxGroup = YtxGroup.copyFrom(group);
                            String json = gson.toJson(ytxGroup);
                            context.success(CommonUtils.getCallback(200, "", json));
                        } else {
                            context.error(CommonUtils.getCallback(ecError.errorCode, ecError.errorMsg));
                        }

                    }
                });
            }
        });
    }

    @SuppressWarnings("unused")
    private void modifyGroupDeclare(final String groupId, final String groupDeclare, final CallbackContext context) {
        final ECGroupManager manager = ECDevice.getECGroupManager();
        manager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailComplete(final ECError ecError, final ECGroup group) {
                if (group == null || ecError.errorCode != 200) {
                    context.error(CommonUtils.getCallback(ecError.errorCode, ecError.errorMsg));
                    return;
                }
                group.setDeclare(groupDeclare);
                manager.modifyGroup(group, new ECGroupManager.OnModifyGroupListener() {
                    @Override
                    public void onModifyGroupComplete(ECError error, ECGroup ecGroup) {
                        if (error.errorCode == 200) {
                            YtxGroup ytxGroup = YtxGroup.copyFrom(ecGroup);
                            String json = gson.toJson(ytxGroup);
                            context.success(CommonUtils.getCallback(200, "", json));
                        } else {
                            context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                        }

                    }
                });
            }
        });
    }

    /**
     * 开启录音
     *
     * @param sessionID
     * @param context
     */
    private void startVoiceRecording(String sessionID, final CallbackContext context) {
        // The file name is the MD5 of the current time in milliseconds plus ".amr". Two starts in
        // the same millisecond would produce the same name.
        final String voiceName = CommonUtils.md5(System.currentTimeMillis() + "");
        final String fileName = voiceName + ".amr";
        // Without a voice directory the method returns before any state changes, and no callback
        // is answered.
        if (CommonUtils.getVoicePathName() == null) {
            return;
        }

        // A second start while already recording is ignored. The state is set to RECORD_ING before
        // the SDK call, so the check holds from that point.
        if (getRecordState() == RECORD_ING) {
            return;
        }
        setRecordState(RECORD_ING);

        final ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
        msg.setTo(sessionID);
        msg.setUserData("msgExt://amr");

        // The body starts with duration 0. handleRecordResult replaces it with the measured length
        // before sending.
        ECVoiceMessageBody msgBody = new ECVoiceMessageBody(new File(CommonUtils.getVoicePathName(), fileName), 0);
        msg.setBody(msgBody);
        // mPreMessage and mVoiceChatManager are kept for the stop action, which must use the same
        // message and manager as this start.
        mPreMessage = msg;
        mVoiceChatManager = ECDevice.getECChatManager();
        // 调用语音录制接口
        mVoiceChatManager.startVoiceRecording(msg, new ECChatManager.OnRecordTimeoutListener() {
            @Override
            public void onRecordingTimeOut(long duration) {
                // A timeout is handled as a send (cancel false, sendVoice true), not as a cancel.
                handleRecordResult(false, true, context);
            }

            @Override
            public void onRecordingAmplitude(double amplitude) {
            }
        });
    }

    /**
     * 结束录音or取消
     *
     * @param cancel  取消录音
     * @param context
     */
    private void cancelOrSendVoiceRecording(boolean cancel, final CallbackContext context) {
        // cancel and sendVoice are always opposite here. "1" cancels and deletes the file; any
        // other value sends it.
        handleVoiceRecordAction(cancel, !cancel, context);
    }

    /**
     * Used by startVoiceRecording and handleRecordResult to decide whether a recording is in
     * progress.
     */
    public int getRecordState() {
        synchronized (mLock) {
            return mRecordState;
        }
    }

    public void setRecordState(int state) {
        synchronized (mLock) {
            mRecordState = state;
        }
    }

    /**
     * 完成或者取消语音留言录制(与语音留言录制发起操作一一对应)
     *
     * @param cancel    是否取消语音
     * @param sendVoice 是否发送语音数据
     * @param context
     */
    private void handleVoiceRecordAction(final boolean cancel, final boolean sendVoice, final CallbackContext context) {
        // Returns when no recording has been started since this plugin was created. In that case
        // the action's callback gets no answer.
        if (mVoiceChatManager == null) {
            return;
        }
        //SDK停止录制语音
        mVoiceChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {

            @Override
            public void onRecordingComplete() {
                handleRecordResult(cancel, sendVoice, context);
            }
        });


    }

    /**
     * The RECORD_ING guard lets each recording be handled once. If a timeout has already handled
     * it, a later stop finds RECORD_IDLE and returns at once.
     */
    private void handleRecordResult(boolean cancel, boolean sendVoice, final CallbackContext context) {
        int voiceSeconds = 0;

        if (getRecordState() != RECORD_ING) {
            return;
        }

        // Reads the local path from the body created in startVoiceRecording, so the file checked
        // is the one just recorded.
        ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) mPreMessage.getBody();
        File voiceFile = new File(voiceBody.getLocalUrl());
        boolean tooShort = true;
        if (voiceFile != null && voiceFile.exists()) {
            // The recording is short when voiceSeconds * 1000 < 1000, that is when voiceSeconds is
            // below 1. A value of 0 gives 0 < 1000, so it is short; 1 gives 1000 < 1000, so it is
            // not. If the file is missing, tooShort keeps its initial true.
            voiceSeconds = CommonUtils.calculateVoiceTime(voiceFile.getAbsolutePath());
            // 少于1秒不发送
            tooShort = (voiceSeconds * 1000) < 1000;
        } else {
            voiceSeconds = 0;
        }

        // The state returns to idle before any answer or send, so a new recording can start even
        // while this send is still in progress.
        setRecordState(RECORD_IDLE);

        // 录音时间太短
        if (tooShort && !cancel) {
            // Applies only when not cancelling. For example, cancel=false with voiceSeconds 0
            // gives error 1000, while cancel=true with the same file moves on to deletion.
            context.error(CommonUtils.getCallback(1000, "语音文件长度太短"));
            return;
        }

        // Either cancel or a false sendVoice discards the recording. The file is deleted and 200
        // is answered, and nothing is sent.
        if (cancel || mPreMessage == null || !sendVoice) {
            if (voiceFile != null) {
                voiceFile.delete();
            }
            context.success(CommonUtils.getCallback(200));
            return;
        }

        // This is the same body created in startVoiceRecording. Its duration is set to the
        // voiceSeconds measured above.
        ECVoiceMessageBody messageBody = (ECVoiceMessageBody) mPreMessage.getBody();
        // The duration is the voiceSeconds measured above; an earlier check guarantees it is at
        // least 1 here.
        messageBody.setDuration(voiceSeconds);
        mPreMessage.setBody(messageBody);
        // 发送语音消息
        mVoiceChatManager.sendMessage(mPreMessage, new ECChatManager.OnSendMessageListener() {

            @Override
            public void onSendMessageComplete(ECError error, ECMessage message) {
                if (error.errorCode == 200) {
                    YtxMessage msg = YtxMessage.copyFrom(message);
                    String json = gson.toJson(msg);
                    context.success(CommonUtils.getCallback(200, "", json));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }

            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {

            }
        });

    }

    /**
     * 发送视频消息
     *
     * @param sessionID
     * @param filePath
     * @param context
     */
    private void sendVideoMessage(final String sessionID, String filePath, final CallbackContext context) {
        File file = new File(filePath);

        // Requires a non-empty path that names an existing, non-empty file; otherwise the method
        // returns before building a message.
        if (TextUtils.isEmpty(filePath) || !file.exists() || file.length() == 0) {
            return;
        }

        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VIDEO);
        msg.setTo(sessionID);
        msg.setSessionId(sessionID);
        ECVideoMessageBody msgBody = new ECVideoMessageBody();


        // The rotation starts as "0" and is replaced by the video's rotation metadata when the
        // file can be read.
        String rotate = "0";
        /* 解析宽高、旋转角 */
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // If setDataSource throws, the catch skips the metadata reads. Width and height stay
            // unset and the rotation stays "0".
            mmr.setDataSource(filePath);

            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // The width and height strings are converted by CommonUtils.getInt with -1 passed as
            // the fallback.
            msgBody.setWidth(CommonUtils.getInt(width, -1));
            msgBody.setHeight(CommonUtils.getInt(height, -1));
        } catch (Exception e) {
        } finally {
            try {
                // The retriever is released in finally whatever happened above, and any failure on
                // release is ignored.
                mmr.release();
            } catch (Exception e) {
            }
        }

        msgBody.setFileName(CommonUtils.getFilename(filePath));
        msgBody.setFileExt(CommonUtils.getExtensionName(filePath));
        msgBody.setLocalUrl(filePath);
        msgBody.setLength(file.length());
        msg.setBody(msgBody);

        UserData userData = UserData.getInstance();
        // The user data is cleared first, so create() encodes only the rotation entry for this
        // message.
        userData.clear();
        userData.appendUserData("rotation", rotate);
        msg.setUserData(userData.create());


        ECDevice.getECChatManager().sendMessage(msg, new ECChatManager.OnSendMessageListener() {

            @Override
            public void onSendMessageComplete(ECError error,
                                              ECMessage message) {
                // A successful send answers with the copied message JSON; otherwise the SDK's code
                // and message are forwarded.
                if (error.errorCode == 200) {
                    YtxMessage msg = YtxMessage.copyFrom(message);
                    String json = gson.toJson(msg);
                    context.success(CommonUtils.getCallback(200, "", json));
                } else {
                    context.error(CommonUtils.getCallback(error.errorCode, error.errorMsg));
                }
            }

            @Override
            public void onProgress(String msgId, int totalByte,
                                   int progressByte) {
            }

        });


    }
}
