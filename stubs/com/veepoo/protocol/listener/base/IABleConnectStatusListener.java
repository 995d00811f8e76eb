// Stand-in for the watch SDK (com.veepoo.protocol): told when the link to a watch comes up or goes down.
package com.veepoo.protocol.listener.base;

public interface IABleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
