/*
 * Permission helpers. startAppsCheckReadPermission acts only when the manufacturer is "meizu". It
 * tries three settings screens in turn, and each one is tried only if starting the one before it
 * threw. getAppOps asks AppOpsManager.checkOp through reflection for op 24 and this app. It
 * returns true only for MODE_ALLOWED, and false on older APIs, a missing service or any exception.
 * checkPermission returns true when a runtime permission is granted, when the API is below M, or
 * when the check itself throws. Otherwise it shows a dialog whose OK button requests the
 * permission, and it returns false.
 */
package com.ixtatec.cordova.voip;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.gk.health.app.R;

import java.lang.reflect.Method;

public class PermissionUtil {

    public static final String TAG = "RongXin.PermissionUtil";

    public static void startAppsCheckReadPermission(Context context) {
        if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            try {
                Intent it = new Intent();
                it.setClassName("com.android.settings", "com.android.settings.applications.AppsCheckReadPermission");
                context.startActivity(it);
            } catch (Exception e) {
                LogUtil.e(TAG, "unable start activity AppsCheckReadPermission");
                try {
                    Intent it = new Intent("android.settings.APP_OPS_SETTINGS");
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    context.startActivity(it);
                } catch (Exception ei) {
                    LogUtil.e(TAG, "unable start activity APP_OPS_SETTINGS");
                    try {
                        Intent it = new Intent();
                        it.setClassName("com.android.settings", "com.android.settings.Settings$AppControlSettingsActivity");
                        context.startActivity(it);
                    } catch (Exception ce) {
                        LogUtil.e(TAG, "unable start activity AppControlSettingsActivity");
                    }
                }
            }
        }
    }

    public static boolean getAppOps(Context context) {
        boolean result = false;
        // APP_OPS_SERVICE exists only from KITKAT (API 19) on, so older systems report false
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return result;
        }
        try {
            Object appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return result;
            }
            Class appOpsClass = appOpsManager.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            // getMethod throws NoSuchMethodException rather than returning null. That case ends in
            // the catch below and gives false.
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return result;
            }
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            // The boxed Integer result is unboxed here. A null result would throw, and the catch
            // below would turn that into false.
            int mode = (Integer) method.invoke(appOpsManager, args);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * 6.0 系统判断是否拥有相应的权限
     *
     */
    public static boolean checkPermission(final Activity activity, final String permission, final int requestCode, String msgTitle, String msgContent) {
        // The "MNC" codename check also covers preview builds of M whose SDK_INT is still lower.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || "MNC".equals(Build.VERSION.CODENAME)) {
            // 检查该权限是否已经获取
            int permissionState;

            try {
                permissionState = PermissionChecker.checkSelfPermission(activity, permission);
            } catch(Exception e) {
                LogUtil.e(TAG, "check permission exception: " + e.getMessage() + ".");
                // A check that throws is treated as granted, so the caller goes ahead without
                // requesting.
                return true;
            }

            // 权限没有开启，请求权限
            if (permissionState != PackageManager.PERMISSION_GRANTED){
                // The dialog cannot be cancelled, so the user can leave it only through OK, which
                // triggers the request.
                RXAlertDialog dialog = new RXAlertDialog.Builder(activity)
                        .setTitle(msgTitle)
                        .setMessage(msgContent).setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user's answer arrives later in the activity's
                                // onRequestPermissionsResult, under this requestCode.
                                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                            }
                        }).setCancelable(false).create();
                if(dialog != null) {
                    dialog.show();
                }
                // False means the permission is missing and a request has been offered, so the
                // caller should wait for the result callback.
                return false;
            }
        }
        return true;
    }
}
