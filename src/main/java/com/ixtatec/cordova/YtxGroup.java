/*
 * Plain bean that carries an SDK ECGroup's details in simple fields with getters and setters.
 * copyFrom reads the ECGroup once and copies the values over, so later changes to that ECGroup do
 * not show in the bean. Setters can still fill or change any field afterwards.
 */
package com.ixtatec.cordova;

import com.yuntongxun.ecsdk.im.ECGroup;

public class YtxGroup {

    private String declared;
    private boolean isPushAPNS;
    private int memberCount;
    private String groupId;
    private int scope;
    private boolean isDismiss;
    private String name;
    private int mode;
    private boolean isDiscuss;
    private boolean isNotice;
    private int type;

    public String getDeclared() {
        return declared;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public boolean isIsDismiss() {
        return isDismiss;
    }

    public void setIsDismiss(boolean isDismiss) {
        this.isDismiss = isDismiss;
    }

    public boolean isIsNotice() {
        return isNotice;
    }

    public void setIsNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public boolean isIsPushAPNS() {
        return isPushAPNS;
    }

    public void setIsPushAPNS(boolean isPushAPNS) {
        this.isPushAPNS = isPushAPNS;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsDiscuss() {
        return isDiscuss;
    }

    public void setIsDiscuss(boolean isDiscuss) {
        this.isDiscuss = isDiscuss;
    }

    /**
     * Builds a new bean from ecGroup, which must be non-null or the first getter call throws a
     * NullPointerException. Only seven fields are copied. Scope, mode, type and isPushAPNS are
     * left unset, so they read 0 or false unless a caller sets them.
     */
    public static YtxGroup copyFrom(ECGroup ecGroup) {
        YtxGroup group = new YtxGroup();
        group.setDeclared(ecGroup.getDeclare());
        group.setGroupId(ecGroup.getGroupId());
        group.setIsDiscuss(ecGroup.isDiscuss());
        group.setIsDismiss(ecGroup.isDismiss());
        // The SDK's member count lands in memberCount, and its declare text in declared, under
        // names that differ from the SDK's.
        group.setMemberCount(ecGroup.getCount());
        group.setName(ecGroup.getName());
        group.setIsNotice(ecGroup.isNotice());

        return group;
    }
}
