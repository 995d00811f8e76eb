// Working replacement of the messaging SDK's camera description, filled from Android's camera API
// by ECVoIPSetupManager.getCameraInfos (serialised with Gson by the callers).
package com.yuntongxun.ecsdk;

public class CameraInfo {

    public int index;
    /** "front" or "back". */
    public String facing;
    public int orientation;

    CameraInfo(int index, String facing, int orientation) {
        this.index = index;
        this.facing = facing;
        this.orientation = orientation;
    }
}
