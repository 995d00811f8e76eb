// Working replacement of the messaging SDK's text body.
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

public class ECTextMessageBody extends ECMessageBody {

    private String message;
    private boolean isAt;
    private String[] atMembers;

    public ECTextMessageBody() {
    }

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public boolean isAt() { return isAt; }
    public void setIsAt(boolean isAt) { this.isAt = isAt; }
    public String[] getAtMembers() { return atMembers; }

    /** Also marks the body as an @ message when members are given. */
    public void setAtMembers(String[] atMembers) {
        this.atMembers = atMembers;
        this.isAt = atMembers != null && atMembers.length > 0;
    }
}
