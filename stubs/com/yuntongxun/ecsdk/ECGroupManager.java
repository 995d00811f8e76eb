// Working replacement of the messaging SDK's group manager, on the in-process service Cloud: create
// (creator = owner and member), own groups, public search, invite, members, join with the group's
// permission, join applications, quit, delete, transfer, detail, modify. Owner-only operations
// answer 170005. Every listener is answered on the main thread. Codes: see ECError.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    public enum Target { GROUP }

    public enum InvitationMode { FORCE_PULL }

    public enum ECGroupMemberRole { TRANSFER }

    public interface OnAckJoinGroupRequestListener {
        void onAckJoinGroupRequestComplete(ECError error, String groupId, String member);
    }

    public interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
    }

    public interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    public interface OnQuitGroupListener {
        void onQuitGroupComplete(ECError error, String groupId);
    }

    public interface OnJoinGroupListener {
        void onJoinGroupComplete(ECError error, String groupId);
    }

    public interface OnDeleteGroupMembersListener {
        void onDeleteGroupMembersComplete(ECError error, String groupId, String member);
    }

    public interface OnSearchPublicGroupsListener {
        void onSearchPublicGroupsComplete(ECError error, List<ECGroup> groups);
    }

    public interface OnInviteJoinGroupListener {
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
    }

    public interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    public interface OnDeleteGroupListener {
        void onDeleteGroupComplete(ECError error, String groupId);
    }

    public interface OnSetGroupMemberRoleListener {
        void onSetGroupMemberRoleComplete(ECError error, String member);
    }

    public interface OnGetGroupDetailListener {
        void onGetGroupDetailComplete(ECError error, ECGroup group);
    }

    public interface OnModifyGroupListener {
        void onModifyGroupComplete(ECError error, ECGroup group);
    }

    ECGroupManager() {
    }

    private static ECError ok(ECError error) {
        return error != null ? error : ECError.ok();
    }

    /** The group, or null with the error in err[0] (not signed in / no such group / not owner). */
    private static Cloud.Group find(String groupId, boolean ownerOnly, ECError[] err) {
        err[0] = Cloud.checkSignedIn();
        if (err[0] != null) return null;
        Cloud.Group group = groupId == null ? null : Cloud.groups.get(groupId);
        if (group == null) {
            err[0] = new ECError(ECError.NO_SUCH_GROUP, "no such group " + groupId);
        } else if (ownerOnly && !Cloud.account.equals(group.info.getOwner())) {
            err[0] = new ECError(ECError.NOT_OWNER, "only the owner of " + groupId + " may do this");
        } else {
            return group;
        }
        return null;
    }

    public void createGroup(ECGroup group, final OnCreateGroupListener listener) {
        ECError error = Cloud.checkSignedIn();
        ECGroup created = null;
        if (error == null && (group == null || TextUtils.isEmpty(group.getName()))) {
            error = new ECError(ECError.BAD_ARGUMENT, "group name is empty");
        }
        if (error == null) {
            // The new group exists only in this process's Cloud maps and is gone when the process
            // ends, unlike groups made through the SDK, which its server keeps.
            created = Cloud.groups.get(Cloud.createGroup(Cloud.account, group)).snapshot();
        }
        final ECError answer = ok(error);
        final ECGroup result = created;
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCreateGroupComplete(answer, result);
            }
        });
    }

    /** The groups the signed-in account is a member of. */
    public void queryOwnGroups(Target target, final OnQueryOwnGroupsListener listener) {
        final ECError answer = ok(Cloud.checkSignedIn());
        final List<ECGroup> list = new ArrayList<>();
        if (answer.errorCode == ECError.OK) {
            for (Cloud.Group g : Cloud.groups.values()) {
                if (g.members.contains(Cloud.account)) list.add(g.snapshot());
            }
        }
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onQueryOwnGroupsComplete(answer, answer.errorCode == ECError.OK ? list : null);
            }
        });
    }

    /** Non-private groups with that id, or whose name contains the keywords. */
    public void searchPublicGroups(ECGroupMatch match, final OnSearchPublicGroupsListener listener) {
        ECError error = Cloud.checkSignedIn();
        final List<ECGroup> list = new ArrayList<>();
        if (error == null && (match == null || TextUtils.isEmpty(match.getKeywords()))) {
            error = new ECError(ECError.BAD_ARGUMENT, "keywords are empty");
        }
        if (error == null) {
            for (Cloud.Group g : Cloud.groups.values()) {
                if (g.info.getPermission() == ECGroup.Permission.PRIVATE) continue;
                boolean hit = match.getSearchType() == ECGroupMatch.SearchType.GROUPID
                        ? g.info.getGroupId().equals(match.getKeywords())
                        : g.info.getName() != null && g.info.getName().contains(match.getKeywords());
                if (hit) list.add(g.snapshot());
            }
        }
        final ECError answer = ok(error);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSearchPublicGroupsComplete(answer, answer.errorCode == ECError.OK ? list : null);
            }
        });
    }

    /** A member invites; FORCE_PULL adds the accounts at once. */
    public void inviteJoinGroup(final String groupId, String inviter, final String[] members, InvitationMode mode,
            final OnInviteJoinGroupListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, false, err);
        if (group != null && !group.members.contains(Cloud.account)) {
            err[0] = new ECError(ECError.NOT_MEMBER, Cloud.account + " is not a member of " + groupId);
        } else if (group != null && (members == null || members.length == 0)) {
            err[0] = new ECError(ECError.BAD_ARGUMENT, "no members to invite");
        } else if (group != null) {
            for (String m : members) {
                if (TextUtils.isEmpty(m)) continue;
                Cloud.accounts.add(m);
                group.members.add(m);
                group.applications.remove(m);
            }
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInviteJoinGroupComplete(answer, groupId, members);
            }
        });
    }

    public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, false, err);
        final List<ECGroupMember> list = group == null ? null : new ArrayList<ECGroupMember>();
        if (group != null) {
            for (String m : group.members) {
                PersonInfo info = Cloud.personInfos.get(m);
                list.add(new ECGroupMember(groupId, m, info == null ? null : info.getNickName(),
                        m.equals(group.info.getOwner())));
            }
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onQueryGroupMembersComplete(answer, list);
            }
        });
    }

    /** Owner only; the owner cannot remove itself. */
    public void deleteGroupMember(final String groupId, final String member, final OnDeleteGroupMembersListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, true, err);
        if (group != null) {
            if (member == null || member.equals(group.info.getOwner())) {
                err[0] = new ECError(ECError.BAD_ARGUMENT, "the owner cannot be removed");
            } else if (!group.members.remove(member)) {
                err[0] = new ECError(ECError.NOT_MEMBER, member + " is not a member of " + groupId);
            }
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDeleteGroupMembersComplete(answer, groupId, member);
            }
        });
    }

    /** Auto-join: joined; need-auth: the application waits for the owner; private: 170010; member: 590017. */
    public void joinGroup(final String groupId, String declared, final OnJoinGroupListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null) {
            error = Cloud.join(Cloud.account, groupId, declared);
        }
        final ECError answer = ok(error);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onJoinGroupComplete(answer, groupId);
            }
        });
    }

    /** Owner only: agrees (the applicant becomes a member) or rejects a pending application. */
    public void ackJoinGroupRequest(final String groupId, final String member, ECAckType ack,
            final OnAckJoinGroupRequestListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, true, err);
        if (group != null) {
            if (member == null || !group.applications.containsKey(member)) {
                err[0] = new ECError(ECError.NO_APPLICATION, "no application of " + member + " to " + groupId);
            } else {
                group.applications.remove(member);
                if (ack == ECAckType.AGREE) group.members.add(member);
            }
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAckJoinGroupRequestComplete(answer, groupId, member);
            }
        });
    }

    /** A member leaves; the owner has to transfer or delete the group instead (170005). */
    public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, false, err);
        if (group != null) {
            if (Cloud.account.equals(group.info.getOwner())) {
                err[0] = new ECError(ECError.NOT_OWNER, "the owner cannot quit; transfer or delete the group");
            } else if (!group.members.remove(Cloud.account)) {
                err[0] = new ECError(ECError.NOT_MEMBER, Cloud.account + " is not a member of " + groupId);
            }
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onQuitGroupComplete(answer, groupId);
            }
        });
    }

    /** Owner only. */
    public void deleteGroup(final String groupId, final OnDeleteGroupListener listener) {
        ECError[] err = new ECError[1];
        if (find(groupId, true, err) != null) {
            Cloud.groups.remove(groupId);
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDeleteGroupComplete(answer, groupId);
            }
        });
    }

    /** Owner only; TRANSFER makes the member the owner. */
    public void setGroupMemberRole(String groupId, final String member, ECGroupMemberRole role,
            final OnSetGroupMemberRoleListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, true, err);
        if (group != null) {
            if (member == null || !group.members.contains(member)) {
                err[0] = new ECError(ECError.NOT_MEMBER, member + " is not a member of " + groupId);
            } else if (role == ECGroupMemberRole.TRANSFER) {
                group.info.setOwner(member);
            }
        }
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetGroupMemberRoleComplete(answer, member);
            }
        });
    }

    public void getGroupDetail(String groupId, final OnGetGroupDetailListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group group = find(groupId, false, err);
        final ECGroup result = group == null ? null : group.snapshot();
        final ECError answer = ok(err[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetGroupDetailComplete(answer, result);
            }
        });
    }

    /** Owner only; keeps the given name, declare, scope and permission (null ones are left as they are). */
    public void modifyGroup(ECGroup group, final OnModifyGroupListener listener) {
        ECError[] err = new ECError[1];
        Cloud.Group kept = find(group == null ? null : group.getGroupId(), true, err);
        ECGroup changed = null;
        if (kept != null) {
            if (group.getName() != null) kept.info.setName(group.getName());
            if (group.getDeclare() != null) kept.info.setDeclare(group.getDeclare());
            if (group.getScope() != null) kept.info.setScope(group.getScope());
            if (group.getPermission() != null) kept.info.setPermission(group.getPermission());
            changed = kept.snapshot();
        }
        final ECError answer = ok(err[0]);
        final ECGroup result = changed;
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onModifyGroupComplete(answer, result);
            }
        });
    }
}
