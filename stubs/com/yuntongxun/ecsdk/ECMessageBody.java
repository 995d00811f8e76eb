// Working replacement of the messaging SDK's message body base type.
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
