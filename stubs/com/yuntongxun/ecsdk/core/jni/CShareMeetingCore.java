// Plain stand-in for the messaging SDK's native meeting core: it keeps the object, method name and
// JNI signature it is given, and deliverEvent hands a native event (set by a test or a run) to that
// method, as native code would.
package com.yuntongxun.ecsdk.core.jni;

import java.lang.reflect.Method;

public final class CShareMeetingCore {

    private static Object callbackObj;
    private static String callbackMethod;
    private static String callbackSignature;

    private CShareMeetingCore() {
    }

    public static int setCallBackObj(Object handler, String methodName, String jniSignature) {
        callbackObj = handler;
        callbackMethod = methodName;
        callbackSignature = jniSignature;
        return 0;
    }

    /**
     * Delivers one native event (id, payload, state, serial number) to the registered method, which
     * must match the registered signature "(ILjava/lang/String;II)Ljava/lang/Object;". Returns what
     * the method returns; does nothing and returns null when nothing is registered.
     */
    public static Object deliverEvent(int what, String msg, int state, int serial) {
        if (callbackObj == null) {
            return null;
        }
        if (!"(ILjava/lang/String;II)Ljava/lang/Object;".equals(callbackSignature)) {
            throw new IllegalStateException("unsupported JNI signature " + callbackSignature);
        }
        try {
            Method m = callbackObj.getClass().getMethod(callbackMethod, int.class, String.class, int.class, int.class);
            return m.invoke(callbackObj, what, msg, state, serial);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + callbackMethod, e);
        }
    }
}
