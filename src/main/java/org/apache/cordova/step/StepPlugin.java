/*
 * Serves the current step count to JavaScript from a separate step-counting service reached over
 * AIDL. The first getStepCount call starts and binds that service; once connected, the count is
 * read and pushed, and a Handler loop re-reads it every TIME_INTERVAL_REFRESH ms, pushing only
 * when it changes. Later calls read the count directly. Every push goes to the latest callback
 * context with keep-callback, and onDestroy stops the polling loop.
 */
package org.apache.cordova.step;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.today.step.lib.ISportStepInterface;
import com.today.step.lib.TodayStepService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class StepPlugin extends CordovaPlugin {

    /**
     * Drives the polling loop; its messages are handled by TodayStepCounterCall.
     */
    private Handler mDelayHandler = new Handler(new TodayStepCounterCall());
    /**
     * Polling period in milliseconds: with 2000, a changed count reaches JavaScript about two
     * seconds at most after the service records it.
     */
    private long TIME_INTERVAL_REFRESH = 2000;
    private ISportStepInterface iSportStepInterface;//aidl的业务接口
    /**
     * Also the last value pushed, so comparing against it suppresses duplicate updates; it starts
     * at 0.
     */
    private int mStepSum;//已经走了的步数
    private CallbackContext mCallbackContext;
    /**
     * Single message code, used both to post polling ticks and to remove them.
     */
    private static final int REFRESH_STEP_WHAT = 0;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getStepCount")) {
            this.getStepCount("", callbackContext);
            return true;
        }
        return false;
    }

    private void getStepCount( String message, CallbackContext callbackContext) {
       mCallbackContext = callbackContext;
            // Until the service binds, this call only starts binding; the first count arrives from
            // onServiceConnected.
            if (null == iSportStepInterface){
                handleStepCountServer();
            }else {
                // Falls back to the stored value if the remote call throws, so a failed call
                // pushes nothing.
                int tempStep = mStepSum;
                try {
                    tempStep = iSportStepInterface.getCurrentTimeSportStep();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Pushes only on change: if the stored count is 120 and the service still returns
                // 120, this call sends nothing to the caller.
                if (mStepSum != tempStep){
                    mStepSum = tempStep;
                    updateStepCount();
                }
            }
    }
    /**
     * 通过aidl跟计步进程进行通信
     */
    private void handleStepCountServer() {
        if (cordova != null && cordova.getActivity() != null){
            Intent intent = new Intent(cordova.getActivity(), TodayStepService.class);
            // Starting the service before binding keeps it running on its own, independent of this
            // binding.
            cordova.getActivity().startService(intent);
            cordova.getActivity().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.e("handleStepCountServer","onServiceConnected");
                    iSportStepInterface = ISportStepInterface.Stub.asInterface(service);
                    try {
                        // The first count after connecting is pushed unconditionally, even when it
                        // is 0.
                        mStepSum = iSportStepInterface.getCurrentTimeSportStep();
                        updateStepCount();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Polling begins only once the interface is available.
                    mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            },Context.BIND_AUTO_CREATE );
        }
    }


    @Override
    public void onDestroy() {
        // Removing the pending message ends the loop, because each tick posts the next one.
        mDelayHandler.removeMessages(REFRESH_STEP_WHAT);
    }

    /**
     * Sends mStepSum as a number with keep-callback so the same JavaScript callback receives every
     * later change; nothing is sent before any context is stored.
     */
    private void updateStepCount(){
        if (mCallbackContext != null){
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, mStepSum);
            pluginResult.setKeepCallback(true);
            mCallbackContext.sendPluginResult(pluginResult);
        }
    }

    class TodayStepCounterCall implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_STEP_WHAT:
                    //每隔TIME_INTERVAL_REFRESH毫秒获取一次计步数据
                    if (null != iSportStepInterface) {
                        // As in getStepCount, a failed remote call leaves the stored count and
                        // sends nothing.
                        int step = mStepSum;
                        try {
                            step = iSportStepInterface.getCurrentTimeSportStep();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (mStepSum != step) {
                            mStepSum = step;
                            updateStepCount();
                        }
                    }

                    // Reposted on every tick whether or not the interface is set, so the loop
                    // runs until onDestroy removes it.
                    mDelayHandler.sendEmptyMessageDelayed(REFRESH_STEP_WHAT, TIME_INTERVAL_REFRESH);
                    break;
            }

            return false;
        }
    }

}
