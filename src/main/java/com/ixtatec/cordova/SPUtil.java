/*
 * A thin wrapper around one private SharedPreferences file. Each getter and setter fetches the
 * file through the kept application context. Writes use apply, so they reach disk asynchronously,
 * but later reads in the same process see them at once.
 */
package com.ixtatec.cordova;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (SharedPreferences), string and int values by key. One instance; a later
 * non-null context replaces the kept one, a null context keeps it.
 */
public class SPUtil {

    private static final String PREFS_NAME = "ixtatec_settings";

    private static SPUtil instance;

    private Context context;

    /**
     * The first getInstance call must pass a non-null context; only later calls may pass null.
     */
    private SPUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        } else if (context != null) {
            // Only the application context is kept, so no activity is held past its lifetime.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE restricts the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSettingParam(String key, String def) {
        return prefs().getString(key, def);
    }

    public int getSettingParam(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void setSettingParam(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void setSettingParam(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
