// Working replacement's "other party": lets a test or a run act as another account of the
// in-process service (Cloud) — send messages, read them, keep a profile, own a group, apply to join
// a group, ring the signed-in account and answer, refuse or hang up a call.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

public class RemoteParty {

    private final String account;

    public RemoteParty(String account) {
        if (account == null || account.isEmpty()) {
            throw new IllegalArgumentException("account is empty");
        }
        this.account = account;
        Cloud.accounts.add(account);
    }

    public String getAccount() {
        return account;
    }

    /**
     * Empties the whole service: signs out and forgets the initialisation, accounts, profiles,
     * groups, messages and calls (tests call it first, as the service is static).
     */
    public static void reset() {
        Cloud.reset();
    }

    private static void check(ECError error) {
        if (error != null) {
            throw new IllegalStateException(error.errorCode + " " + error.errorMsg);
        }
    }

    /** Sends msg from this account (to an account or a group); stamped and delivered as by sendMessage. */
    public ECMessage send(ECMessage msg) {
        check(Cloud.send(account, msg));
        return msg;
    }

    public ECMessage sendText(String to, String text) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setTo(to);
        msg.setBody(new ECTextMessageBody(text));
        return send(msg);
    }

    /** The messages kept for this account, oldest first. */
    public List<ECMessage> inbox() {
        List<ECMessage> inbox = Cloud.inboxes.get(account);
        return inbox == null ? new ArrayList<ECMessage>() : new ArrayList<>(inbox);
    }

    /** This account reads a message it received. */
    public void read(String msgId) {
        check(Cloud.read(account, msgId));
    }

    public void setPersonInfo(PersonInfo info) {
        Cloud.keepPersonInfo(account, info);
    }

    /** A group owned by this account; returns its id. */
    public String createGroup(String name, ECGroup.Permission permission) {
        ECGroup group = new ECGroup();
        group.setName(name);
        group.setPermission(permission);
        return Cloud.createGroup(account, group);
    }

    /** Applies as ECGroupManager.joinGroup does; returns the result (200 when joined or pending). */
    public ECError applyToJoin(String groupId, String declared) {
        ECError error = Cloud.join(account, groupId, declared);
        return error != null ? error : ECError.ok();
    }

    /**
     * Rings the signed-in account: a broadcast ECDevice.ACTION_INCOMING_CALL to the app, restricted to
     * its permission "<package>.permission.INCOMING_CALL", with the call id, caller, CallType and the
     * remote "key=value" entries (e.g. "nickname=...", "tel=..."). Returns the call id.
     */
    public String call(ECVoIPCallManager.CallType type, String... remote) {
        if (Cloud.account == null || Cloud.context == null) {
            throw new IllegalStateException(ECError.NOT_SIGNED_IN + " nobody is signed in");
        }
        Cloud.Call call = new Cloud.Call(Cloud.nextId("call-"), type, account, false);
        call.state = ECVoIPCallManager.ECCallState.ECCALL_ALERTING;
        Cloud.calls.put(call.id, call);
        Context context = Cloud.context;
        Intent intent = new Intent(ECDevice.ACTION_INCOMING_CALL);
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.ccp.phone.callId", call.id);
        intent.putExtra("com.ccp.phone.caller", account);
        intent.putExtra("com.ccp.phone.call_type", type);
        intent.putExtra("com.ccp.phone.remote", remote == null ? new String[0] : remote);
        context.sendBroadcast(intent, context.getPackageName() + ".permission.INCOMING_CALL");
        return call.id;
    }

    /** An ongoing call with this account; ringing only: an outgoing call not answered yet. */
    private Cloud.Call ownCall(String callId, boolean ringingOnly) {
        Cloud.Call call = Cloud.activeCall(callId);
        if (call == null || !call.peer.equals(account)
                || (ringingOnly && (!call.outgoing || call.state == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED))) {
            throw new IllegalStateException(ECError.NO_SUCH_CALL + " no call " + callId + " with " + account);
        }
        return call;
    }

    /** Answers the signed-in account's ringing outgoing call: ANSWERED. */
    public void answer(String callId) {
        Cloud.Call call = ownCall(callId, true);
        Cloud.report(call, ECVoIPCallManager.ECCallState.ECCALL_ANSWERED, 0);
    }

    /** Refuses the signed-in account's ringing outgoing call: FAILED with the reason. */
    public void refuse(String callId, int reason) {
        Cloud.Call call = ownCall(callId, true);
        Cloud.report(call, ECVoIPCallManager.ECCallState.ECCALL_FAILED, reason);
    }

    /** Hangs up any call with this account: RELEASED. */
    public void hangUp(String callId) {
        Cloud.Call call = ownCall(callId, false);
        Cloud.report(call, ECVoIPCallManager.ECCallState.ECCALL_RELEASED, 0);
    }

    /** The id of the latest call between the signed-in account and this account, or null. */
    public String lastCall() {
        String last = null;
        for (Cloud.Call c : Cloud.calls.values()) {
            if (c.peer.equals(account)) last = c.id;
        }
        return last;
    }

    /** The call's state as this party sees it now (RELEASED or FAILED once it ended), or null. */
    public ECVoIPCallManager.ECCallState callState(String callId) {
        Cloud.Call call = callId == null ? null : Cloud.calls.get(callId);
        return call == null || !call.peer.equals(account) ? null : call.state;
    }

    /** The call's media type now, or null. */
    public ECVoIPCallManager.CallType callType(String callId) {
        Cloud.Call call = callId == null ? null : Cloud.calls.get(callId);
        return call == null || !call.peer.equals(account) ? null : call.type;
    }

    /** The DTMF tones the signed-in account sent on that call. */
    public String receivedDtmf(String callId) {
        Cloud.Call call = callId == null ? null : Cloud.calls.get(callId);
        return call == null || !call.peer.equals(account) ? null : call.dtmf.toString();
    }
}
