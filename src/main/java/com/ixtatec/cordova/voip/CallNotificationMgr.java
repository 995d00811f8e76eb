/*
 * Static wrapper around the system NotificationManager. The id-based methods resolve the manager
 * from RongXinApplicationContext. cancelNotification(Context) uses the caller's context and always
 * cancels CALL_NOTIFICATION_ID.
 */
package com.ixtatec.cordova.voip;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts and cancels the ongoing call notification. VoipSmallWindow always uses id 40.
 */
public class CallNotificationMgr {

    /**
     * Callers must use this same id to show the call notification and to cancel it.
     */
    public static final int CALL_NOTIFICATION_ID = 40;

    /**
     * A notification with the same id replaces the one shown.
     */
    public static void showCallingNotification(int id, Notification notification) {
        // Nothing is posted when the application context is not available yet.
        NotificationManager manager = getManager(RongXinApplicationContext.getContext());
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public static void cancelNotification(int id) {
        NotificationManager manager = getManager(RongXinApplicationContext.getContext());
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * Cancels the call notification.
     */
    public static void cancelNotification(Context context) {
        NotificationManager manager = getManager(context);
        if (manager != null) {
            manager.cancel(CALL_NOTIFICATION_ID);
        }
    }

    /**
     * A null context gives a null manager, so every public method here does nothing instead of
     * throwing.
     */
    private static NotificationManager getManager(Context context) {
        if (context == null) {
            return null;
        }
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
