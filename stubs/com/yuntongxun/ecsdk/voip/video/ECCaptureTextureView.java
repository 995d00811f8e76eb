// Plain stand-in for the messaging SDK's texture-based capture view: a plain Android view that keeps
// whether it was resumed.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ECCaptureTextureView extends View {

    private boolean resumed;

    public ECCaptureTextureView(Context context) {
        super(context);
    }

    public ECCaptureTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() { resumed = true; }
    public boolean isResumed() { return resumed; }
}
