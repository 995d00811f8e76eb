/*
 * Bridges Cordova JavaScript calls to a Bluetooth blood-pressure-meter SDK: execute dispatches
 * four actions to helpers that enable Bluetooth, start or stop the device's work, or switch its
 * measurement unit. initialize must run first, because it creates the BpmBluetooth object and
 * registers the measurement callback that every later reading flows through. Each execute call
 * replaces mCallbackContext, so readings, measurement errors and the Bluetooth-enable outcome all
 * go to whichever JavaScript call came last. Readings are serialised to JSON with Gson and sent
 * with keep-callback, so one context can receive many of them; onDestroy unregisters the listener
 * and releases the SDK.
 */
package org.apache.cordova.bpm;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ebelter.bpmsdk.BpmBluetooth;
import com.ebelter.bpmsdk.base.BlueManager;
import com.ebelter.bpmsdk.bean.BpmMesureResult;
import com.ebelter.bpmsdk.interfaces.BPMMeasureCallback;
import com.ebelter.bpmsdk.interfaces.IBlueStationListener;
import com.ebelter.bpmsdk.interfaces.IConnectStationCallback;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BpmPlugin extends CordovaPlugin
{
    private String TAG = "BpmPlugin";

    /**
     * Request code passed to the Bluetooth-enable prompt and matched in onActivityResult to
     * recognise its answer.
     */
    private static final int BLUETOOTH_OPEN_REQUEST_CODE = 0x007b;

    private Activity activity;

    private CallbackContext mCallbackContext;

    /**
     * Latest reading, kept as the source for JSON serialisation and cleared in onDestroy.
     */
    private BpmMesureResult mBpmMeasureResult;

    private BpmBluetooth mBpmBluetooth;
    /**
     * Unit-toggle state: it starts false, so the first toggle sends 1, the second 0, the third 1
     * again.
     */
    private boolean nextUnit;

    private Gson mGson;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        activity = cordova.getActivity();

        mGson = new Gson();

        if (mBpmBluetooth == null)
        {
            mBpmBluetooth = new BpmBluetooth(activity);
        }

        // The listeners are attached to mBpmBluetooth, so this must come after the instance is
        // created above.
        setListeners();
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Overwritten on every call, including stop and toggle, which never answer it themselves;
        // asynchronous results arriving later go to whichever context was stored last.
        mCallbackContext = callbackContext;

        if (action.equals("openBluetooth"))
        {
            openBluetooth();
            return true;
        }
        else if(action.equals("startBpmWork"))
        {
            // When Bluetooth is off, work is not started; the call only runs the enable flow, and
            // the caller gets success or error from it and must request startBpmWork again.
            if (bluetoothIsOpen())
            {
                startBpmWork();
            }
            else
            {
                openBluetooth();
            }
            return true;
        }
        else if(action.equals("stopBpmWork"))
        {
            stopBpmWork();
            return true;
        }
        else if (action.equals("toggleBpmUnits"))
        {
            toggleBpmUnits();
            return true;
        }
        else
        {
            // Returning false tells Cordova the action is not handled by this plugin.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mBpmBluetooth)
        {
            // The listener is removed before exit, and the fields are nulled afterwards so the
            // null checks in the helpers turn later calls into no-ops.
            mBpmBluetooth.removeBluetoothStationListener(mIBlueStationListener);
            mBpmBluetooth.exit();
            mBpmBluetooth = null;
            mBpmMeasureResult = null;
        }
    }

    private void setListeners()
    {
        // Connection state changes are accepted but not reported to JavaScript.
        mBpmBluetooth.setmIConnectStationCallback(new IConnectStationCallback()
        {
            @Override
            public void onConnecting(BluetoothDevice device) {

            }

            @Override
            public void onConnected(BluetoothDevice device) {

            }

            @Override
            public void onDisConnected() {

            }
        });

        mBpmBluetooth.setMesuresCalBack(new BPMMeasureCallback()
        {

            @Override
            public void measureError(String address, int errorCode) {
                /**
                 * 测量错误
                 */
                if (TextUtils.equals(address, "Belter_BT"))
                {

                    if (null != mCallbackContext)
                    {
                        // The error is sent without keep-callback, so it closes the JavaScript
                        // callback and later readings on this context are not delivered.
                        mCallbackContext.error(errorCode);
                    }
                }
            }

            @Override
            public void measureResult(BpmMesureResult bpmMesureResult) {
                /**
                 * 返回测量结果
                 */
                updateBpmMeasureResult(bpmMesureResult);

            }

            @Override
            public void dynamicSystolicPressure(int i) {
                /**
                 * 动态值
                 */

            }


        });

        mBpmBluetooth.addBluetoothStationListener(mIBlueStationListener);
    }

    /**
     * Stores a non-null reading and pushes it as JSON to the current context; a null reading
     * changes nothing and sends nothing.
     */
    private void updateBpmMeasureResult(BpmMesureResult bpmMeasureResult)
    {
        if (null != bpmMeasureResult)
        {
            mBpmMeasureResult = bpmMeasureResult;
            if (null != mCallbackContext)
            {
                if (null != mCallbackContext)
                {
                    PluginResult pluginResult = null;
                    pluginResult = new PluginResult(PluginResult.Status.OK, mGson.toJson(mBpmMeasureResult));
                    // Keep-callback lets the same JavaScript success callback receive each later
                    // reading instead of being closed by the first.
                    pluginResult.setKeepCallback(true);
                    mCallbackContext.sendPluginResult(pluginResult);
                }
            }
        }
    }

    /**
     * Created with the plugin, so it already exists when setListeners adds it, and onDestroy
     * removes this same instance; its state handlers do nothing.
     */
    private final IBlueStationListener mIBlueStationListener = new IBlueStationListener()
    {

        @Override
        public void STATE_OFF() {

        }

        @Override
        public void STATE_ON() {

        }

        @Override
        public void STATE_TURNING_OFF() {

        }

        @Override
        public void STATE_TURNING_ON() {

        }

    };

    private void openBluetooth()
    {
        Log.e(TAG,"openBluetooth");

        if (null != mBpmBluetooth)
        {
            if (mBpmBluetooth.isSupportBluetooth())
            {
                if (!mBpmBluetooth.isBluetoothOpen())
                {
                    // Registers this plugin so Cordova routes the prompt's result back to
                    // onActivityResult here.
                    cordova.setActivityResultCallback(this);
                    BlueManager.getInstance().openBluetooth2(activity, BLUETOOTH_OPEN_REQUEST_CODE);
                }
                else
                {
                    if (null != mCallbackContext)
                    {
                        // Bluetooth is already on, so success is reported at once without a
                        // prompt.
                        mCallbackContext.success();
                    }
                }
            }
            else
            {
                if (null != mCallbackContext)
                {
                    mCallbackContext.error("设备不支持蓝牙");
                }
            }
        }
    }



    /**
     * Returns false when the SDK object is gone or the device has no Bluetooth, otherwise the
     * SDK's open state.
     */
    private boolean bluetoothIsOpen()
    {
        boolean ret = false;
        if (null != mBpmBluetooth)
        {
            if (mBpmBluetooth.isSupportBluetooth())
            {
                ret = mBpmBluetooth.isBluetoothOpen();
            }
        }
        return ret;
    }

    private void startBpmWork()
    {
        Log.e(TAG,"startBpmWork");
        if (null != mBpmBluetooth)
        {
            mBpmBluetooth.startWork();
        }
    }

    private void stopBpmWork()
    {
        Log.e(TAG,"stopBpmWork");
        if (null != mBpmBluetooth)
        {
            mBpmBluetooth.stopWork();
        }
    }

    private void toggleBpmUnits()
    {
        Log.e(TAG,"toggleBpmUnits");
        if (null != mBpmBluetooth)
        {

            if (nextUnit) {
                nextUnit = false;
                mBpmBluetooth.sendSwitUnitCmd(0);
            } else {
                nextUnit = true;
                mBpmBluetooth.sendSwitUnitCmd(1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode)
        {
            // Only the Bluetooth-enable request is handled; other request codes are ignored.
            case  BLUETOOTH_OPEN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Work is stopped rather than started here, so after success the caller still
                    // has to request startBpmWork.
                    mBpmBluetooth.stopWork();
                    mCallbackContext.success();
                }
                else
                {
                    mCallbackContext.error("设备蓝牙未打开");
                }
                break;
        }
    }
}
