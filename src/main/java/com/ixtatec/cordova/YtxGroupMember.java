package com.ixtatec.cordova;

import com.yuntongxun.ecsdk.im.ECGroupMember;

/**
 * Plain bean holding the group member fields read from an ECGroupMember, as the page receives
 * them (Gson).
 */
public class YtxGroupMember {

    private String groupId;
    private String account;
    private String nickName;
    private boolean isOwner;

    public static YtxGroupMember copyFrom(ECGroupMember ecGroupMember) {
        YtxGroupMember member = new YtxGroupMember();
        member.groupId = ecGroupMember.getGroupId();
        member.account = ecGroupMember.getAccount();
        member.nickName = ecGroupMember.getNickName();
        member.isOwner = ecGroupMember.isOwner();
        return member;
    }
}
