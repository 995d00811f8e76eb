// Working replacement of the messaging SDK's chat manager: send (stamped, stored, delivered by the
// in-process service Cloud), revoke, read and read status, pinned sessions, and voice recording into
// an AMR file ("#!AMR\n" + one 32-byte 12.2 kbit/s frame per 20 ms, stopped at 60 s by itself).
// Every listener is answered on the main thread. Codes: see ECError.
package com.yuntongxun.ecsdk;

import android.os.SystemClock;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ECChatManager {

    static final long MAX_RECORD_MILLIS = 60000L;

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnReadMessageListener {
        void onReadMessageResult(ECError error, ECMessage message);
    }

    public interface OnQueryMessageReadStatusListener {
        void onQueryMessageReadStatusResult(ECError error, ArrayList<ECReadMessageMember> read,
                ArrayList<ECReadMessageMember> unread);
    }

    public interface OnGetSessionsOfTopListener {
        void onGetSessionsOfTopResult(ECError error, String[] tops);
    }

    public interface OnSetContactToTopListener {
        void onSetContactResult(ECError error, String contact);
    }

    public interface OnRevokeMessageListener {
        void onRevokeMessage(ECError error, ECMessage message);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    private File recordFile;
    private long recordStart;
    private OnRecordTimeoutListener recordListener;
    private final Runnable recordTimeout = new Runnable() {
        @Override
        public void run() {
            final OnRecordTimeoutListener listener = recordListener;
            finishRecording(MAX_RECORD_MILLIS);
            if (listener != null) listener.onRecordingTimeOut(MAX_RECORD_MILLIS);
        }
    };

    ECChatManager() {
    }

    private static ECError result(ECError error) {
        if (error != null) return error;
        return Cloud.checkSignedIn() != null ? Cloud.checkSignedIn() : ECError.ok();
    }

    public void sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null) {
            error = Cloud.send(Cloud.account, message);
        } else if (message != null) {
            message.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }
        final ECError answer = error != null ? error : ECError.ok();
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (answer.errorCode == ECError.OK && message.getBody() instanceof ECFileMessageBody) {
                    int total = (int) ((ECFileMessageBody) message.getBody()).getLength();
                    listener.onProgress(message.getMsgId(), total, total);
                }
                listener.onSendMessageComplete(answer, message);
            }
        });
    }

    /** The signed-in account reads a message it received. */
    public void readMessage(final ECMessage message, final OnReadMessageListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null) {
            error = message == null ? new ECError(ECError.BAD_ARGUMENT, "message is null")
                    : Cloud.read(Cloud.account, message.getMsgId());
        }
        if (error == null) {
            message.setIsRead(true);
        }
        final ECError answer = result(error);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onReadMessageResult(answer, message);
            }
        });
    }

    /** Who of the recipients has read the message and who has not. */
    public void queryMessageReadStatus(ECMessage message, final OnQueryMessageReadStatusListener listener) {
        ECError error = Cloud.checkSignedIn();
        final ArrayList<ECReadMessageMember> read = new ArrayList<>();
        final ArrayList<ECReadMessageMember> unread = new ArrayList<>();
        if (error == null) {
            Cloud.Sent sent = message == null || message.getMsgId() == null ? null : Cloud.messages.get(message.getMsgId());
            if (sent == null) {
                error = new ECError(ECError.NO_SUCH_MESSAGE, "no such message");
            } else {
                for (String r : sent.recipients) {
                    (sent.readers.contains(r) ? read : unread).add(new ECReadMessageMember(r));
                }
            }
        }
        final ECError answer = result(error);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    boolean ok = answer.errorCode == ECError.OK;
                    listener.onQueryMessageReadStatusResult(answer, ok ? read : null, ok ? unread : null);
                }
            }
        });
    }

    /** The signed-in account's pinned session ids, in the order they were pinned. */
    public void getSessionsOfTop(final OnGetSessionsOfTopListener listener) {
        final ECError answer = result(null);
        List<String> list = Cloud.tops.get(Cloud.account);
        final String[] tops = list == null ? new String[0] : list.toArray(new String[0]);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSessionsOfTopResult(answer, answer.errorCode == ECError.OK ? tops : null);
            }
        });
    }

    public void setSessionToTop(final String sessionId, boolean top, final OnSetContactToTopListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null && (sessionId == null || sessionId.isEmpty())) {
            error = new ECError(ECError.BAD_ARGUMENT, "session id is empty");
        }
        if (error == null) {
            List<String> list = Cloud.tops.get(Cloud.account);
            if (list == null) {
                list = new ArrayList<>();
                Cloud.tops.put(Cloud.account, list);
            }
            list.remove(sessionId);
            if (top) list.add(sessionId);
        }
        final ECError answer = result(error);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSetContactResult(answer, sessionId);
            }
        });
    }

    /** Only the sender's own message; it is taken back from recipients that did not get it yet. */
    public void revokeMessage(final ECMessage message, final OnRevokeMessageListener listener) {
        ECError error = Cloud.checkSignedIn();
        if (error == null) {
            Cloud.Sent sent = message == null || message.getMsgId() == null ? null : Cloud.messages.get(message.getMsgId());
            if (sent == null) {
                error = new ECError(ECError.NO_SUCH_MESSAGE, "no such message");
            } else if (!Cloud.account.equals(sent.message.getForm())) {
                error = new ECError(ECError.NOT_SENDER, "only the sender may revoke");
            } else {
                Cloud.messages.remove(message.getMsgId());
                for (String r : sent.recipients) {
                    removeById(Cloud.inboxes.get(r), message.getMsgId());
                    removeById(Cloud.pending.get(r), message.getMsgId());
                }
            }
        }
        final ECError answer = result(error);
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRevokeMessage(answer, message);
            }
        });
    }

    private static void removeById(List<ECMessage> list, String msgId) {
        if (list == null) return;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (msgId.equals(list.get(i).getMsgId())) list.remove(i);
        }
    }

    /**
     * Records into the voice body's local file until stopVoiceRecording, or 60 s (then the timeout
     * listener is called). Ignored while a recording runs or when the message has no voice body.
     */
    public void startVoiceRecording(ECMessage message, OnRecordTimeoutListener listener) {
        if (recordFile != null || message == null || !(message.getBody() instanceof ECVoiceMessageBody)) {
            return;
        }
        String path = ((ECVoiceMessageBody) message.getBody()).getLocalUrl();
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            return;
        }
        recordFile = file;
        recordStart = SystemClock.uptimeMillis();
        recordListener = listener;
        Cloud.handler().postDelayed(recordTimeout, MAX_RECORD_MILLIS);
    }

    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        if (recordFile != null) {
            finishRecording(Math.min(SystemClock.uptimeMillis() - recordStart, MAX_RECORD_MILLIS));
        }
        Cloud.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRecordingComplete();
            }
        });
    }

    /** Appends one frame per full 20 ms of the recorded time and ends the recording. */
    private void finishRecording(long millis) {
        Cloud.handler().removeCallbacks(recordTimeout);
        File file = recordFile;
        recordFile = null;
        recordListener = null;
        if (file == null) return;
        // The frames are a fixed header byte followed by zeros and carry no sound, unlike the SDK,
        // which records audio from the device's microphone; their count only follows the elapsed
        // time, for example 1 s gives 50 frames.
        byte[] frame = new byte[32];
        frame[0] = 0x3C;
        try (OutputStream out = new FileOutputStream(file, true)) {
            for (long i = 0; i < millis / 20; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    void cancelRecording() {
        Cloud.handler().removeCallbacks(recordTimeout);
        recordFile = null;
        recordListener = null;
    }
}
