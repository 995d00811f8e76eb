/*
 * Static holder for a Context, Resources and a package name, shared process-wide through static
 * fields. setContext caches the package name, but a null context leaves the old package name in
 * place. getDimension throws NullPointerException until setResource has stored a Resources object.
 */
package com.ixtatec.cordova.voip;

import android.content.Context;
import android.content.res.Resources;

public class RongXinApplicationContext {
    private static Context mContext;
    private static Resources mResources;
    private static String mPackageName;

    public static Resources getResources() {
        return mResources;
    }

    public static void setResource(Resources r) {
        mResources = r;
    }


    public static void setContext(Context c) {
        mContext = c;
        if (mContext == null) {
            return;
        }
        mPackageName = mContext.getPackageName();
    }

    public static float getDimension(int resId) {
        return mResources.getDimension(resId);
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getPackageName() {
        return mPackageName;
    }
}
