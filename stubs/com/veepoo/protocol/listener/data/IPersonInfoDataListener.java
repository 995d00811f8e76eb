// Stand-in for the watch SDK (com.veepoo.protocol): the outcome of sending the wearer's details.
package com.veepoo.protocol.listener.data;

import com.veepoo.protocol.model.enums.EOprateStauts;

public interface IPersonInfoDataListener {
    void OnPersoninfoDataChange(EOprateStauts status);
}
