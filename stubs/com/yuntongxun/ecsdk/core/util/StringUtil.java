// Plain stand-in for the messaging SDK's string helper.
package com.yuntongxun.ecsdk.core.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** null becomes "", anything else is returned trimmed. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }
}
