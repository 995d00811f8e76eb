// Stand-in for the watch SDK (com.veepoo.protocol): the social-message support reported by password confirmation.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.datas.FunctionSocailMsgData;

public interface ISocialMsgDataListener {
    void onSocialMsgSupportDataChange(FunctionSocailMsgData functionSocailMsgData);
}
