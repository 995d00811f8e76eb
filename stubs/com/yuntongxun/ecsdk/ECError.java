// Working replacement of the messaging SDK's result object. The codes are the replacement's own:
//   200    success
//   170001 not signed in (or the SDK was not initialised)
//   170002 bad argument (empty account / app id / token / target / keyword, null message or body)
//   170003 no such group
//   170004 not a member of the group
//   170005 only the group owner may do this (and the owner may not quit its group)
//   170006 the file of a file, image, video or voice body is missing
//   170007 no such message
//   170008 only the sender may revoke a message
//   170009 unknown account (no person info kept for it)
//   170010 the group is private and refuses applications
//   170011 no pending application of that member to that group
//   170012 no such call
//   170013 a voice recording is already running / none is running
//   170014 the recording file cannot be written
//   590017 already a member of the group (callers count it as success)
package com.yuntongxun.ecsdk;

public class ECError {

    public static final int OK = 200;
    public static final int NOT_SIGNED_IN = 170001;
    public static final int BAD_ARGUMENT = 170002;
    public static final int NO_SUCH_GROUP = 170003;
    public static final int NOT_MEMBER = 170004;
    public static final int NOT_OWNER = 170005;
    public static final int FILE_MISSING = 170006;
    public static final int NO_SUCH_MESSAGE = 170007;
    public static final int NOT_SENDER = 170008;
    public static final int UNKNOWN_ACCOUNT = 170009;
    public static final int GROUP_PRIVATE = 170010;
    public static final int NO_APPLICATION = 170011;
    public static final int NO_SUCH_CALL = 170012;
    public static final int RECORDING_STATE = 170013;
    public static final int RECORDING_IO = 170014;
    public static final int ALREADY_MEMBER = 590017;

    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    static ECError ok() {
        return new ECError(OK, "");
    }

    @Override
    public String toString() {
        return "ECError[" + errorCode + ", " + errorMsg + "]";
    }
}
