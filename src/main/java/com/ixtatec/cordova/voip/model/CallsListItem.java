package com.ixtatec.cordova.voip.model;

import java.io.Serializable;

/**
 * An entry of the call list: the account called or calling.
 */
public class CallsListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sipaccount;

    public String getSipaccount() {
        return sipaccount;
    }

    public void setSipaccount(String sipaccount) {
        this.sipaccount = sipaccount;
    }
}
