/*
 * Stateless helpers, apart from the lazily created PluginUser, which holds the signed-in account
 * for the whole process. SDKCoreHelper fills it in on login, and the call screen reads its picture
 * URL. getCallback builds the answer envelope that the plugin and IMChattingHelper send to the
 * page. The AMR duration counter, the two-pass box blur and the dp/px conversions each work only
 * on their own inputs.
 */
package com.ixtatec.cordova.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import com.gk.health.app.R;
import com.ixtatec.cordova.IxtatecPlugin;
import com.ixtatec.cordova.voip.model.PluginUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helpers shared by the plugin and the call screen: the answer envelope sent to the page, the
 * signed-in user, file names, voice files and screen measures.
 */
public class CommonUtils {

    /** 通话录音(.pcm)的保存目录 */
    public static final String EXPORT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "voip_record";

    /** AMR-NB 帧长(字节, 含帧头), 按帧头中的帧类型取值; 每帧 20 毫秒 */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Every AMR file starts with these six bytes; calculateVoiceTime returns 0 for files that lack
     * them.
     */
    private static final String AMR_HEADER = "#!AMR\n";

    /**
     * Created on the first getPluginUser call and never replaced, so all callers share one object.
     */
    private static PluginUser pluginUser;

    public static String getCallback(int code) {
        // Both short forms pass null data, which becomes ""; getCallback(200) gives
        // {"code":200,"msg":"","data":""}.
        return getCallback(code, "", null);
    }

    public static String getCallback(int code, String msg) {
        return getCallback(code, msg, null);
    }

    /**
     * The answer the page receives: {"code":..,"msg":"..","data":..}. Data that is JSON object or
     * array text is embedded as JSON; any other data (a bare id) stays a string.
     */
    public static String getCallback(int code, String msg, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", nullAsNil(msg));
            Object value = nullAsNil(data);
            // Only data whose trimmed text starts with { or [ is parsed. For example, "abc" stays
            // the string "abc", while "[1,2]" becomes a JSON array.
            String trimmed = ((String) value).trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                // nextValue reads one value, so text after the first complete object or array is
                // dropped.
                value = new JSONTokener(trimmed).nextValue();
            }
            json.put("data", value);
        } catch (JSONException e) {
            // If parsing fails, the raw data string is stored instead, so malformed JSON reaches
            // the page as plain text.
            try {
                json.put("data", data);
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }

    /** 当前进程的插件用户(登录帐号、应用信息、头像地址) */
    public static synchronized PluginUser getPluginUser() {
        // Synchronized so that two threads cannot create two separate users.
        if (pluginUser == null) {
            pluginUser = new PluginUser();
        }
        return pluginUser;
    }

    /** 当前登录的帐号 */
    public static String getUserId() {
        return getPluginUser().getUserId();
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving 32 characters; any exception
            // makes md5 return null.
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** 语音文件目录, 不存在时创建; 不可用时返回 null */
    public static String getVoicePathName() {
        Context context = RongXinApplicationContext.getContext();
        if (context == null) {
            return null;
        }
        // Uses the app's external files directory and falls back to internal storage when external
        // storage is unavailable.
        File dir = context.getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "voice");
        }
        // Returns null only when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** AMR 文件的时长(整秒), 按帧数计算; 文件无法读取时为 0 */
    public static int calculateVoiceTime(String path) {
        long frames = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[AMR_HEADER.length()];
            // A short read or a different header means the file is not AMR, and the duration is 0.
            if (in.read(header) != header.length || !AMR_HEADER.equals(new String(header, "ISO-8859-1"))) {
                return 0;
            }
            int head;
            while ((head = in.read()) != -1) {
                // Bits 3 to 6 of each frame header pick the index into AMR_FRAME_SIZES; for
                // example, header 0x3C gives index 7. The listed size includes the header byte
                // already read, so one less is skipped.
                int rest = AMR_FRAME_SIZES[(head >> 3) & 0x0f] - 1;
                // A truncated last frame ends the count and is not counted itself.
                if (in.skip(rest) < rest) {
                    break;
                }
                frames++;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Each frame is 20 ms, and integer division truncates, so 249 frames (4980 ms) give 4
        // seconds.
        return (int) (frames * 20 / 1000);
    }

    public static int getInt(String value, int def) {
        try {
            // Any parse failure, including a null value, returns def.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return def;
        }
    }

    /** 路径的最后一段 */
    public static String getFilename(String path) {
        if (path == null) {
            return "";
        }
        // With no slash, lastIndexOf gives -1 and the whole string comes back; "a/b.amr" gives
        // "b.amr".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 最后一个点之后的文字, 没有时为 "", 与插件自己的 getExtensionName 相同 */
    public static String getExtensionName(String filename) {
        return IxtatecPlugin.getExtensionName(filename);
    }

    public static boolean isNullOrNil(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullAsNil(String s) {
        return s == null ? "" : s;
    }

    /** "key=value" 中第一个分隔符之后的文字(值中可含分隔符); 没有分隔符时为 "" */
    public static String getLastWords(String s, String separator) {
        if (s == null) {
            return "";
        }
        int at = s.indexOf(separator);
        // For example, getLastWords("k=a=b", "=") gives "a=b".
        return at < 0 ? "" : s.substring(at + separator.length());
    }

    /** 前置摄像头使用的分辨率序号: 第一项 */
    public static int getLocalCameraIndex() {
        return 0;
    }

    public static long currentTicks() {
        // Milliseconds since boot, including deep sleep, so changes to the wall clock do not
        // affect it.
        return SystemClock.elapsedRealtime();
    }

    /** 模糊处理后的副本(两遍盒式模糊), 图片为空时返回 null */
    public static Bitmap fastBlurBitmap(Bitmap source, int radius) {
        // A radius below 1 also returns null rather than the source.
        if (source == null || radius < 1) {
            return null;
        }
        // The blur works on a mutable ARGB_8888 copy and leaves the source bitmap unchanged.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // The first pass blurs each row into out, and the second blurs each column of out back
        // into pixels; swapping len/count and the two steps turns rows into columns.
        boxBlur(pixels, out, w, h, radius, 1, w);
        boxBlur(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One blur pass with a sliding window of 2r+1 pixels along lines of length len (step apart),
     * over count lines (lineStep apart).
     */
    private static void boxBlur(int[] in, int[] out, int len, int count, int r, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            int n = 0;
            // The window starts with pixels 0..r, clipped to the line, so pixels near an edge
            // average fewer neighbours; n counts the pixels currently in the window.
            for (int k = 0; k <= Math.min(len - 1, r); k++) {
                add(sum, in[base + k * step], 1);
                n++;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is the window's mean; with r=1, pixel 0 averages pixels 0 and 1.
                // The window then gains pixel i+r+1 and loses pixel i-r for the next position.
                out[base + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                if (i + r + 1 < len) {
                    add(sum, in[base + (i + r + 1) * step], 1);
                    n++;
                }
                if (i - r >= 0) {
                    add(sum, in[base + (i - r) * step], -1);
                    n--;
                }
            }
        }
    }

    private static void add(long[] sum, int p, int sign) {
        // Alpha uses >>> so it reads as 0-255 instead of being sign-extended.
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * ((p >> 16) & 0xff);
        sum[2] += sign * ((p >> 8) & 0xff);
        sum[3] += sign * (p & 0xff);
    }

    public static int fromDPToPix(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before truncating rounds to the nearest value: 45 px at density 2 gives 23
        // dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimension is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 应用图标 */
    public static int getLauncherIcon() {
        return R.mipmap.ic_launcher;
    }

    public static int getLauncherIcon(Context context) {
        // The context is not used; this returns the same icon as the no-argument form.
        return R.mipmap.ic_launcher;
    }

    /** 打开本应用的悬浮窗权限设置 */
    public static void manageDrawOverlays(Activity activity) {
        // Opens the system screen where the user grants this package permission to draw over other
        // apps; it only starts the activity and reads no result.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
