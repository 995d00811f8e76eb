// Working replacement of the messaging SDK's read-status entry: one recipient of a message.
package com.yuntongxun.ecsdk;

public class ECReadMessageMember {

    private final String account;

    ECReadMessageMember(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
