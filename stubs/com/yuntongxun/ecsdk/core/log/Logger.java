// Plain stand-in for the messaging SDK's logger: writes to android.util.Log.
package com.yuntongxun.ecsdk.core.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static String getLogTag(Class<?> cls) {
        return "ECSDK." + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, Throwable error, String msg) {
        Log.e(tag, msg, error);
    }
}
