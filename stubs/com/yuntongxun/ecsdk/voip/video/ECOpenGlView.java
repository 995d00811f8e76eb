// Plain stand-in for the messaging SDK's video rendering view: a plain Android view (non-final, it is
// subclassed and inflated from layouts) that keeps its render type and aspect mode.
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ECOpenGlView extends View {

    public enum RenderType { RENDER_PREVIEW, RENDER_REMOTE }

    public enum AspectMode { CROP, FILL, FIT }

    private RenderType glType = RenderType.RENDER_REMOTE;
    private AspectMode aspectMode = AspectMode.FIT;

    public ECOpenGlView(Context context) {
        super(context);
    }

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlType(RenderType glType) { this.glType = glType; }
    public RenderType getGlType() { return glType; }
    public void setAspectMode(AspectMode aspectMode) { this.aspectMode = aspectMode; }
    public AspectMode getAspectMode() { return aspectMode; }
}
