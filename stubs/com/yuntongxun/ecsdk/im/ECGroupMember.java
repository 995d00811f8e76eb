// Working replacement of the messaging SDK's group member entry (a snapshot made by ECGroupManager).
package com.yuntongxun.ecsdk.im;

public class ECGroupMember {

    private final String groupId;
    private final String account;
    private final String nickName;
    private final boolean owner;

    public ECGroupMember(String groupId, String account, String nickName, boolean owner) {
        this.groupId = groupId;
        this.account = account;
        this.nickName = nickName;
        this.owner = owner;
    }

    public String getGroupId() { return groupId; }
    public String getAccount() { return account; }
    /** The member's nickname from its person info, or null. */
    public String getNickName() { return nickName; }
    public boolean isOwner() { return owner; }
}
