/*
 * Callback that startFinish calls with two flags, callIdle and isSuccess.
 */
package com.ixtatec.cordova.voip;

public interface OnCallEventCallback {
    public void startFinish(boolean callIdle, boolean isSuccess);
}
