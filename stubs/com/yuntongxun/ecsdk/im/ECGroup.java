// Working replacement of the messaging SDK's group bean; ECGroupManager hands out snapshots.
package com.yuntongxun.ecsdk.im;

public class ECGroup {

    public enum Scope { NORMAL }

    public enum Permission { AUTO_JOIN, NEED_AUTH, PRIVATE }

    private String groupId;
    private String name;
    private String declare;
    private String owner;
    private Scope scope = Scope.NORMAL;
    private Permission permission = Permission.AUTO_JOIN;
    private boolean discuss;
    private boolean dismiss;
    private boolean notice = true;
    private int count;

    public ECGroup() {
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDeclare() { return declare; }
    public void setDeclare(String declare) { this.declare = declare; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public Scope getScope() { return scope; }
    public void setScope(Scope scope) { this.scope = scope; }
    public Permission getPermission() { return permission; }
    public void setPermission(Permission permission) { this.permission = permission; }
    public boolean isDiscuss() { return discuss; }
    public void setIsDiscuss(boolean discuss) { this.discuss = discuss; }
    public boolean isDismiss() { return dismiss; }
    public void setIsDismiss(boolean dismiss) { this.dismiss = dismiss; }
    public boolean isNotice() { return notice; }
    public void setIsNotice(boolean notice) { this.notice = notice; }
    /** Number of members. */
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
