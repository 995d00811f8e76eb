/*
 * Converts chat messages between the SDK's ECMessage and a flat bean of strings, ints and booleans
 * with a nested body bean. copyFrom picks the body's kind by instanceof and records it as a
 * numeric code in MessageBodyBean.messageBodyType, turning time and file length into decimal
 * strings. toECMessage switches on that code to pick the SDK message type and parses those strings
 * back. Both methods share the codes 1 text, 2 voice, 3 video, 4 image and 6 file, so a new kind
 * needs matching changes in both.
 */
package com.ixtatec.cordova;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

/**
 * Bean mirroring an ECMessage. copyFrom builds it from the SDK message, and toECMessage rebuilds
 * an SDK message from it.
 */
public class YtxMessage {

    private String messageId;
    private String from;
    private boolean isRead;
    /**
     * Message time is kept as a decimal string, for example 1500 becomes "1500", and toECMessage
     * parses it back to a long.
     */
    private String timestamp;
    private String senderName;
    /**
     * Neither copyFrom nor toECMessage reads or writes messageState or isGroup; they hold whatever
     * a caller sets.
     */
    private int messageState;
    private String to;
    private String sessionId;
    private MessageBodyBean messageBody;
    /**
     * Filled only for text messages with non-empty user data, otherwise left null.
     */
    private String userData;
    private boolean isGroup;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public MessageBodyBean getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBodyBean messageBody) {
        this.messageBody = messageBody;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public static class MessageBodyBean {

        private String text;
        /**
         * Kind code: 1 text, 2 voice, 3 video, 4 image, 6 file. It stays 0 when copyFrom met a
         * body of none of these kinds or no body at all.
         */
        private int messageBodyType;
        private boolean isAted;

        private String displayName;
        private String thumbnailRemotePath;
        private String remotePath;
        /**
         * Byte length as a decimal string. toECMessage runs Long.parseLong on it for voice, video,
         * image and file, so null or non-digit text there throws NumberFormatException.
         */
        private String fileLength;

        /**
         * Set only for voice bodies.
         */
        private int duration;

        public boolean isIsAted() {
            return isAted;
        }

        public void setIsAted(boolean isAted) {
            this.isAted = isAted;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getMessageBodyType() {
            return messageBodyType;
        }

        public void setMessageBodyType(int messageBodyType) {
            this.messageBodyType = messageBodyType;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getThumbnailRemotePath() {
            return thumbnailRemotePath;
        }

        public void setThumbnailRemotePath(String thumbnailRemotePath) {
            this.thumbnailRemotePath = thumbnailRemotePath;
        }

        public String getRemotePath() {
            return remotePath;
        }

        public void setRemotePath(String remotePath) {
            this.remotePath = remotePath;
        }

        public String getFileLength() {
            return fileLength;
        }

        public void setFileLength(String fileLength) {
            this.fileLength = fileLength;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * Fails fast with IllegalArgumentException on null. Header fields are copied first, then at
     * most one body branch fills the body bean.
     */
    public static YtxMessage copyFrom(ECMessage ecMessage) {

        if (ecMessage == null) {
            throw new IllegalArgumentException("message null");
        }
        YtxMessage message = new YtxMessage();
        message.setFrom(ecMessage.getForm());
        message.setIsRead(ecMessage.isRead());
        message.setMessageId(ecMessage.getMsgId());
        // Concatenating with an empty string writes the long time as decimal digits, the form
        // toECMessage later parses.
        message.setTimestamp(ecMessage.getMsgTime() + "");
        message.setSenderName(ecMessage.getNickName());
        message.setTo(ecMessage.getTo());
        message.setSessionId(ecMessage.getSessionId());

        ECMessageBody body = ecMessage.getBody();
        MessageBodyBean bodyBean = new MessageBodyBean();

        // The tests run in order and the first match wins, so a body object that passes more than
        // one test gets the earlier branch's code.
        if (body instanceof ECTextMessageBody) {
            ECTextMessageBody textBody = (ECTextMessageBody) body;
            bodyBean.setText(textBody.getMessage());
            bodyBean.setIsAted(textBody.isAt());
            bodyBean.setMessageBodyType(1);

            // User data is kept only for text messages, and an empty string is treated like null
            // and not copied.
            if (!TextUtils.isEmpty(ecMessage.getUserData())) {
                message.setUserData(ecMessage.getUserData());
            }

        } else if (body instanceof ECImageMessageBody) {
            ECImageMessageBody imageBody = (ECImageMessageBody) body;
            bodyBean.setDisplayName(imageBody.getFileName());
            bodyBean.setThumbnailRemotePath(imageBody.getThumbnailFileUrl());
            bodyBean.setRemotePath(imageBody.getRemoteUrl());
            // The length becomes a decimal string, e.g. 2048 becomes "2048", which toECMessage
            // parses back.
            bodyBean.setFileLength(imageBody.getLength() + "");
            bodyBean.setMessageBodyType(4);

        } else if (body instanceof ECVoiceMessageBody) {
            ECVoiceMessageBody voiceMessageBody = (ECVoiceMessageBody) body;
            bodyBean.setDisplayName(voiceMessageBody.getFileName());
            bodyBean.setRemotePath(voiceMessageBody.getRemoteUrl());
            bodyBean.setFileLength(voiceMessageBody.getLength() + "");
            // Only voice keeps a duration. Video duration is not read here, so toECMessage has
            // none to restore.
            bodyBean.setDuration(voiceMessageBody.getDuration());
            bodyBean.setMessageBodyType(2);

        } else if (body instanceof ECVideoMessageBody) {
            ECVideoMessageBody videoBody = (ECVideoMessageBody) body;
            bodyBean.setDisplayName(videoBody.getFileName());
            // Video uses getThumbnailUrl while image uses getThumbnailFileUrl, and both land in
            // thumbnailRemotePath.
            bodyBean.setThumbnailRemotePath(videoBody.getThumbnailUrl());
            bodyBean.setRemotePath(videoBody.getRemoteUrl());
            bodyBean.setFileLength(videoBody.getLength() + "");
            bodyBean.setMessageBodyType(3);

        } else if (body instanceof ECFileMessageBody) {
            ECFileMessageBody fileMessageBody = (ECFileMessageBody) body;
            bodyBean.setDisplayName(fileMessageBody.getFileName());
            bodyBean.setRemotePath(fileMessageBody.getRemoteUrl());
            bodyBean.setFileLength(fileMessageBody.getLength() + "");
            bodyBean.setMessageBodyType(6);
        }

        // The body bean is attached even when no branch matched, so getMessageBody on a copied
        // message never returns null.
        message.setMessageBody(bodyBean);
        return message;
    }

    /**
     * Reverses copyFrom, choosing the SDK type from messageBodyType. Both message and its body
     * must be non-null, or a NullPointerException follows.
     */
    public static ECMessage toECMessage(YtxMessage message) {
        ECMessage ecMessage;

        MessageBodyBean bodyBean = message.getMessageBody();
        int type = bodyBean.getMessageBodyType();

        // These defaults keep ecMessage and body non-null when type matches no case, such as 0
        // from copyFrom. The result is then a TXT message with an empty text body.
        ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
        ECMessageBody body = new ECTextMessageBody();

        switch (type) {
            case 1: //text
                ecMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
                // The at flag is copied back so a mention survives the round trip.
                body = new ECTextMessageBody(bodyBean.getText());
                ((ECTextMessageBody) body).setIsAt(bodyBean.isAted);

                // Mirrors copyFrom: user data travels only with text and only when non-empty.
                if (!TextUtils.isEmpty(message.getUserData())) {
                    ecMessage.setUserData(message.getUserData());
                }
                break;
            case 2: //voice
                ecMessage = ECMessage.createECMessage(ECMessage.Type.VOICE);
                body = new ECVoiceMessageBody(bodyBean.getRemotePath());

                ((ECVoiceMessageBody) body).setDuration(bodyBean.getDuration());
                ((ECVoiceMessageBody) body).setFileName(bodyBean.getDisplayName());
                ((ECVoiceMessageBody) body).setLength(Long.parseLong(bodyBean.getFileLength()));
                break;
            case 3: // video
                ecMessage = ECMessage.createECMessage(ECMessage.Type.VIDEO);
                // Unlike voice, the video, image and file bodies use no-argument constructors and
                // get the remote path through setRemoteUrl.
                body = new ECVideoMessageBody();

                ((ECVideoMessageBody) body).setFileName(bodyBean.getDisplayName());
                ((ECVideoMessageBody) body).setThumbnailUrl(bodyBean.getThumbnailRemotePath());
                ((ECVideoMessageBody) body).setRemoteUrl(bodyBean.getRemotePath());
                ((ECVideoMessageBody) body).setLength(Long.parseLong(bodyBean.getFileLength()));
                break;
            case 4: // image
                ecMessage = ECMessage.createECMessage(ECMessage.Type.IMAGE);
                body = new ECImageMessageBody();

                ((ECImageMessageBody) body).setThumbnailFileUrl(bodyBean.getThumbnailRemotePath());
                ((ECImageMessageBody) body).setFileName(bodyBean.getDisplayName());
                ((ECImageMessageBody) body).setRemoteUrl(bodyBean.getRemotePath());
                ((ECImageMessageBody) body).setLength(Long.parseLong(bodyBean.getFileLength()));
                break;
            case 6: //file
                ecMessage = ECMessage.createECMessage(ECMessage.Type.FILE);
                body = new ECFileMessageBody();

                ((ECFileMessageBody) body).setFileName(bodyBean.getDisplayName());
                ((ECFileMessageBody) body).setRemoteUrl(bodyBean.getRemotePath());
                ((ECFileMessageBody) body).setLength(Long.parseLong(bodyBean.getFileLength()));
                break;
        }

        // Header fields are set after the switch because each case replaces ecMessage with a fresh
        // object. Anything set before it would be lost.
        ecMessage.setFrom(message.getFrom());
        ecMessage.setIsRead(message.isIsRead());
        ecMessage.setMsgId(message.getMessageId());
        // Throws NumberFormatException unless timestamp holds decimal digits, as copyFrom writes
        // them.
        ecMessage.setMsgTime(Long.parseLong(message.getTimestamp()));
        // senderName returns to the SDK as the nickname, matching where copyFrom read it.
        ecMessage.setNickName(message.getSenderName());
        ecMessage.setTo(message.getTo());
        ecMessage.setSessionId(message.getSessionId());
        // The switch builds the body and the message separately, and setBody is what links them.
        ecMessage.setBody(body);

        return ecMessage;
    }

}
