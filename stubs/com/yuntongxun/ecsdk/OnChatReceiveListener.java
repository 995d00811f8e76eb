// Working replacement of the messaging SDK's receive listener (ECDevice.setOnChatReceiveListener);
// called on the main thread.
package com.yuntongxun.ecsdk;

public interface OnChatReceiveListener {

    /** A message for the signed-in account. */
    void onReceivedMessage(ECMessage msg);

    /** Someone applied to join a NEED_AUTH group that the signed-in account owns. */
    void onJoinGroupApplication(String groupId, String member, String declared);
}
