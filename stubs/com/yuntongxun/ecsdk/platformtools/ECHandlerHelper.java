// Plain stand-in for the messaging SDK's thread helper: posts to the main thread (Android's main
// Looper), delayed or not, and removes those posts; runs a job on a worker thread of its own.
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

public class ECHandlerHelper {

    private static Handler uiHandler;

    public ECHandlerHelper() {
    }

    private static synchronized Handler ui() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static void postRunnOnUI(Runnable r) {
        ui().post(r);
    }

    public static void postDelayedRunnOnUI(Runnable r, long delayMillis) {
        ui().postDelayed(r, delayMillis);
    }

    public static void removeCallbacksRunnOnUI(Runnable r) {
        ui().removeCallbacks(r);
    }

    /**
     * Runs r on a new worker thread, so a job that fails takes no other job with it (spelled as
     * the callers spell it).
     */
    public void postRunnOnThead(Runnable r) {
        new Thread(r, "ECHandlerHelper").start();
    }
}
