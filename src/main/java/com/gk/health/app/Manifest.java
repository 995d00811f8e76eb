/*
 * Constant permission-name strings under the app's package prefix, nested in a permission class
 * like Android's generated Manifest; nothing here checks or requests them.
 */
package com.gk.health.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.gk.health.app.permission.JPUSH_MESSAGE";

    public static final String PUSH_PROVIDER ="com.gk.health.app.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER ="com.gk.health.app.permission.PUSH_WRITE_PROVIDER";

    public static final String MIPUSH_RECEIVE = "com.gk.health.app.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.gk.health.app.permission.PROCESS_PUSH_MSG";

    public static final String RECEIVE_MSG ="com.gk.health.app.permission.RECEIVE_MSG";

    public static final String INCOMING_CALL ="com.gk.health.app.permission.INCOMING_CALL";
  }
}
