// Plain stand-in for the messaging SDK's camera capture view: a plain Android view that keeps the
// settings it is given (resolution, which camera, resumed).
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ECCaptureView extends View {

    private int resolution;
    private boolean frontCamera = true;
    private boolean resumed;

    public ECCaptureView(Context context) {
        super(context);
    }

    public ECCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResolution(int resolution) { this.resolution = resolution; }
    public int getResolution() { return resolution; }

    /** Toggles between the front and the back camera. */
    public void switchCamera() { frontCamera = !frontCamera; }
    public boolean isFrontCamera() { return frontCamera; }

    public void onResume() { resumed = true; }
    public boolean isResumed() { return resumed; }
}
