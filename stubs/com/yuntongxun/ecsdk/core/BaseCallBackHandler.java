// Plain stand-in for the messaging SDK's base class of native-callback handlers: keeps the Context.
package com.yuntongxun.ecsdk.core;

import android.content.Context;

public class BaseCallBackHandler {

    protected final Context context;

    protected BaseCallBackHandler(Context context) {
        this.context = context;
    }
}
