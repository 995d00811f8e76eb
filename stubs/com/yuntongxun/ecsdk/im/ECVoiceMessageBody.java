// Working replacement of the messaging SDK's voice body (duration in seconds).
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

    private int duration;

    /** A body to record into: the local file and its duration. */
    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getAbsolutePath());
        setFileName(file.getName());
        this.duration = duration;
    }

    /** A received body known by its remote URL. */
    public ECVoiceMessageBody(String remoteUrl) {
        setRemoteUrl(remoteUrl);
    }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
