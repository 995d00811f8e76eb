// Working replacement of the messaging SDK's command body.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECCmdMessageBody extends ECMessageBody {

    private final String action;
    private boolean offlinePush;
    private boolean syncMsg;
    private boolean save;

    public ECCmdMessageBody(String action) {
        this.action = action;
    }

    public String getAction() { return action; }
    public boolean isOfflinePush() { return offlinePush; }
    public void setIsOfflinePush(boolean offlinePush) { this.offlinePush = offlinePush; }
    public boolean isSyncMsg() { return syncMsg; }
    public void setIsSyncMsg(boolean syncMsg) { this.syncMsg = syncMsg; }
    public boolean isSave() { return save; }
    public void setIsSave(boolean save) { this.save = save; }
}
