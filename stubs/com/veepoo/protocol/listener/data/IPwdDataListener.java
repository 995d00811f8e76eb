// Stand-in for the watch SDK (com.veepoo.protocol): the device data reported by password confirmation.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.PwdData;

public interface IPwdDataListener {
    void onPwdDataChange(PwdData pwdData);
}
