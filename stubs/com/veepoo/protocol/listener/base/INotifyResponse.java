// Stand-in for the watch SDK (com.veepoo.protocol): the outcome of turning on the watch's notifications after a connect.
package com.veepoo.protocol.listener.base;

public interface INotifyResponse {
    void notifyState(int state);
}
