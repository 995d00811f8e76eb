/*
 * Connects a web page, through Cordova, to a wearable that the VPOperateManager SDK drives: the
 * page calls execute with an action name, and device events come back as small JSON texts on a
 * kept-alive callback. Scanning first checks the location permission, may ask the user to enable
 * Bluetooth, and then runs the SDK scan. Connecting registers a status listener. Once
 * notifications succeed, the password handshake records device details such as watchDataDay, which
 * the later sleep, HRV and half-hour reads pass to the SDK. The callback from the most recent
 * execute call is shared state, and every asynchronous result goes to it, whatever action started
 * it.
 */
package com.lanrinex.android;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.veepoo.protocol.VPOperateManager;
import com.veepoo.protocol.listener.base.IABleConnectStatusListener;
import com.veepoo.protocol.listener.base.IABluetoothStateListener;
import com.veepoo.protocol.listener.base.IBleWriteResponse;
import com.veepoo.protocol.listener.base.IConnectResponse;
import com.veepoo.protocol.listener.base.INotifyResponse;
import com.veepoo.protocol.listener.data.ICustomSettingDataListener;
import com.veepoo.protocol.listener.data.IDeviceFuctionDataListener;
import com.veepoo.protocol.listener.data.IFatigueDataListener;
import com.veepoo.protocol.listener.data.IHRVOriginDataListener;
import com.veepoo.protocol.listener.data.IHeartDataListener;
import com.veepoo.protocol.listener.data.ILightDataCallBack;
import com.veepoo.protocol.listener.data.IOriginDataListener;
import com.veepoo.protocol.listener.data.IPersonInfoDataListener;
import com.veepoo.protocol.listener.data.IPwdDataListener;
import com.veepoo.protocol.listener.data.ISleepDataListener;
import com.veepoo.protocol.listener.data.ISocialMsgDataListener;
import com.veepoo.protocol.listener.data.ISpo2hBreathBreakRemainListener;
import com.veepoo.protocol.listener.data.ISpo2hDataListener;
import com.veepoo.protocol.listener.data.ISportDataListener;
import com.veepoo.protocol.model.datas.BreathBreakRemindData;
import com.veepoo.protocol.model.datas.FatigueData;
import com.veepoo.protocol.model.datas.FunctionDeviceSupportData;
import com.veepoo.protocol.model.datas.FunctionSocailMsgData;
import com.veepoo.protocol.model.datas.HRVOriginData;
import com.veepoo.protocol.model.datas.HalfHourRateData;
import com.veepoo.protocol.model.datas.HalfHourSportData;
import com.veepoo.protocol.model.datas.HeartData;
import com.veepoo.protocol.model.datas.OriginData;
import com.veepoo.protocol.model.datas.OriginHalfHourData;
import com.veepoo.protocol.model.datas.PersonInfoData;
import com.veepoo.protocol.model.datas.PwdData;
import com.veepoo.protocol.model.datas.SleepData;
import com.veepoo.protocol.model.datas.SleepPrecisionData;
import com.veepoo.protocol.model.datas.Spo2hData;
import com.veepoo.protocol.model.datas.SportData;
import com.veepoo.protocol.model.enums.EFunctionStatus;
import com.veepoo.protocol.model.enums.EHeartStatus;
import com.veepoo.protocol.model.enums.EOprateStauts;
import com.veepoo.protocol.model.enums.ESex;
import com.veepoo.protocol.model.settings.CustomSettingData;
import com.veepoo.protocol.model.settings.ReadOriginSetting;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

/**
 * Cordova calls initialize before it routes any action to execute, so cordova, appActivity,
 * appContext and mVpoperateManager are set before the action methods below run.
 */
public class VpbHealth extends CordovaPlugin{

    /**
     * Used as the request code for the Bluetooth-enable prompt; onActivityResult reports a cancel
     * to the page only for request codes above zero, which this value meets.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Replaced on every execute call and null until the first one; sendPageMsg and sendPageMsgJson
     * silently drop messages while it is null.
     */
    private CallbackContext connectCallbackContext;
    public static final String TAG = "VpbHealth";
    private BluetoothAdapter mBAdapter;
    private BluetoothManager mBManager;
    private BluetoothLeScanner mBScanner;
    private VPOperateManager mVpoperateManager;
    /**
     * Set true only in mConnectResponse on success and cleared only by the status listener on
     * disconnect, so the connect action can answer without reconnecting.
     */
    private boolean connected = false;
    /**
     * Overwritten by each connect call and later sent by pwdConfirm, so the handshake uses the
     * password the page last passed to connect.
     */
    private String password = "0000";
    private CordovaInterface cordova;
    private Activity appActivity;
    private Context appContext;
    // 在主线程弹出消息内容
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj must be non-null here; sendMsg stores its text there, and toString returns that
            // text for the Toast.
            String text = msg.obj.toString();
            Toast.makeText(VpbHealth.this.cordova.getActivity(), text, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * One field is reused by every sendMsg call, so it only ever holds the most recently posted
     * message.
     */
    Message msg;

    private boolean isOadModel;// 是否是OAD模式
    /**
     * Copied from the isoadModel flag of a successful connectState and passed to confirmDevicePwd
     * as its last argument.
     */
    private boolean mIsOadModel;
    private boolean isInPttModel;
    private String deviceVersion;
    /**
     * Stays -1 until onPwdDataChange reports the device number during the handshake.
     */
    private int deviceNumber = -1;
    private String deviceTestVersion;
    /**
     * Set from the handshake's support data, and false when the device reports no status.
     */
    private boolean isNewSportCalc = false;// 是否支持新的运动计算方法
    private boolean isSleepPrecision = false;// 是否支持睡眠的精准度切换功能
    /**
     * Passed to readHrv, readHrvSingleDay, readSleep and readHalfHourData; any read made before
     * the handshake's support callback uses the default of 3.
     */
    private int watchDataDay = 3; // 根据手表的协议获取,获取每天数据的天数
    private int allMsgLength = 4;// 最多支持的条数，
    private int contactMsgLength = 0;// 最多支持的条数，
    /**
     * Request code handed to cordova.requestPermissions; onRequestPermissionResult does not
     * compare it, so it acts on any permission result this plugin receives.
     */
    final static int MY_PERMISSIONS_REQUEST_BLUETOOTH = 85;

    /**
     * These constants become the "name" field of the JSON texts the page receives, so renaming one
     * changes what the page must match on.
     */
    final static String CONNECT = "connect";
    final static String DISCONNECT = "disconnect";
    final static String PERMISSION = "permission";
    final static String STEP = "step";
    final static String HEART = "heart";
    final static String SPO2 = "spo2";
    final static String HRV = "hrv";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every action replaces the stored callback, so later scan, connect and data events are
        // delivered to the callback of whichever action ran last.
        this.connectCallbackContext = callbackContext;

        if (action.equals("showToast")) {
            String message = args.getString(0);
            Toast.makeText(this.cordova.getActivity(), message, Toast.LENGTH_SHORT).show();
            return true;
        }
        else if(action.equals("scanDevice")) {
            checkPermission();
            return true;
        }
        else if(action.equals("connect")) {
            // If a connection is already up, the MAC and password arguments are not read and the
            // page just receives "connected".
            if(connected){
                sendPageMsg(CONNECT,"connected");
            }else {
                // The first argument is the device MAC and the second the password; the result
                // arrives later through mConnectResponse and mNotifyResponse.
                connect(args.getString(0), args.getString(1));
            }
            return true;
        }
        else if(action.equals("disconnect")) {
            // The "disconnected" message goes out at once, without waiting for the watch;
            // connected is cleared only when the status listener sees STATUS_DISCONNECTED.
            disconnect();
            sendPageMsg(DISCONNECT,"disconnected");
            return true;
        }
        else if(action.equals("pwdConfirm")) {
            pwdConfirm();
            return true;
        }else if(action.equals("heartDetectStart")) {
            heartDetectStart();
            return true;
        }else if(action.equals("heartDetectStop")) {
            heartDetectStop();
            return true;
        }else if(action.equals("spo2DetectStart")) {
            spo2DetectStart();
            return true;
        }else if(action.equals("spo2DetectStop")) {
            spo2DetectStop();
            return true;
        }else if(action.equals("readSportStep")) {
            readSportStep();
            return true;
        }else if(action.equals("readSleep")) {
            // The first argument must be decimal integer text; Integer.parseInt throws
            // NumberFormatException otherwise, and that exception leaves execute uncaught.
            readSleep(Integer.parseInt(args.getString(0)));
            return true;
        }else if(action.equals("readBreathBreak")) {
            readBreathBreak();
            return true;
        }else if(action.equals("readHrv")) {
            readHrv();
            return true;
        }else if(action.equals("readFatigue")) {
            readFatigue();
            return true;
        }else if(action.equals("readHalfHourData")) {
            readHalfHourData(Integer.parseInt(args.getString(0)));
            return true;
        }else if(action.equals("readHrvSingleDay")) {
            readHrvSingleDay(Integer.parseInt(args.getString(0)));
            return true;
        }
        // Returning false makes Cordova report the action as invalid to the page.
        return false;
    }
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.cordova = cordova;
        this.appActivity = cordova.getActivity();
        // The application context outlives the activity and is used for the SDK instance and the
        // permission check.
        this.appContext = appActivity.getApplicationContext();
        try {
            mVpoperateManager = VPOperateManager.getMangerInstance(appContext);
            // The page learns of a failed SDK load only through this Toast; actions that use
            // mVpoperateManager will then throw.
            if (mVpoperateManager == null) {
                Toast.makeText(this.cordova.getActivity(), "SDK加载失败", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Registering here routes the result of the Bluetooth-enable prompt from checkBLE to
        // onActivityResult.
        this.cordova.setActivityResultCallback(this);
    }

    private void sendMsg(String msgStr,int what)
    {
        // Message.obtain reuses a pooled instance; what is set but handleMessage only reads obj.
        msg = Message.obtain();
        msg.what = what;              // 类似于接口中的方法名
        msg.obj  = msgStr;            // 相当于方法的参数
        mHandler.sendMessage(msg);
    }

    private void checkPermission() {
        // Runtime permissions do not exist up to API 22, so this path goes straight to scanDevice;
        // if Bluetooth is off there, the page gets "refuse" instead of an enable prompt.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            scanDevice();
            return;
        }
        int permission = ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // With the permission granted, initBLE continues to checkBLE, which either asks to enable
        // Bluetooth or starts scanning.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"checkPermission,PERMISSION_GRANTED");
            initBLE();

        } else if (permission == PackageManager.PERMISSION_DENIED) {
            Log.d(TAG,"checkPermission,PERMISSION_DENIED");
            // requestPermission checks the permission again before it decides whether to prompt.
            requestPermission();
        }
    }

    private void requestPermission() {
        int permission = ContextCompat.checkSelfPermission(this.appActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.appActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // When Android suggests showing a rationale, this branch proceeds to initBLE
                // without prompting for the permission.
                Log.d(TAG,"requestPermission,shouldShowRequestPermissionRationale");
                initBLE();
            } else {
                Log.d(TAG,"requestPermission,shouldShowRequestPermissionRationale else");
                // The answer comes back through onRequestPermissionResult, which starts the scan.
                cordova.requestPermissions(this, MY_PERMISSIONS_REQUEST_BLUETOOTH,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } else {
            // Reached only when the permission became granted between the two checks; nothing
            // further happens, so no scan starts on this path.
            Log.d(TAG,"requestPermission,shouldShowRequestPermissionRationale hehe");
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Only one permission is requested, so only the first result is checked; an empty array,
        // as for a dismissed dialog, counts as a refusal and sends "refuse".
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initBLE();
        } else {
            sendPageMsg(PERMISSION,"refuse");
        }
    }

    private void initBLE() {
        mBManager = (BluetoothManager) appContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBManager != null) {
            mBAdapter = mBManager.getAdapter();
        }
        // getBluetoothLeScanner exists only from API 21, so mBScanner stays null on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBScanner = mBAdapter.getBluetoothLeScanner();
        }

        // The Bluetooth adapter fields are filled before checkBLE runs; the scan itself goes
        // through mVpoperateManager.
        checkBLE();
    }

    private void checkBLE() {
        if (!BluetoothUtils.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer returns to onActivityResult with REQUEST_CODE, which initialize
            // made possible by registering this plugin.
            this.cordova.startActivityForResult(this, intent, REQUEST_CODE);
            Log.d(TAG, "蓝牙未开，请求开启");
        } else {
            Log.d(TAG, "蓝牙已开启，开始扫描...");
            scanDevice();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG,"onActivityResult: 请求码:" + requestCode + "--返回码:" + resultCode);
        // The switch tests the result code, not the request code, so any RESULT_OK delivered here
        // starts a scan; other result codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                scanDevice();
                break;
            case Activity.RESULT_CANCELED:
                // A cancelled enable prompt arrives with REQUEST_CODE 1, which passes this test,
                // so the page learns Bluetooth was refused.
                if(requestCode>0){
                    sendPageMsg(PERMISSION,"refuse");
                }
                break;
        }
    }

    private void scanDevice() {
        // Checked again because the user may have turned Bluetooth off since the last check; in
        // that case the page gets "refuse" and no scan starts.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            sendPageMsg(PERMISSION,"refuse");
            return;
        }
        // Scan progress and each device found are reported asynchronously to mSearchResponse.
        mVpoperateManager.startScanDevice(mSearchResponse);
    }

    private void connect(String macAddress, String passwordStr) {
        password = passwordStr;
        try {
            // The status listener is registered for this MAC before connecting so that a later
            // disconnect can clear connected.
            mVpoperateManager.registerConnectStatusListener(macAddress, mBleConnectStatusListener);
            // Success or failure of the link comes back in mConnectResponse; once notifications
            // are set up, mNotifyResponse runs the password handshake.
            mVpoperateManager.connectDevice(macAddress, passwordStr, mConnectResponse, mNotifyResponse);
        }catch (Exception e){
            e.printStackTrace();
            // Only a synchronous exception is reported here; asynchronous failures arrive as
            // CONNECT "false" from mConnectResponse.
            sendPageMsg(CONNECT,"false");
        }
    }

    private void disconnect() {
        try {
            mVpoperateManager.disconnectWatch(writeResponse);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void personinfoSync() {

        // Sends a fixed profile to the device; the page receives the operation status under the
        // name "personinfo".
        VPOperateManager.getMangerInstance(appContext).syncPersonInfo(writeResponse, new IPersonInfoDataListener() {
            @Override
            public void OnPersoninfoDataChange(EOprateStauts eOprateStauts) {
                sendPageMsg("personinfo",eOprateStauts.toString());
            }
        }, new PersonInfoData(ESex.MAN, 178, 60, 20, 8000));
    }

    private void pwdConfirm() {

        // Sends the stored password and OAD flag; the four listeners report device version,
        // supported functions, social-message support and custom settings, each as a separate page
        // message.
        VPOperateManager.getMangerInstance(appContext).confirmDevicePwd(writeResponse, new IPwdDataListener() {
            @Override
            public void onPwdDataChange(PwdData pwdData) {
                Log.d(TAG, "PwdData:\n" + pwdData.toString());
                // These values are kept in fields; only deviceVersion is forwarded to the page.
                deviceNumber=pwdData.getDeviceNumber();
                deviceVersion=pwdData.getDeviceVersion();
                deviceTestVersion=pwdData.getDeviceTestVersion();
                sendPageMsg("deviceVersion",String.valueOf(deviceVersion));
            }
        }, new IDeviceFuctionDataListener() {
            @Override
            public void onFunctionSupportDataChange(FunctionDeviceSupportData functionDeviceSupportData) {
                Log.d(TAG, "FunctionDeviceSupportData:\n" + functionDeviceSupportData.toString());
                EFunctionStatus newSport=functionDeviceSupportData.getNewCalcSport();
                // A null status is treated as unsupported, so isNewSportCalc ends up false unless
                // the device reports SUPPORT.
                if (newSport != null && newSport.equals(EFunctionStatus.SUPPORT)) {
                    isNewSportCalc = true;
                }else{
                    isNewSportCalc = false;
                }
                //根据手表的协议设置
                watchDataDay = functionDeviceSupportData.getWathcDay();
                contactMsgLength = functionDeviceSupportData.getContactMsgLength();
                allMsgLength = functionDeviceSupportData.getAllMsgLength();
                // Enum constants are singletons, so == is a valid comparison; anything other than
                // SUPPORT, including null, gives false.
                isSleepPrecision = functionDeviceSupportData.getPrecisionSleep() == EFunctionStatus.SUPPORT;
                sendPageMsg("watchDataDay",String.valueOf(watchDataDay));
            }
        }, new ISocialMsgDataListener() {
            @Override
            public void onSocialMsgSupportDataChange(FunctionSocailMsgData functionSocailMsgData) {
                Log.d(TAG, "FunctionSocailMsgData:\n" + functionSocailMsgData.toString());
                sendPageMsg("FunctionSocailMsgData",functionSocailMsgData.toString());
            }
        }, new ICustomSettingDataListener() {
            @Override
            public void OnSettingDataChange(CustomSettingData customSettingData) {
                Log.d(TAG, "FunctionCustomSettingData:\n" + customSettingData.toString());
                sendPageMsg("FunctionCustomSettingData",customSettingData.toString());
            }
        }, password, mIsOadModel);
    }

    public void sendPageMsg(String type,String msg) {
        if (connectCallbackContext != null) {
            // For example sendPageMsg("heart","72") delivers {"name": "heart","value":"72"}, so
            // the page always sees the value as a string.
            String sendJson = toJson(type,msg);
            PluginResult result = new PluginResult(PluginResult.Status.OK, sendJson);
            // Keeping the callback lets one page callback receive many results, such as each
            // device found during a scan.
            result.setKeepCallback(true);
            connectCallbackContext.sendPluginResult(result);
        }
    }

    public void sendPageMsgJson(String tag,String data) {
        if (connectCallbackContext != null) {
            // data is inserted unquoted and must already be valid JSON, such as Gson output or the
            // arrays built in onDayHrvScore; sendPageMsgJson("step", "{...}") gives {"name":
            // "step","value":{...}}, so the page gets an object, not a string.
            String sendJson = "{\"name\": \"" + tag +"\",\"value\":"+data+"}";
            PluginResult result = new PluginResult(PluginResult.Status.OK, sendJson);
            result.setKeepCallback(true);
            connectCallbackContext.sendPluginResult(result);
        }
    }

    public String toJson(String key, String value){
        // Wraps the pair from toHash in braces so it forms a complete JSON object.
        return "{" + toHash(key,value) +"}";
    }

    /**
     * String.valueOf turns a null value into the text null, which is then quoted, so a null date
     * reaches the page as the string "null".
     */
    public String toHash(String key,String value){
        // The value is always quoted and escaped, so the page receives it as a string even for
        // numbers; for example, toJson("connect","true") gives {"name": "connect","value":"true"}.
        return "\"name\": \"" + key + "\",\"value\":"+ JSONObject.quote(String.valueOf(value));
    }

    //获取设备连接状态
    private final IABleConnectStatusListener mBleConnectStatusListener = new IABleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // A disconnect clears the connected flag, so the next connect action connects again.
            if (status == Constants.STATUS_CONNECTED) {
                // A connected status is only logged; the page learns of success from
                // mConnectResponse.
                Log.d(TAG, "STATUS_CONNECTED");
            } else if (status == Constants.STATUS_DISCONNECTED) {
                Log.d(TAG, "STATUS_DISCONNECTED");
                connected = false;
            }
        }
    };


    //蓝牙状态监听
    private final IABluetoothStateListener mBluetoothStateListener = new IABluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            Log.d(TAG,"open=" + openOrClosed);
        }
    };

    //扫描设备返回
    private final SearchResponse mSearchResponse = new SearchResponse() {

        @Override
        public void onSearchStarted() {
            Log.d(TAG, "onSearchStarted");
            sendPageMsg("onSearchStarted","查找设备...");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            // Each device produces two messages, deviceName followed by deviceMac, so the page
            // pairs a name with the address that follows it.
            sendPageMsg("deviceName",device.getName());
            sendPageMsg("deviceMac",device.getAddress());
        }

        @Override
        public void onSearchStopped() {
            Log.d(TAG, "onSearchStopped");
            sendPageMsg("onSearchStopped","查找结束！");
        }

        @Override
        public void onSearchCanceled() {
            Log.d(TAG, "onSearchCanceled");
        }
    };

    //连接状态
    private final IConnectResponse mConnectResponse = new IConnectResponse() {
        @Override
        public void connectState(int code, BleGattProfile profile, boolean isoadModel) {
            // REQUEST_SUCCESS is the SDK's success code; any other code is reported as CONNECT
            // "false".
            if (code == REQUEST_SUCCESS) {
                sendPageMsg(CONNECT,"true");
                // This is the only place the flag is set true, and only on a successful connect;
                // the connect action checks it to answer without reconnecting until a disconnect.
                connected = true;
                // Stored so that the handshake started from mNotifyResponse can pass the device's
                // OAD state to confirmDevicePwd.
                mIsOadModel = isoadModel;
            } else {
                sendPageMsg(CONNECT,"false");
            }
        }
    };

    //特征值返回
    private final INotifyResponse mNotifyResponse = new INotifyResponse() {
        @Override
        public void notifyState(int state) {
            if (state == REQUEST_SUCCESS) {
                sendPageMsg("notify","true");
                // The handshake starts only after notifications are set up, so the device's
                // replies can reach the listeners in pwdConfirm.
                pwdConfirm();
            } else {
                // Unlike sendPageMsg, error sends a result without keep-callback, so this ends the
                // page's current callback.
                connectCallbackContext.error("监听失败，重新连接");
            }
        }
    };

    //写指令的返回监听
    class WriteResponse implements IBleWriteResponse {
        @Override
        public void onResponse(int code) {
            // Write results are only logged; a failed command never reaches the page.
            Log.d(TAG, "write cmd status:" + code);
        }
    }
    /**
     * One instance serves every command sent to the device.
     */
    private VpbHealth.WriteResponse writeResponse = new VpbHealth.WriteResponse();

    private void heartDetectStart(){
        VPOperateManager.getMangerInstance(appContext).startDetectHeart(writeResponse, new IHeartDataListener() {
            @Override
            public void onDataChange(HeartData heartData) {
                // Only readings with normal status reach the page, as text; the initial state and
                // other states send nothing.
                if (heartData.getHeartStatus() == EHeartStatus.STATE_HEART_NORMAL) {
                    sendPageMsg(HEART,String.valueOf(heartData.getData()));
                } else if (heartData.getHeartStatus() == EHeartStatus.STATE_INIT) {

                }
            }
        });
    }
    private void heartDetectStop(){

        VPOperateManager.getMangerInstance(appContext).stopDetectHeart(writeResponse);
    }
    private void readSportStep(){
        VPOperateManager.getMangerInstance(appContext).readSportStep(writeResponse, new ISportDataListener() {
            @Override
            public void onSportDataChange(SportData sportData) {
                Gson gson = new Gson();
                // Gson serializes every field of the runtime object, so the page sees the SDK's
                // field names as they are.
                String jsonStr = gson.toJson(sportData);
                sendPageMsgJson(STEP,jsonStr);
            }
        });
    }

    private void spo2DetectStart(){
        VPOperateManager.getMangerInstance(appContext).startDetectSPO2H(writeResponse, new ISpo2hDataListener() {
            @Override
            public void onSpO2HADataChange(Spo2hData spo2hData) {
                // Only the rate value is forwarded; the light signal below is only logged.
                sendPageMsg(SPO2,String.valueOf(spo2hData.getRateValue()));
            }
        }, new ILightDataCallBack() {
            @Override
            public void onGreenLightDataChange(int[] lightData) {
                Log.d(TAG, "血氧-光电信号:\n" + Arrays.toString (lightData));
            }
        });
    }
    private void spo2DetectStop(){
        VPOperateManager.getMangerInstance(appContext).stopDetectSPO2H(writeResponse, new ISpo2hDataListener() {
            @Override
            public void onSpO2HADataChange(Spo2hData spo2hData) {
                // The final reading after stopping is only logged, and the page receives nothing
                // for it.
                Log.d(TAG, "血氧-结束:\n" + spo2hData.toString());
            }
        });
    }
    private void readHrvSingleDay(int offsetDay) {
        // offsetDay comes from the page's first argument, and watchDataDay comes from the
        // handshake, or the default 3 before it.
        ReadOriginSetting readOriginSetting = new ReadOriginSetting(offsetDay, 1, true, watchDataDay);
        VPOperateManager.getMangerInstance(appContext).readHRVOriginBySetting(writeResponse, new IHRVOriginDataListener() {
            @Override
            public void onReadOriginProgress(float progress) {
                Log.d(TAG, "onReadOriginProgress=" + progress);
            }

            @Override
            public void onReadOriginProgressDetail(int day, String date, int allPackage, int currentPackage) {
                Log.d(TAG, "onReadOriginProgressDetail,day=" + day + ",date=" + date + ",allPackage=" + allPackage + ",currentPackage=" + currentPackage);
            }

            @Override
            public void onHRVOriginListener(HRVOriginData hrvOriginData) {
                Log.d(TAG, "返回HRV当天原始数据");
                toHash("rrRate",Arrays.toString(hrvOriginData.rrValue));
                toHash("rate",String.valueOf(hrvOriginData.getRate()));
                toHash("hrvRate",String.valueOf(hrvOriginData.getHrvValue()));
                Gson gson = new Gson();
                // The whole record is sent as a JSON object under the name "hrv".
                String jsonStr = gson.toJson(hrvOriginData);
                sendPageMsgJson(HRV,jsonStr);
            }

            @Override
            public void onDayHrvScore(int day, String date, int score) {
                toHash("day",String.valueOf(day));
                String datePair=toHash("date",date);
                String scorePair=toHash("hrvScore",String.valueOf(score));
                // For day 0, date d and score 80 the value is [{"name":
                // "day","value":"0"},{"name": "date","value":"d"},{"name":
                // "hrvScore","value":"80"}], an array of three single-pair objects.
                sendPageMsgJson(HRV,"[{"+toHash("day",String.valueOf(day))+"},{"+datePair+"},{"+scorePair+"}]");
            }

            @Override
            public void onReadOriginComplete() {
                Log.d(TAG, "onReadOriginComplete");
            }
        }, readOriginSetting);

    }

    private void readHrv() {
        // Reads HRV data for the device's day count, not a single day.
        VPOperateManager.getMangerInstance(appContext).readHRVOrigin(writeResponse, new IHRVOriginDataListener() {
            @Override
            public void onReadOriginProgress(float progress) {
                Log.d(TAG, "onReadOriginProgress=" + progress);
            }

            @Override
            public void onReadOriginProgressDetail(int day, String date, int allPackage, int currentPackage) {
                Log.d(TAG, "onReadOriginProgressDetail,day=" + day + ",date=" + date + ",allPackage=" + allPackage + ",currentPackage=" + currentPackage);
            }

            @Override
            public void onHRVOriginListener(HRVOriginData hrvOriginData) {
                Log.d(TAG, "返回HRV原始数据");
                // Unlike readHrvSingleDay, this sends the record's toString text, so the page gets
                // a quoted string rather than a JSON object.
                sendPageMsg(HRV,hrvOriginData.toString());
            }

            @Override
            public void onDayHrvScore(int day, String date, int score) {
                toHash("day",String.valueOf(day));
                String datePair=toHash("date",date);
                String scorePair=toHash("hrvScore",String.valueOf(score));
                // Uses the same array layout as the single-day read, so the page can parse day
                // scores from both reads alike.
                sendPageMsgJson(HRV,"[{"+toHash("day",String.valueOf(day))+"},{"+datePair+"},{"+scorePair+"}]");
            }

            @Override
            public void onReadOriginComplete() {
                Log.d(TAG, "onReadOriginComplete");
            }
        }, watchDataDay);
    }

    private void readSleep(int offsetDay) {
        VPOperateManager.getMangerInstance(appContext).readSleepDataSingleDay(writeResponse, new ISleepDataListener() {
            @Override
            public void onSleepDataChange(SleepData sleepData) {
                // Precision records (when the device supports them) and ordinary records both reach
                // the page, and the page is told "end" once reading completes.
                if (sleepData instanceof SleepPrecisionData && isSleepPrecision) {
                    Log.d(TAG, "精准睡眠数据-返回:" + sleepData.toString());
                    // Gson uses the runtime class, so precision records include their extra fields
                    // in the JSON; the two branches differ only in the log line.
                    sendPageMsgJson("sleep",new Gson().toJson(sleepData));
                } else {
                    Log.d(TAG, "普通睡眠数据-返回:" + sleepData.toString());
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(sleepData);
                    sendPageMsgJson("sleep",jsonStr);
                }
            }

            @Override
            public void onSleepProgress(float progress) {
                Log.d(TAG, "睡眠数据-读取进度:progress=" + progress);
            }

            @Override
            public void onSleepProgressDetail(String day, int packageNumber) {
                Log.d(TAG, "睡眠数据-读取进度:day=" + day + ",packagenumber=" + packageNumber);
            }

            @Override
            public void onReadSleepComplete() {
                Log.d(TAG, "睡眠数据-读取结束");
                // Sleep records and the "end" marker share the name "sleep"; the page must check
                // for the text "end" to tell them apart.
                sendPageMsg("sleep","end");
            }
        }, offsetDay, watchDataDay);
    }

    private void readFatigue() {

        // Each fatigue result from the device reaches the page as a JSON object named "fatigue".
        VPOperateManager.getMangerInstance(appContext).startDetectFatigue(writeResponse, new IFatigueDataListener() {
            @Override
            public void onFatigueDataListener(FatigueData fatigueData) {
                Log.d(TAG, "疲劳度:" + fatigueData.toString());
                Gson gson = new Gson();
                String jsonStr = gson.toJson(fatigueData);
                sendPageMsgJson("fatigue",jsonStr);

            }
        });
    }
    private void readBreathBreak() {

        // Each breath-break result reaches the page as a JSON object named "breath_break".
        VPOperateManager.getMangerInstance(appContext).readSBBR(writeResponse, new ISpo2hBreathBreakRemainListener() {
            @Override
            public void onSpo2hBreathBreakRemainDataChange(BreathBreakRemindData breathBreakRemindData) {
                Log.d(TAG, "呼吸停顿:" + breathBreakRemindData.toString());
                Gson gson = new Gson();
                String jsonStr = gson.toJson(breathBreakRemindData);
                sendPageMsgJson("breath_break",jsonStr);
            }
        });
    }

    /**************************************************************/
    private String sportsToCsv(List<HalfHourSportData> sportdatas){
        // Each entry adds clock, sport value and step value followed by a comma; for entries
        // (t1,3,10) and (t2,0,0) the loop builds t1,3,10,t2,0,0, with a trailing comma.
        String csv="";
        for (int i = 0; i < sportdatas.size(); i++) {
            HalfHourSportData data = sportdatas.get(i);
            csv +=data.getTime().getColck()+ "," + data.getSportValue() + "," +data.getStepValue()+",";
        }
        // The trailing comma is removed only when something was written, so an empty list gives an
        // empty string.
        if(csv.length()>0) csv = csv.substring(0,csv.length()-1);
        return csv;
    }
    private String ratesToCsv(List<HalfHourRateData> rateData){
        String csv="";
        for (int i = 0; i < rateData.size(); i++) {
            HalfHourRateData data = rateData.get(i);
            // Each entry adds two values, clock and rate; the trailing comma is removed below in
            // the same way.
            csv +=data.getTime().getColck()+ "," + data.getRateValue()+",";
        }

        if(csv.length()>0) csv = csv.substring(0,csv.length()-1);
        return csv;
    }

    private void readHalfHourData(int offsetDay){
        // Reads one day's original data at offsetDay; five-minute data and progress are ignored,
        // and only the half-hour summary goes to the page.
        VPOperateManager.getMangerInstance(appContext).readOriginDataSingleDay(writeResponse, new IOriginDataListener() {
            @Override
            public void onOringinFiveMinuteDataChange(OriginData originData) {
            }

            @Override
            public void onOringinHalfHourDataChange(OriginHalfHourData originHalfHourData) {
                Log.d(TAG, "健康数据[30分钟]-返回:");
                List<HalfHourSportData> sportdatas = originHalfHourData.getHalfHourSportDatas();
                String sportsCsv = sportsToCsv(sportdatas);
                // The page receives two flat CSV strings, sport before rate, and must split each
                // into groups of three and two values.
                sendPageMsg("half_hour_sport",sportsCsv);


                List<HalfHourRateData> rateData = originHalfHourData.getHalfHourRateDatas();
                String ratesCsv = ratesToCsv(rateData);
                sendPageMsg("half_hour_rate",ratesCsv);
            }

            @Override
            public void onReadOriginProgress(float v) {

            }

            @Override
            public void onReadOriginProgressDetail(int i, String s, int i1, int i2) {

            }

            @Override
            public void onReadOriginComplete() {
                // Completion is only logged; the page gets no end message for this read.
                Log.d(TAG, "健康数据-读取结束");
            }
        },offsetDay,1,watchDataDay);
    }
}
