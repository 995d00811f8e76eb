// Stand-in for the watch SDK (com.veepoo.protocol): the answer to each command written to the watch.
package com.veepoo.protocol.listener.base;

public interface IBleWriteResponse {
    void onResponse(int code);
}
