// Working replacement of the messaging service itself: the in-process state behind ECDevice, the
// managers and RemoteParty (accounts, profiles, mute and pinned sessions, messages and who read
// them, groups and join applications, calls). Answers go to the main thread. Codes: see ECError.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all service state in static fields and maps, so every manager reads and writes one store
 * for the whole process; only handler() and nextId() are synchronized. signIn makes fresh managers
 * for the current account. send stamps a message, finds its recipients (the other group members,
 * or the one target), stores any file body, records a Sent entry and passes one RECEIVE copy per
 * recipient to deliver. deliver queues each copy, and a posted task hands the signed-in account's
 * queue to chatListener. Call changes pass through report or reportAlerting and reach
 * callManager's listener on the main thread. reset clears every map and the queued work.
 */
final class Cloud {

    /**
     * Must be set before a file message is sent, because storeFile puts its copies under this
     * context's files directory.
     */
    static Context context;
    /**
     * The signed-in user id, or null; isMuted, deliver, join and deliverState all read it to
     * decide who is notified.
     */
    static String account;
    static ECChatManager chatManager;
    static ECGroupManager groupManager;
    static ECVoIPCallManager callManager;
    static ECVoIPSetupManager setupManager;
    /**
     * Kept by signOut (only reset clears it), so the next account to sign in receives on the same
     * listener.
     */
    static OnChatReceiveListener chatListener;

    /**
     * Grows as ids sign in, get messaged, apply to a group or have a profile kept; only reset
     * removes ids.
     */
    static final Set<String> accounts = new HashSet<>();
    static final Map<String, PersonInfo> personInfos = new HashMap<>();
    /**
     * How many times keepPersonInfo has run for each user, starting at 1.
     */
    static final Map<String, Integer> personVersions = new HashMap<>();
    /**
     * Keyed by the account that muted; each value holds the targets that account muted.
     */
    static final Map<String, Set<String>> muted = new HashMap<>();
    static final Map<String, List<String>> tops = new HashMap<>();
    /**
     * Keyed by message id; a caller-chosen id that repeats replaces the earlier Sent record.
     */
    static final Map<String, Sent> messages = new HashMap<>();
    /**
     * Every copy ever delivered, so read can mark it later; pending holds only the copies not yet
     * given to the listener.
     */
    static final Map<String, List<ECMessage>> inboxes = new HashMap<>();
    static final Map<String, List<ECMessage>> pending = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final Map<String, Call> calls = new LinkedHashMap<>();
    /**
     * One counter for every prefix, so ids stay distinct across prefixes ("msg-1", then "call-2");
     * reset leaves it as is.
     */
    private static int seq;
    private static int groupSeq;
    private static Handler handler;

    /** A sent message: the sender's message, its recipients and who of them read it. */
    static final class Sent {
        final ECMessage message;
        final List<String> recipients;
        /**
         * A set, so a reader who reads twice is counted once, in the order of first reading.
         */
        final Set<String> readers = new LinkedHashSet<>();

        Sent(ECMessage message, List<String> recipients) {
            this.message = message;
            this.recipients = recipients;
        }
    }

    /**
     * members keeps join order with no duplicates; applications maps each applicant to its
     * declared text, and a second application replaces the first.
     */
    static final class Group {
        final ECGroup info;
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        final LinkedHashMap<String, String> applications = new LinkedHashMap<>();

        Group(ECGroup info) {
            this.info = info;
        }

        /**
         * Builds a new ECGroup on each call, so changing the result leaves info alone; the count
         * comes from members at this moment.
         */
        ECGroup snapshot() {
            ECGroup g = new ECGroup();
            g.setGroupId(info.getGroupId());
            g.setName(info.getName());
            g.setDeclare(info.getDeclare());
            g.setOwner(info.getOwner());
            g.setScope(info.getScope());
            g.setPermission(info.getPermission());
            g.setIsDiscuss(info.isDiscuss());
            g.setCount(members.size());
            return g;
        }
    }

    static final class Call {
        final String id;
        ECVoIPCallManager.CallType type;
        final String peer;
        final boolean outgoing;
        /** Last state (an incoming call starts ALERTING); RELEASED or FAILED once it ended. */
        ECVoIPCallManager.ECCallState state;
        final StringBuilder dtmf = new StringBuilder();

        Call(String id, ECVoIPCallManager.CallType type, String peer, boolean outgoing) {
            this.id = id;
            this.type = type;
            this.peer = peer;
            this.outgoing = outgoing;
        }
    }

    /**
     * All members are static; no instance is made.
     */
    private Cloud() {
    }

    // ---- threads

    static synchronized Handler handler() {
        // Synchronized so two threads cannot make two handlers; bound to the main looper, so every
        // posted answer runs on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    static void post(Runnable r) {
        handler().post(r);
    }

    /**
     * With prefix "msg-" and seq at 4 this returns "msg-5".
     */
    static synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---- accounts

    static void signIn(String userId) {
        // Signing in again, even as the same id, first signs out, which cancels any recording and
        // drops every call. The managers are new each time, so a VoIP listener set on the old
        // callManager no longer hears deliverState.
        if (account != null) {
            signOut();
        }
        account = userId;
        accounts.add(userId);
        chatManager = new ECChatManager();
        groupManager = new ECGroupManager();
        callManager = new ECVoIPCallManager();
        setupManager = new ECVoIPSetupManager();
    }

    /**
     * Messages, inboxes and pending stay, so copies delivered while signed out wait in pending.
     */
    static void signOut() {
        if (chatManager != null) {
            chatManager.cancelRecording();
        }
        account = null;
        chatManager = null;
        groupManager = null;
        callManager = null;
        setupManager = null;
        calls.clear();
    }

    /**
     * Returns null when an account is signed in.
     */
    static ECError checkSignedIn() {
        return account == null ? new ECError(ECError.NOT_SIGNED_IN, "not signed in") : null;
    }

    static int keepPersonInfo(String userId, PersonInfo info) {
        // Merges into a copy of the stored profile, or into an empty one the first time; the
        // userId is then forced to the key.
        PersonInfo kept = personInfos.containsKey(userId) ? personInfos.get(userId).copy() : new PersonInfo();
        kept.update(info);
        kept.setUserId(userId);
        personInfos.put(userId, kept);
        accounts.add(userId);
        Integer v = personVersions.get(userId);
        // Version numbers run 1, 2, 3 for the first, second and third call.
        int version = v == null ? 1 : v + 1;
        personVersions.put(userId, version);
        return version;
    }

    static void setMuted(String target, boolean mute) {
        Set<String> set = muted.get(account);
        if (set == null) {
            set = new HashSet<>();
            muted.put(account, set);
        }
        if (mute) set.add(target); else set.remove(target);
    }

    static boolean isMuted(String target) {
        // False when nobody is signed in or the account has muted nothing.
        Set<String> set = account == null ? null : muted.get(account);
        return set != null && set.contains(target);
    }

    static void reset() {
        // signOut runs first so the managers and calls go too; removeCallbacksAndMessages(null)
        // then drops pending deliveries and delayed alerting tasks.
        signOut();
        context = null;
        chatListener = null;
        accounts.clear();
        personInfos.clear();
        personVersions.clear();
        muted.clear();
        tops.clear();
        messages.clear();
        inboxes.clear();
        pending.clear();
        groups.clear();
        handler().removeCallbacksAndMessages(null);
    }

    // ---- messages

    static boolean isGroupId(String id) {
        // The whole id must be "g" followed by digits: "g80000001" matches, "g", "G1" and "g1a" do
        // not.
        return id != null && id.matches("g\\d+");
    }

    /**
     * Sends msg as from: stamps it, checks the target, stores file bodies, keeps it and delivers it.
     * Returns null on success, else the error (the message is then marked FAILED).
     */
    static ECError send(String from, ECMessage msg) {
        if (msg == null) {
            return new ECError(ECError.BAD_ARGUMENT, "message is null");
        }
        // The message is stamped before it is checked, so a failed message also has a sender,
        // time, SEND direction and id; an id the caller set is kept.
        msg.setFrom(from);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setDirection(ECMessage.Direction.SEND);
        if (TextUtils.isEmpty(msg.getMsgId())) {
            msg.setMsgId(nextId("msg-"));
        }
        ECError error = sendChecked(from, msg);
        msg.setMsgStatus(error == null ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
        return error;
    }

    private static ECError sendChecked(String from, ECMessage msg) {
        String to = msg.getTo();
        if (TextUtils.isEmpty(to) || msg.getBody() == null) {
            return new ECError(ECError.BAD_ARGUMENT, "target and body are required");
        }
        // A message without a session id gets the target as its session.
        if (TextUtils.isEmpty(msg.getSessionId())) {
            msg.setSessionId(to);
        }
        List<String> recipients = new ArrayList<>();
        if (isGroupId(to)) {
            Group group = groups.get(to);
            if (group == null) {
                return new ECError(ECError.NO_SUCH_GROUP, "no such group " + to);
            }
            if (!group.members.contains(from)) {
                return new ECError(ECError.NOT_MEMBER, from + " is not a member of " + to);
            }
            // The sender must be a member and is left out; a group whose only member is the sender
            // still records the message and succeeds with no deliveries.
            for (String m : group.members) {
                if (!m.equals(from)) recipients.add(m);
            }
        } else {
            // A one-to-one target needs no account beforehand and is added to accounts; sending to
            // oneself delivers a copy to oneself.
            recipients.add(to);
            accounts.add(to);
        }
        // The file is stored before anything is recorded, so a storage error leaves no Sent entry
        // and no delivery.
        if (msg.getBody() instanceof ECFileMessageBody) {
            ECError error = storeFile(msg.getMsgId(), (ECFileMessageBody) msg.getBody());
            if (error != null) {
                return error;
            }
        }
        messages.put(msg.getMsgId(), new Sent(msg, recipients));
        for (String r : recipients) {
            ECMessage copy = ECMessage.createECMessage(msg.getType());
            copy.setMsgId(msg.getMsgId());
            copy.setFrom(from);
            copy.setTo(to);
            // In a group the session is the group; one-to-one it is the sender, so each
            // recipient's session names the other party.
            copy.setSessionId(isGroupId(to) ? to : from);
            copy.setNickName(msg.getNickName());
            copy.setUserData(msg.getUserData());
            copy.setApsAlert(msg.getApsAlert());
            copy.setMsgTime(msg.getMsgTime());
            copy.setBody(msg.getBody());
            copy.setDirection(ECMessage.Direction.RECEIVE);
            copy.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
            deliver(r, copy);
        }
        return null;
    }

    /** Copies the body's local file into the service, sets remote URL, thumbnail and length. */
    private static ECError storeFile(String msgId, ECFileMessageBody body) {
        String local = body.getLocalUrl();
        File src = TextUtils.isEmpty(local) ? null : new File(local);
        if (src == null || !src.isFile()) {
            return new ECError(ECError.FILE_MISSING, "file missing: " + local);
        }
        // One folder per message id, so files of the same name from different messages do not
        // overwrite each other, e.g. files/ecsdk/msg-7/photo.jpg.
        File dir = new File(context.getFilesDir(), "ecsdk/" + msgId);
        File copy = new File(dir, src.getName());
        try {
            // If the folder cannot be made, opening the copy throws and the result is
            // FILE_MISSING.
            dir.mkdirs();
            copyFile(src, copy);
        } catch (IOException e) {
            return new ECError(ECError.FILE_MISSING, "cannot store " + local + ": " + e.getMessage());
        }
        String remote = Uri.fromFile(copy).toString();
        body.setRemoteUrl(remote);
        // Name and length are filled in only where the caller left them empty or zero.
        if (TextUtils.isEmpty(body.getFileName())) {
            body.setFileName(src.getName());
        }
        if (body.getLength() == 0) {
            body.setLength(src.length());
        }
        if (body instanceof ECImageMessageBody) {
            Bitmap thumb = decodeScaled(copy);
            ((ECImageMessageBody) body).setThumbnailFileUrl(thumbUrl(dir, thumb, remote));
        } else if (body instanceof ECVideoMessageBody) {
            Bitmap thumb = null;
            // Any RuntimeException from reading the video gives no frame, so the thumbnail falls
            // back to the video's own URL; release always runs and its own errors are ignored.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(copy.getAbsolutePath());
                thumb = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                thumb = null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            ((ECVideoMessageBody) body).setThumbnailUrl(thumbUrl(dir, thumb, remote));
        }
        return null;
    }

    /**
     * The first pass reads only the size. The sample doubles while halving again keeps both sides
     * at least 200: 1600x1200 gives sample 4 and a 400x300 bitmap. A file that is no picture gives
     * no size, so the sample stays 1, the decode returns null and thumbUrl falls back.
     */
    private static Bitmap decodeScaled(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= 200 && opts.outHeight / (sample * 2) >= 200) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /** Writes the thumbnail as JPEG beside the copy; when there is no picture the file's own URL. */
    private static String thumbUrl(File dir, Bitmap thumb, String fallback) {
        if (thumb == null) {
            return fallback;
        }
        // Each message folder holds at most one thumbnail under this fixed name, written at JPEG
        // quality 80.
        File out = new File(dir, "thumbnail.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            return fallback;
        }
        return Uri.fromFile(out).toString();
    }

    private static void copyFile(File src, File dst) throws IOException {
        // Copies in 8 KB chunks until read reports the end; both streams close even when a read or
        // write fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /** Keeps the copy for the recipient; the signed-in recipient gets it on its chat listener. */
    static void deliver(String recipient, ECMessage copy) {
        // The copy goes into both lists; only a recipient who is signed in has its queue flushed
        // at once, others wait.
        List<ECMessage> inbox = inboxes.get(recipient);
        if (inbox == null) {
            inbox = new ArrayList<>();
            inboxes.put(recipient, inbox);
        }
        inbox.add(copy);
        List<ECMessage> queue = pending.get(recipient);
        if (queue == null) {
            queue = new ArrayList<>();
            pending.put(recipient, queue);
        }
        queue.add(copy);
        if (recipient.equals(account)) {
            deliverPending();
        }
    }

    /** Hands the signed-in account's undelivered messages to the chat listener, in order. */
    static void deliverPending() {
        // account and chatListener are read when the task runs, not when it is posted. The queue
        // is copied and cleared before the listener is called, so a listener that sends adds to an
        // empty queue and causes a new post instead of changing the list being walked. With no
        // listener the queue is kept.
        post(new Runnable() {
            @Override
            public void run() {
                List<ECMessage> queue = account == null ? null : pending.get(account);
                OnChatReceiveListener listener = chatListener;
                if (queue == null || queue.isEmpty() || listener == null) {
                    return;
                }
                List<ECMessage> out = new ArrayList<>(queue);
                queue.clear();
                for (ECMessage m : out) {
                    listener.onReceivedMessage(m);
                }
            }
        });
    }

    /** reader reads the message msgId that it received. */
    static ECError read(String reader, String msgId) {
        Sent sent = msgId == null ? null : messages.get(msgId);
        if (sent == null) {
            return new ECError(ECError.NO_SUCH_MESSAGE, "no such message " + msgId);
        }
        // Only a recipient can mark a message read; the sender cannot.
        if (!sent.recipients.contains(reader)) {
            return new ECError(ECError.BAD_ARGUMENT, reader + " did not receive " + msgId);
        }
        sent.readers.add(reader);
        List<ECMessage> inbox = inboxes.get(reader);
        if (inbox != null) {
            // Every inbox copy with this id is marked, if the reader received it more than once.
            for (ECMessage m : inbox) {
                if (msgId.equals(m.getMsgId())) m.setIsRead(true);
            }
        }
        return null;
    }

    // ---- groups

    static String createGroup(String owner, ECGroup request) {
        ECGroup info = new ECGroup();
        // Counts from 80000001, so ids run "g80000001", "g80000002" and always pass isGroupId. The
        // request's own id and owner are ignored, and the owner becomes the first member.
        String id = String.format(java.util.Locale.ROOT, "g%08d", 80000000 + (++groupSeq));
        info.setGroupId(id);
        info.setName(request.getName());
        info.setDeclare(request.getDeclare());
        info.setScope(request.getScope());
        info.setPermission(request.getPermission());
        info.setIsDiscuss(request.isDiscuss());
        info.setOwner(owner);
        Group group = new Group(info);
        group.members.add(owner);
        groups.put(id, group);
        return id;
    }

    /** member applies to join groupId: auto-join adds, need-auth keeps the application, private refuses. */
    static ECError join(final String member, final String groupId, final String declared) {
        final Group group = groupId == null ? null : groups.get(groupId);
        if (group == null) {
            return new ECError(ECError.NO_SUCH_GROUP, "no such group " + groupId);
        }
        if (group.members.contains(member)) {
            return new ECError(ECError.ALREADY_MEMBER, member + " is already a member");
        }
        // The applicant enters accounts before the permission check, so a refused applicant is
        // added too.
        accounts.add(member);
        switch (group.info.getPermission()) {
            case PRIVATE:
                return new ECError(ECError.GROUP_PRIVATE, "group " + groupId + " is private");
            case NEED_AUTH:
                group.applications.put(member, declared);
                // Only a signed-in owner hears of the application; chatListener is checked when
                // the task runs.
                if (group.info.getOwner().equals(account)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatListener != null) chatListener.onJoinGroupApplication(groupId, member, declared);
                        }
                    });
                }
                return null;
            // Any other permission joins the member directly.
            default:
                group.members.add(member);
                return null;
        }
    }

    // ---- calls

    /** The call if it has not ended, else null. */
    static Call activeCall(String callId) {
        // A null id, an unknown id and a RELEASED or FAILED call all give null.
        Call c = callId == null ? null : calls.get(callId);
        boolean ended = c == null || c.state == ECVoIPCallManager.ECCallState.ECCALL_RELEASED
                || c.state == ECVoIPCallManager.ECCallState.ECCALL_FAILED;
        return ended ? null : c;
    }

    /** Sets the state of call c and reports it to the signed-in account's VoIP listener, on the main thread. */
    static void report(final Call c, final ECVoIPCallManager.ECCallState state, final int reason) {
        // The state is set at once on the calling thread, so activeCall and reportAlerting see it
        // before the listener hears.
        c.state = state;
        post(new Runnable() {
            @Override
            public void run() {
                deliverState(c, state, reason);
            }
        });
    }

    /** ALERTING after the ring delay, unless the call moved on before. */
    static void reportAlerting(final Call c, long delayMillis) {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rings only if the call is still PROCEEDING and the same Call object is still in
                // calls, so a call that was answered, ended or cleared by signOut does not ring.
                if (c.state == ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING && calls.get(c.id) == c) {
                    c.state = ECVoIPCallManager.ECCallState.ECCALL_ALERTING;
                    deliverState(c, c.state, 0);
                }
            }
        }, delayMillis);
    }

    private static void deliverState(Call c, ECVoIPCallManager.ECCallState state, int reason) {
        // Uses the manager current at delivery, so an event reaching a signed-out process or a
        // manager with no listener is dropped.
        ECVoIPCallManager manager = callManager;
        ECVoIPCallManager.OnVoIPListener listener = manager == null ? null : manager.listener;
        if (listener == null) {
            return;
                }
                ECVoIPCallManager.VoIPCall call = new ECVoIPCallManager.VoIPCall();
                call.callId = c.id;
                call.callType = c.type;
                call.callState = state;
                call.reason = reason;
                // Caller and callee follow the direction: "ann" calling out to "bob" gives caller
                // ann and callee bob; for an incoming call from bob the two swap.
                call.caller = c.outgoing ? account : c.peer;
                call.callee = c.outgoing ? c.peer : account;
                listener.onCallEvents(call);
    }
}
