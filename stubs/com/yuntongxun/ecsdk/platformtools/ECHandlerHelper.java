// Plain stand-in for the messaging SDK's thread helper: posts to the main thread (Android's main
// Looper) and to one worker thread, delayed or not, and removes posts.
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ECHandlerHelper {

    private static Handler uiHandler;
    private static Handler workHandler;

    public ECHandlerHelper() {
    }

    private static synchronized Handler ui() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    private static synchronized Handler work() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("ECHandlerHelper");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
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

    /** Runs r on the worker thread (spelled as the callers spell it). */
    public void postRunnOnThead(Runnable r) {
        work().post(r);
    }
}
