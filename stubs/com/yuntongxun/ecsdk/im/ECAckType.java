// Working replacement of the messaging SDK's answer to a join application.
package com.yuntongxun.ecsdk.im;

public enum ECAckType { REJECT, AGREE }
