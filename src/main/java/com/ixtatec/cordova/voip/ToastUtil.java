/*
 * Shows short messages from any thread by posting to the main thread. There, one shared Toast is
 * reused: each call replaces its text and duration and shows it again instead of stacking new
 * toasts.
 */
package com.ixtatec.cordova.voip;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Bound to the main looper, so the Toast is created and changed on the UI thread whatever
	 * thread calls showMessage.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first post, then kept for reuse.
	 */
	private static Toast toast = null;
	private static Object synObj = new Object();

	/**
	 * 显示简单错误提示
	 * @param msg
	 */
	public static void showMessage(final String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示简单简单提示
	 * @param resId
	 */
	public static void showMessage(final int resId) {
		showMessage(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示简单提示
	 * @param msg
	 * @param len Toast.LENGTH_SHORT
	 */
	public static void showMessage(final CharSequence msg, final int len) {
		// A null or empty String posts nothing and only logs a warning; the resource-id overloads
		// have no such check.
		if(msg == null || msg.equals("")) {
			LogUtil.w("[ToastUtil] response message is null.");
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(synObj) {
					if(toast != null) {
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(RongXinApplicationContext.getContext(), msg, len);
					}
					toast.show();
				}
			}
		});
	}

	/**
	 * 显示简单的提示
	 * @param resId
	 * @param len Toast.LENGTH_SHORT
	 */
	public static void showMessage(final int resId, final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized(synObj) {
					if (toast != null) {
						toast.setText(resId);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(RongXinApplicationContext.getContext(), resId, len);
					}
					toast.show();
				}
			}
		});
	}
}
