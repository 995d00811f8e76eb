/*
 * Host callbacks that map an account to a display name and report that a call was released.
 */
package com.ixtatec.cordova.voip;

public interface IVoIPReleaseCallBack {
    String getUserName(String account);

    void onVoipCallReleased();
}
