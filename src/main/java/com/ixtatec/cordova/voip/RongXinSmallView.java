package com.ixtatec.cordova.voip;

import android.content.Context;
import android.view.Gravity;

/**
 * Floating video window that shows the capture view at a fixed width:height ratio, as large as the
 * window allows and centred in it.
 */
public class RongXinSmallView extends BaseSmallView {

    private final float mRatio;
    private int mWidth;
    private int mHeight;

    /**
     * @param ratio width / height of the picture, e.g. 480 / 642f
     */
    public RongXinSmallView(Context context, float ratio) {
        super(context);
        mRatio = ratio;
        setBackgroundColor(0xFF000000);
    }

    @Override
    public void setWindowSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (mCaptureView != null) {
            mCaptureView.setLayoutParams(getCaptureLayoutParams());
        }
    }

    /**
     * A 300 x 300 window with ratio 0.75 gives a 225 x 300 picture. Before the size is known the
     * picture fills the window.
     */
    @Override
    protected LayoutParams getCaptureLayoutParams() {
        if (mWidth <= 0 || mHeight <= 0 || mRatio <= 0) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
        int width = mWidth;
        int height = mHeight;
        if (width > height * mRatio) {
            width = (int) (height * mRatio);
        } else {
            height = (int) (width / mRatio);
        }
        return new LayoutParams(width, height, Gravity.CENTER);
    }
}
