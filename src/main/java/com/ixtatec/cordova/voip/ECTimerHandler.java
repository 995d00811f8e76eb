/*
 * Runs a repeating timer on an Android Handler. Each instance gets its own message code and posts
 * an empty message with that code after a delay. When the message arrives, the callback runs. If
 * the callback returns true and the instance was built with handle set, the same delay is posted
 * again, so the timer keeps firing until stopTimer removes the pending message.
 */
package com.ixtatec.cordova.voip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ECTimerHandler extends Handler {
    public static final int MAX_WHAT = 8192;
    private static int HANDLER_WHAT = 0;
    private final CallBack mHandlerCallback;
    private final boolean mHandle;
    private final int mWhat;
    private long mDelayMillis = 0;

    public interface CallBack {
        boolean onTimerExpired();
    }

    public ECTimerHandler(Looper looper, CallBack callback, boolean handle) {
        super(looper);
        this.mHandlerCallback = callback;
        this.mHandle = handle;
        this.mWhat = createWhat();
    }

    /**
     * Uses Handler's no-argument constructor, so the timer binds to the Looper of the thread that
     * creates it.
     */
    public ECTimerHandler(CallBack callback, boolean handle) {
        mHandlerCallback = callback;
        mHandle = handle;
        mWhat = createWhat();
    }

    /**
     * Codes run from 1 to 8193: when the counter is 8192, the next call returns 8193, and the call
     * after that resets it to 0 and returns 1.
     */
    private static int createWhat() {
        if (HANDLER_WHAT > MAX_WHAT) {
            HANDLER_WHAT = 0;
        }
        HANDLER_WHAT++;
        return HANDLER_WHAT;
    }

    @Override
    protected void finalize() throws Throwable {
        stopTimer();
        super.finalize();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != mWhat || mHandlerCallback == null) {
            return;
        }
        if (mHandlerCallback.onTimerExpired() && mHandle) {
            sendEmptyMessageDelayed(mWhat, mDelayMillis);
        }
    }

    /**
     * Stores the delay for later repeats and clears any pending tick before posting a new one, so
     * at most one tick per instance stays queued.
     */
    public void startTimer(long delayMillis) {
        mDelayMillis = delayMillis;
        stopTimer();
        sendEmptyMessageDelayed(mWhat, delayMillis);
    }

    public void stopTimer() {
        removeMessages(mWhat);
    }

    public boolean stopped() {
        return !hasMessages(mWhat);
    }
}
