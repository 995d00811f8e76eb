// Working replacement of the messaging SDK's call settings: keeps mute, loudspeaker, audio config,
// ring tones, codecs, bit rate, selected camera, views and caller info and answers them back; lists
// the phone's cameras from Android's camera API; recording to a path creates that file.
package com.yuntongxun.ecsdk;

import android.hardware.Camera;
import android.media.AudioManager;

import com.yuntongxun.ecsdk.voip.video.ECCaptureTextureView;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ECVoIPSetupManager {

    public enum AudioType { AUDIO_EC }

    public enum AudioMode { EC_Conference }

    public enum Rotate { ROTATE_AUTO }

    public enum Codec { iLBC, G729, PCMU, PCMA, H264, VP8, SILK8K, SILK16K, AMR, OPUS }

    private boolean mute;
    private boolean loudSpeaker;
    private boolean incomingRingSilent;
    private int videoBitRates;
    private int cameraIndex = -1;
    private int capabilityIndex;
    private int fps;
    private Rotate rotate;
    private final Map<AudioType, AudioMode> audioConfig = new EnumMap<>(AudioType.class);
    private final Set<Codec> codecs = EnumSet.allOf(Codec.class);
    private final Map<String, String> ringTones = new HashMap<>();
    private Object captureView;
    private ECOpenGlView localView;
    private ECOpenGlView remoteView;
    private VoIPCallUserInfo callUserInfo;
    private final Map<String, File> recordings = new HashMap<>();

    ECVoIPSetupManager() {
    }

    public boolean getMuteStatus() { return mute; }
    public void setMute(boolean mute) { this.mute = mute; }
    public boolean getLoudSpeakerStatus() { return loudSpeaker; }

    /**
     * Only stores the flag and always answers 0, unlike the real SDK, which switches the call's
     * audio to or from the loudspeaker; here no audio route changes.
     */
    public int enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
        return 0;
    }

    /** Enabled with a mode, or disabled (then getAudioConfigMode answers null). */
    public void setAudioConfigEnabled(AudioType type, boolean enabled, AudioMode mode) {
        if (enabled) audioConfig.put(type, mode); else audioConfig.remove(type);
    }

    public AudioMode getAudioConfigMode(AudioType type) { return audioConfig.get(type); }

    public void setInComingRingUrl(boolean enabled, String url) { setRing("incoming", enabled, url); }
    public void setOutGoingRingUrl(boolean enabled, String url) { setRing("outgoing", enabled, url); }
    public void setBusyRingTone(boolean enabled, String url) { setRing("busy", enabled, url); }

    private void setRing(String which, boolean enabled, String url) {
        if (enabled) ringTones.put(which, url); else ringTones.remove(which);
    }

    /** The ring tone in use for "incoming", "outgoing" or "busy"; null when it is disabled. */
    public String getRingUrl(String which) { return ringTones.get(which); }

    /** Silences the ringing incoming call (the replacement plays no ring). */
    public void setIncomingCallRingSilent() { incomingRingSilent = true; }

    public void setCodecEnabled(Codec codec, boolean enabled) {
        if (enabled) codecs.add(codec); else codecs.remove(codec);
    }

    public boolean getCodecEnabled(Codec codec) { return codecs.contains(codec); }

    public void setVideoBitRates(int bitRates) { videoBitRates = bitRates; }
    public int getVideoBitRates() { return videoBitRates; }

    /** The phone's cameras, from android.hardware.Camera. */
    @SuppressWarnings("deprecation")
    public CameraInfo[] getCameraInfos() {
        int n = Camera.getNumberOfCameras();
        CameraInfo[] infos = new CameraInfo[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            infos[i] = new CameraInfo(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back",
                    info.orientation);
        }
        return infos;
    }

    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force, float ratio) {
        this.cameraIndex = cameraIndex;
        this.capabilityIndex = capabilityIndex;
        this.fps = fps;
        this.rotate = rotate;
    }

    /** The selected camera index, -1 before selectCamera. */
    public int getSelectedCamera() { return cameraIndex; }
    public int getSelectedCapability() { return capabilityIndex; }

    public void setCaptureView(ECCaptureView view) { captureView = view; }
    public void setCaptureView(ECCaptureTextureView view) { captureView = view; }
    public Object getCaptureView() { return captureView; }

    public void setGlDisplayWindow(ECOpenGlView local, ECOpenGlView remote) {
        localView = local;
        remoteView = remote;
    }

    public ECOpenGlView getLocalView() { return localView; }
    public ECOpenGlView getRemoteView() { return remoteView; }

    /** The signed-in account's display info for its calls. */
    public void setVoIPCallUserInfo(VoIPCallUserInfo info) { callUserInfo = info; }

    public int getStreamType() { return AudioManager.STREAM_VOICE_CALL; }

    public void startRecordMicrophone(String path) { startRecord("mic", path); }
    /**
     * The callId is ignored here, unlike the real SDK, which records that call. One "playout"
     * entry serves every call, so a second start replaces the first file.
     */
    public void startRecordPlayout(String callId, String path) { startRecord("playout", path); }
    public void startRecordSendVoice(String path) { startRecord("send", path); }
    public void stopRecordMicrophone() { recordings.remove("mic"); }
    public void stopRecordPlayout(String callId) { recordings.remove("playout"); }
    public void stopRecordSendVoice() { recordings.remove("send"); }

    /**
     * Only creates the empty file and its parent folders, then notes it. No sound is ever written,
     * unlike the real SDK, which records the audio into that file. If creating the file fails, no
     * entry is left for that kind.
     */
    private void startRecord(String which, String path) {
        if (path == null) return;
        File file = new File(path);
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
            recordings.put(which, file);
        } catch (IOException e) {
            recordings.remove(which);
        }
    }
}
