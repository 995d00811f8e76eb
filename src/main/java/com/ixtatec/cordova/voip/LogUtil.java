/*
 * Static logging helpers around android.util.Log with a default tag. Each level has three
 * overloads that lead into a varargs form. That form runs String.format only when args is non-null
 * and logs an empty string in place of a null message. The d, i, w and e levels log only while
 * DEBUG is true, but v and printErrStackTrace always log. DEBUG starts true, and nothing shown
 * changes it. The class also reads the current process name from /proc and builds per-class tags.
 */
package com.ixtatec.cordova.voip;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LogUtil {
    public static final String TAG = "RongXin";
    private static boolean DEBUG = true;


    public static void setDebugMode(boolean isOpen) {
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. trim removes the trailing NUL padding, since it
     * strips chars up to U+0020. A name with exactly one colon, such as "pkg:remote", gives
     * "[remote]"; a name without a colon gives "". Any Throwable, including a null first line
     * reaching split, also returns "".
     */
    public static String getProcessName() {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/"
                    + android.os.Process.myPid() + "/cmdline"));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            String[] ps = processName.split(":");
            if (ps.length == 2) {
                return "[" + ps[1] + "]";
            }
        } catch (Throwable throwable) {
            return "";
        } finally {
            try {
                if (cmdlineReader != null)
                    cmdlineReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public static void v(String info) {
        v(TAG, info);
    }

    public static void v(String tag, String msg) {
        // The cast passes a null args array rather than an empty one, which picks the unformatted
        // path, so a msg containing '%' is logged as written.
        v(tag, msg, (Object[]) null);
    }

    public static void v(String tag, String msg, Object... args) {
        String info = "";
        if (args != null) {
            // When args are present, msg is a format string, and a bad pattern throws
            // IllegalFormatException to the caller.
            info = String.format(msg, args);
        } else {
            info = msg;
        }
        if (info == null) {
            info = "";
        }
        Log.v(tag, info);
    }


    public static void d(String info) {
        d(TAG, info);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, (Object[]) null);
    }

    public static void d(String tag, String msg, Object... args) {
        if (DEBUG) {
            String info = "";
            if (args != null) {
                info = String.format(msg, args);
            } else {
                info = msg;
            }
            if (info == null) {
                info = "";
            }
            Log.d(tag, info);
        }
    }

    public static void i(String info) {
        i(TAG, info);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, (Object[]) null);
    }

    public static void i(String tag, String msg, Object... args) {
        if (DEBUG) {
            String info = "";
            if (args != null) {
                info = String.format(msg, args);
            } else {
                info = msg;
            }
            if (info == null) {
                info = "";
            }
            Log.i(tag, info);
        }
    }

    public static void w(String info) {
        w(TAG, info);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, (Object[]) null);
    }

    public static void w(String tag, String msg, Object... args) {
        if (DEBUG) {
            String info = "";
            if (args != null) {
                info = String.format(msg, args);
            } else {
                info = msg;
            }
            if (info == null) {
                info = "";
            }
            Log.w(tag, info);
        }
    }


    public static void e(String info) {
        e(TAG, info);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, (Object[]) null);
    }

    public static void e(String tag, String msg, Object... args) {
        if (DEBUG) {
            String info = "";
            if (args != null) {
                info = String.format(msg, args);
            } else {
                info = msg;
            }

            if (info == null) {
                info = "";
            }

            Log.e(tag, info);
        }
    }


    /**
     * Not gated by DEBUG; the throwable goes to Log.e so its stack trace is printed after the
     * message.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        String logInfo = "";

        if (args != null) {
            logInfo = String.format(format, args);
        } else {
            logInfo = format;
        }
        if (logInfo == null) {
            logInfo = "";
        }

        Log.e(tag, logInfo, tr);
    }

    /**
     * Example: LogUtil.class gives "RongXin.LogUtil".
     */
    public static String getLogUtilsTag(Class<? extends Object> cls) {
        return new StringBuilder(TAG).append(".").append(cls.getSimpleName())
                .toString();

    }
}
