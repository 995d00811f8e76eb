package com.ixtatec.cordova.voip;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

/**
 * The floating video window's view, added to the window manager by VoipSmallWindow. It shows the
 * call's capture view; a tap goes to the listener VoipSmallWindow sets (it opens the call screen).
 */
public abstract class BaseSmallView extends FrameLayout {

    protected ECCaptureView mCaptureView;

    public BaseSmallView(Context context) {
        super(context);
    }

    /**
     * The view is taken out of any parent it still has, and replaces the one shown before.
     */
    public void setCaptureView(ECCaptureView captureView) {
        if (mCaptureView != null) {
            removeView(mCaptureView);
        }
        mCaptureView = captureView;
        if (captureView == null) {
            return;
        }
        if (captureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) captureView.getParent()).removeView(captureView);
        }
        addView(captureView, getCaptureLayoutParams());
        captureView.setVisibility(VISIBLE);
    }

    /**
     * Size of the window in pixels.
     */
    public abstract void setWindowSize(int width, int height);

    protected abstract LayoutParams getCaptureLayoutParams();

    /**
     * Gives the capture view back before the window is removed.
     */
    public void uninit() {
        if (mCaptureView != null) {
            removeView(mCaptureView);
            mCaptureView = null;
        }
    }
}
