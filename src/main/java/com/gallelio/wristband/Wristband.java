/*
 * Cordova plugin that passes JavaScript calls through to a Bluetooth wristband SDK. execute maps
 * each action name to a task on a worker thread; the tasks scan for devices, connect or
 * disconnect, report the connection state, read the latest step, heart, pressure, oxygen and
 * temperature values, or fetch one day of history. Replies arrive later in SDK listeners, are
 * wrapped in a Result, turned into JSON with Gson and sent with keep-callback set. Scan output
 * goes to scanCallback and everything else to wristbandCallback. The prompts for enabling
 * Bluetooth and granting permission both come back into scanDevice through the activity-result and
 * permission-result methods.
 */
package com.gallelio.wristband;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.BLEDevice;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.zhj.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeScanListener;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.zhj.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Wristband extends CordovaPlugin {
    private static final String TAG = Wristband.class.getSimpleName();

    /**
     * Set only by scanWristband. It receives device lists and scan-related errors, and later
     * actions leave it in place, so late scan messages still reach the caller that started the
     * scan.
     */
    private CallbackContext scanCallback;
    /**
     * Replaced at the start of every execute call, so connection events, current data and history
     * replies go to the context of the most recent action, even while an earlier request is still
     * pending.
     */
    private CallbackContext wristbandCallback;

    /**
     * Devices found in the current scan. It is cleared before each scan starts, filled by
     * onScanResult and sent whole when the scan completes.
     */
    private List<BLEDevice> showList = new ArrayList<>();
    private int isConnect;
    /**
     * Divisor for the handheld temperature reading: a raw 3650 becomes 36.5.
     */
    private float tempScale = 100.0f;//温度倍率

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This runs before the action is checked, so even an unrecognised action replaces the
        // stored context.
        wristbandCallback = callbackContext;
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);
            return true;
        } else if (action.equals("scanWristband")) {//扫描手环
            // Scan results use this context, and wristbandCallback was set to the same context
            // just above.
            scanCallback=callbackContext;
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
            return true;
        } else if(action.equals("connectWristband")){//连接手环
            String mac = args.getString(0);
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public  void  run(){
                   connectWristband(mac);
               }
            });
            return true;
        } else if(action.equals("disConnect")){//断开连接
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public void run() {
                   disConnect();
               }
            });
            return true;
        } else if(action.equals("getConnected")){//获取连接状态
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public  void  run() {
                   getConnected();
               }
            });
            return true;
        } else if(action.equals("getCurrentData")){//最新一条数据
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public  void run() {
                   getCurrentStep();
               }
            });
            return true;
        } else if(action.equals("getHistoryTemp")){//历史温度数据
            // Year, month and day come from indexes 0, 1 and 2 and are passed unchanged to the
            // SDK; the other three history actions read their arguments the same way.
            final int year=args.getInt(0);
            final int month=args.getInt(1);
            final int day=args.getInt(2);
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public void run() {
                   getHistoryTemp(year,month,day);
               }
            });
            return true;
        } else if(action.equals("getStepHistory")){//历史步数数据
            final int year=args.getInt(0);
            final int month=args.getInt(1);
            final int day=args.getInt(2);
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public void run() {
                   getStepHistory(year,month,day);
               }
            });
            return true;
        } else if(action.equals("getSleepHistory")){//历史睡眠数数据
            final int year=args.getInt(0);
            final int month=args.getInt(1);
            final int day=args.getInt(2);
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public void run() {
                   getSleepHistory(year,month,day);
               }
            });
            return true;
        }
        else if(action.equals("getHeartHistory")){//历史心率数据
            final int year=args.getInt(0);
            final int month=args.getInt(1);
            final int day=args.getInt(2);
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public void run() {
                   getHeartHistory(year,month,day);
               }
            });
            return true;
        }
        else if (action.equals("connectWristbandForMac")) { // 根据mac连接手环
            String mac = args.getString(0);
            cordova.getThreadPool().execute(new Runnable() {
               @Override
               public  void  run(){
                   connectWristbandForMac(mac);
               }
            });
            return true;
        }
        return false;
    }

    /**
     * Echo helper: it returns the message as success, or an error when the message is null or
     * empty.
     */
    private void coolMethod(String message, CallbackContext callbackContext) {
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    private void init() {
        Log.e(TAG,"getPackageName========="+cordova.getContext().getPackageName());
        // The SDK is initialised before every scan. Scanning starts only if init reports code 1,
        // and otherwise an error goes to the scan callback.
        BluetoothLe.getDefault().init(cordova.getContext(), new BleCallbackWrapper() {
            @Override
            public void complete(int code, Object object) {
                super.complete(code, object);
                if (code==1){
                    Log.e(TAG,"SDK能使用");
                    scanDevice();
                }else{
                    Log.e(TAG,"SDK不能使用");
                    setScanResultError("SDK不能使用");
                }
            }

            @Override
            public void setSuccess() {
            }
        });
    }

    /**
     * 扫描设备。
     */
    private void scanDevice() {
        // When Bluetooth is off, this asks the user to turn it on with request code 100, registers
        // the plugin for the activity result and returns. onActivityResult case 100 calls
        // scanDevice again if the user agrees.
        if (!BluetoothLe.getDefault().isBluetoothOpen()){//if not open Bluetooth，open it.
            BluetoothLe.getDefault().enableBluetooth(cordova.getActivity(), 100);
            cordova.setActivityResultCallback(this);
            return;
        }
        // Android M 及以上手机 需要获取定位权限才能扫描到设备
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            //request permission
            if(!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                // Manifest here is android.Manifest from the imports. The request uses code 200
                // and returns; onRequestPermissionResult calls scanDevice again for each granted
                // entry.
                cordova.requestPermission(this,200,Manifest.permission.ACCESS_FINE_LOCATION);
                return ;
            }
        }
        // The list is cleared only after both checks pass, so a scan delayed by a prompt keeps the
        // previous list until the scan really starts.
        showList.clear();//清空数据
        if (BluetoothLe.getDefault().getScanning()){
            BluetoothLe.getDefault().stopScan();
        }
        // Period 3*1000, report delay 0. Each reported device is collected in onScanResult, and
        // the whole list is sent in onScanCompleted with type 4.
        BluetoothLe.getDefault().setScanPeriod(3*1000).setReportDelay(0).startScan(cordova.getActivity(), new OnLeScanListener() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
                BLEDevice bleDevice=new BLEDevice();//搜索到的手环的信息
                bleDevice.mDeviceAddress = device.getAddress();
                bleDevice.mDeviceName = device.getName();
                bleDevice.mRssi = rssi;
                bleDevice.setmBytes(scanRecord.getBytes());
                bleDevice.setParcelId(scanRecord.getParcelId());

                Log.e(TAG,"扫描到的设备----"+device.getAddress());
                // Duplicates are found through BLEDevice.equals. The list is re-sorted by
                // BLEDevice's natural ordering after each new entry, so it stays sorted at all
                // times.
                if (!showList.contains(bleDevice)){
                    showList.add(bleDevice);
                    Collections.sort(showList);//重新排序
                }
            }
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                Log.e(TAG,"扫描到设备：size======="+results.size());
                if (results.size()==0){
                    Result result=new Result();
                    result.result="未搜索到设备";
                    setScanResultOk(new Gson().toJson(result));
                }else{
                    Result result=new Result();
                    result.result=results;
                    setScanResultOk(new Gson().toJson(result));
                }
            }
            @Override
            public void onScanCompleted() {//扫描完成后，返回搜索到的设备
                // The scan is stopped before the reply is sent, and showList goes out as it
                // stands; an empty list is still sent.
                BluetoothLe.getDefault().stopScan();
                Result result=new Result();
                result.result=showList;
                result.type=4;
                String json=new Gson().toJson(result);
                Log.e(TAG,"扫描完成 json======="+json);
                setScanResultOk(json);
            }
            @Override
            public void onScanFailed(ScanBleException e) {
                Log.e(TAG,"扫描错误："+e.toString());
                // A scan failure is reported as an error on the scan callback.
                BluetoothLe.getDefault().stopScan();
                setScanResultError("扫描错误："+e.toString());
            }
        });
    }

    /**
     * This initialises the SDK first and then connects only on code 1. Without that, an error is
     * reported.
     */
    private void connectWristbandForMac(final String mac) {
        Log.e(TAG,"getPackageName========="+cordova.getContext().getPackageName());
        BluetoothLe.getDefault().init(cordova.getContext(), new BleCallbackWrapper() {
            @Override
            public void complete(int code, Object object) {
                super.complete(code, object);
                if (code==1){
                    Log.e(TAG,"SDK能使用");
                    connectWristband(mac);
                }else{
                    Log.e(TAG,"SDK不能使用");
                    // Here an init failure goes to wristbandCallback as a plain error, not to the
                    // scan channel.
                    wristbandCallback.error("SDK不能使用");
                }
            }

            @Override
            public void setSuccess() {
            }
        });
    }

    /**
     * Does not initialise the SDK; init and connectWristbandForMac do that before they call it.
     * Connection events go to wristbandCallback with type 1 for ready, 2 for disconnected and 3
     * for failed.
     */
    private void connectWristband(final String mac) {
        isConnect=0;
        BluetoothLe.getDefault().setOnConnectListener(new OnLeConnectListener() {
            @Override
            public void onDeviceConnecting() {
            }
            @Override
            public void onDeviceConnected() {
            }
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt) {//连接成功
                Log.e(TAG,"手环连接成功");
                Result result=new Result();
                result.type=1;
                result.result="手环连接成功";
                setResult(new Gson().toJson(result));
            }
            @Override
            public void onDeviceDisconnected() {
                Log.e(TAG,"手环连接断开");
                Result result=new Result();
                result.type=2;
                result.result="手环连接断开";
                setResult(new Gson().toJson(result));
            }
            @Override
            public void onDeviceConnectFail(ConnBleException conne) {
                Log.e(TAG,"手环连接失败");
                Result result=new Result();
                result.type=3;
                result.result="手环连接失败";
                setResult(new Gson().toJson(result));
            }
        });
        BluetoothLe.getDefault().startConnect(mac);
    }



    /**
     * Sends a bare text status instead of a Gson-wrapped Result, so JavaScript receives a plain
     * string for this action, unlike the others.
     */
    private boolean getConnected() {
        if (BluetoothLe.getDefault().getConnected()){
            setResult("蓝牙设备已连接");
        }else{
            setResult("蓝牙设备未连接");
        }
        return BluetoothLe.getDefault().getConnected();
    }

    /**
     * 断开连接
     */
    private void disConnect() {
        // Sends nothing to JavaScript itself. If the listener set in connectWristband fires, the
        // disconnect is reported there with type 2.
        BluetoothLe.getDefault().unBind(cordova.getContext());//断开连接

    }

    /**
     * 获取当前运动数据
     */
    private void getCurrentStep(){
        // Chained requests: step, then heart rate, then temperature. They share one map, and only
        // the temperature callback sends it; a failure at any stage sends its error instead.
        Map<String,Object> map=new HashMap<>();
        BleSdkWrapper.getCurrentStep(new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult result) {
                // result.data is cast to HealthSport. new Date reads getDate as epoch
                // milliseconds, and the time is formatted in the phone's default time zone.
                HealthSport curHealthSport = (HealthSport) result.data;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = simpleDateFormat.format(new Date(curHealthSport.getDate()));
                map.put("totalStepCount",curHealthSport.getTotalStepCount());
                map.put("totalDistance",curHealthSport.getTotalDistance());
                map.put("stepTime",format);
                // The next stage is requested only after the step values are in the map.
                getCurrentRate(map);
            }
            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }

    /**
     * Second stage. It adds heart rate, diastolic pressure (getFz), systolic pressure (getSs),
     * oxygen and their time, then passes the same map to getCurrentTmp.
     */
    private void getCurrentRate(final Map<String, Object> map) {
        BleSdkWrapper.getHeartRate(new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult result) {
                HealthHeartRate curHealthHeartRate = (HealthHeartRate) result.data;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String format = simpleDateFormat.format(new Date(curHealthHeartRate.getDate()));
                map.put("heartRate",curHealthHeartRate.getSilentHeart());
                map.put("diastolicPressure",curHealthHeartRate.getFz());
                map.put("systolicPressure",curHealthHeartRate.getSs());
                map.put("oxygen",curHealthHeartRate.getOxygen());
                map.put("bloodTime",format);
                getCurrentTmp(map);
            }
            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }


    private void getCurrentTmp(final Map<String, Object> map) {
        BleSdkWrapper.getCurrentTmp(new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult result) {
                // The handheld value takes priority. When getTmpHandler is nonzero, it is scaled
                // and stored as tmpHandler and the forehead value is not read. Otherwise a nonzero
                // forehead value is stored unscaled. If both are zero, no temperature key is
                // added, but tmpTime is still set.
                TempInfo curTmp = (TempInfo) result.data;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // tmpTime is the phone's current time, not a time reported by the device.
                String format = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                DecimalFormat tmpFormat=new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                Result reply=new Result();
                if (curTmp.getTmpHandler()!=0){
                    int tmp = Math.round(curTmp.getTmpHandler() / tempScale * 10) / 10;
                    // Example: raw 3650 / 100.0 gives 36.5, formatted as "36.5" and parsed back to
                    // 36.5; raw 3657 gives 36.57, which formats to "36.6". Locale.US keeps a dot
                    // separator, so Double.valueOf can parse the text whatever the default locale
                    // is.
                    map.put("tmpHandler",Double.valueOf(tmpFormat.format(curTmp.getTmpHandler()/tempScale)));
                }else if (curTmp.getTmpForehead()!=0){
                    map.put("tmpForehead",curTmp.getTmpForehead());
                }
                map.put("tmpTime",format);
                // The final reply has type 0 and holds the map built by all three stages.
                reply.result=map;
                reply.type=0;
                String json=new Gson().toJson(reply);
                Log.e(TAG,"获取最近一次数据 心率，血压，血氧，温度，步数-----"+json);

                setResult(json);
            }
            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }

    /**
     * 获取历史体温
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void getHistoryTemp(int year, int month, int day) {
        BleSdkWrapper.getHistoryTemp(year, month, day, new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult result) {
                // A call without isComplete sends nothing; only a completed result produces a
                // reply.
                if (result.isComplete){
                    Result reply=new Result();
                    // hasNext serves as the has-data flag here. When it is true, the TempInfo list
                    // is sent with type 1; when it is false, a no-data message is sent with type
                    // 0.
                    if(result.hasNext){
                        reply.result = (List<TempInfo>) result.data;
                        reply.type = 1;

                    }else{
                        reply.result="没有历史温度数据";
                        reply.type = 0;
                    }
                    String tempJson= new Gson().toJson(reply);
                    Log.e(TAG, "历史温度数据json=======" + tempJson);
                    setResult(tempJson);
                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }

    /**
     * 获取某天详细的步数数据
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void getStepHistory(int year, int month, int day) {
        // Same SDK call as getSleepHistory. This method replies with result.data as the step
        // items, while the sleep method uses result.sleepItems.
        BleSdkWrapper.getStepOrSleepHistory(year, month, day, new OnLeWriteCharacteristicListener() {

            @Override
            public void onSuccess(HandlerBleDataResult result) {

                if (result.isComplete){
                    Result reply=new Result();
                    if (result.hasNext) {//是否有历史数据
                        List<HealthSportItem> sportItems = (List<HealthSportItem>) result.data;//步数数据
                        List<HealthSleepItem> sleepItems = result.sleepItems;//睡眠数据
                        sportItems.get(0).getStepCount();
                        sportItems.get(0).getDistance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Only the first item is logged, so the list needs at least one item here;
                        // get(0) throws on an empty list.
                        String format = sdf.format(new Date(sportItems.get(0).getDate()));
                        Log.e(TAG, "步数：" + sportItems.get(0).getStepCount() + "\n距离：" + sportItems.get(0).getDistance() + "\n时间：" + format);
                        reply.result=sportItems;
                        reply.type = 1;
                    }else{
                        reply.result="没有历史步数数据";
                        reply.type = 0;
                    }
                    String sportJson= new Gson().toJson(reply);
                    Log.e(TAG, "历史步数数据json=======" + sportJson);
                    setResult(sportJson);
                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }
    /**
     * 获取某天详细的睡眠数据
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void getSleepHistory(int year, int month, int day) {
        // Same request and isComplete/hasNext handling as getStepHistory, but the reply holds
        // result.sleepItems instead of result.data.
        BleSdkWrapper.getStepOrSleepHistory(year, month, day, new OnLeWriteCharacteristicListener() {

            @Override
            public void onSuccess(HandlerBleDataResult result) {
                if (result.isComplete){
                    Result reply=new Result();
                    if (result.hasNext) {//是否有历史数据
                        List<HealthSleepItem> sleepItems = result.sleepItems;//睡眠数据
                        reply.result=sleepItems;
                        reply.type=1;
                    }else{
                        reply.result="没有历史睡眠数据";
                        reply.type = 0;
                    }
                    String sleepJson= new Gson().toJson(reply);
                    Log.e(TAG, "n历史睡眠数数据 json=======" + sleepJson);
                    setResult(sleepJson);
                }

            }

            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }

    /**
     * 获取某天详细的心率数据
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void getHeartHistory(int year, int month, int day) {
        // Same completion and has-data pattern as the other history methods, here with a list of
        // HealthHeartRate.
        BleSdkWrapper.getHistoryHeartRateData(year, month, day, new OnLeWriteCharacteristicListener() {

            @Override
            public void onSuccess(HandlerBleDataResult result) {
                if (result.isComplete){
                    Result reply=new Result();
                    if (result.hasNext){
                        List<HealthHeartRate> listData= ( List<HealthHeartRate> ) result.data;
                        reply.result=listData;
                        reply.type=1;
                    }else{
                        reply.result="没有历史心率数据";
                        reply.type=0;
                    }
                    String json=new Gson().toJson(reply);
                    Log.e(TAG,"历史心率数据 json----------"+json);
                    setResult(json);
                }
            }
            @Override
            public void onFailed(WriteBleException e) {
                wristbandCallback.error(e.getMessage());
            }
        });
    }


    /**
     * Envelope for the JSON replies. Gson writes type and result, and result holds a string, a
     * list of SDK beans or the current-data map. The meaning of type depends on the channel: 3
     * means connect failure on wristbandCallback but permission refused on scanCallback.
     */
    public class Result{
        public int type=0;
        public Object result;//数据
    }

    /**
     * Sends OK with keep-callback so the same JavaScript callback can fire again. The message is
     * dropped if no execute call has set wristbandCallback yet.
     */
    public void setResult(String result) {
        if (wristbandCallback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true); // Keep callback
            wristbandCallback.sendPluginResult(pluginResult);
        }
    }
    /**
     * Success on the scan channel. It also carries user refusals (types 2 and 3), so JavaScript
     * has to check type rather than the status.
     */
    public void setScanResultOk(String result) {
        if (scanCallback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true); // Keep callback
            scanCallback.sendPluginResult(pluginResult);
        }
    }

    /**
     * Error status on the scan channel, used when SDK init fails and when the scan fails.
     */
    public void setScanResultError(String result) {
        if (scanCallback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, result);
            pluginResult.setKeepCallback(true); // Keep callback
            scanCallback.sendPluginResult(pluginResult);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws
            JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        Log.e(TAG, "权限授权成功---");
        Gson gson = new Gson();
        // requestCode is not checked. Each denied entry sends a type 3 message, and each granted
        // entry calls scanDevice again.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {//权限拒绝
                Log.e(TAG, "权限拒绝----");
                Result result = new Result();
                result.result = "权限拒绝";
                result.type = 3;
                setScanResultOk(gson.toJson(result));
            } else if (grantResult == PackageManager.PERMISSION_GRANTED) {//权限允许
                Log.e(TAG, "权限允许----");
                // 扫描设备
                scanDevice();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100, from the enable-Bluetooth request in scanDevice, is handled; any other
        // code, and any result other than OK or CANCELED, does nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "开启手机蓝牙-------");
                    // 扫描设备
                    scanDevice();
                } else if (resultCode == Activity.RESULT_CANCELED ) {
                    Log.e(TAG, "拒绝开启蓝牙--------");
                    //返回错误码
                    Result result=new Result();
                    result.type=2;
                    result.result="拒绝开启蓝牙";
                    setScanResultOk(new Gson().toJson(result));
                }
                break;
            default:
                break;
        }
    }
}
