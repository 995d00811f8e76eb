package com.ixtatec.cordova.voip;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating window of a voice call: a small box over other apps that shows the call time and
 * opens the call screen when tapped. setText and dismiss may come before the window exists or
 * after it is gone.
 */
public class VoipVoiceMiniManager {

    public static final String TAG = "RongXin.VoipVoiceMiniManager";

    private TextView mMiniView;
    private String mText;

    /**
     * Shows the window (once); a tap starts the given intent.
     */
    public void addVoiceMiniWindow(final Intent intent) {
        final Context context = RongXinApplicationContext.getContext();
        if (context == null || mMiniView != null) {
            return;
        }
        TextView view = new TextView(context);
        int padding = CommonUtils.fromDPToPix(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xCC1C2530);
        view.setTextColor(0xFFFFFFFF);
        view.setText(mText);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intent);
            }
        });

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_PHONE;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        param.gravity = Gravity.RIGHT | Gravity.TOP;
        param.width = WindowManager.LayoutParams.WRAP_CONTENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.y = CommonUtils.fromDPToPix(context, 80);
        try {
            getWindowManager(context).addView(view, param);
            mMiniView = view;
        } catch (Exception e) {
            // Without the overlay permission the window is refused; the call goes on without it.
            LogUtil.e(TAG, "add voice mini window failed: " + e.getMessage());
        }
    }

    public void setText(String text) {
        mText = text;
        if (mMiniView != null) {
            mMiniView.setText(text);
        }
    }

    public void dismiss() {
        if (mMiniView == null) {
            return;
        }
        try {
            getWindowManager(mMiniView.getContext()).removeView(mMiniView);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "remove voice mini window failed: " + e.getMessage());
        }
        mMiniView = null;
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
