// Plain stand-in for the messaging SDK's meeting-event receiver interface, with the methods as
// ShareMeetingCallBackHandler calls them.
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

public interface ShareMeetingCallBack {

    void handleGetConferences(int serialNumber, int state, String message) throws RemoteException;
    void handleRecord(int serialNumber, int state, String message) throws RemoteException;
    void onCreateMeeting(int serialNumber, int state, String message) throws RemoteException;
    void onDeleteMeeting(int serialNumber, int state, String message) throws RemoteException;
    void onUpdateMeeting(int serialNumber, int state, String message) throws RemoteException;
    void onGetMeetingInfo(int serialNumber, int state, String message) throws RemoteException;
    void handleMemberJoin(int serialNumber, int state, String message) throws RemoteException;
    void handleMemberQuit(int serialNumber, int state, String message) throws RemoteException;
    void onSetMemberRole(int serialNumber, int state, String message) throws RemoteException;
    void handleInviteMember(int serialNumber, int state, String message) throws RemoteException;
    void handleKickMember(int serialNumber, int state, String message) throws RemoteException;
    void handleMeetingControl(int serialNumber, int state, String message) throws RemoteException;
    void handleMeetingRecorder(int serialNumber, int state, String message) throws RemoteException;
    void handleMeetingNotification(String message, int state) throws RemoteException;
    void handleStartPublish(int serialNumber, int state, String message) throws RemoteException;
    void handleStopPublish(int serialNumber, int state, String message) throws RemoteException;
    void handleLogicMemberVideo(boolean isCloud, String message) throws RemoteException;
    void handleGetMemberList(int serialNumber, int state, String message) throws RemoteException;
    void handleGetMember(int serialNumber, int state, String message) throws RemoteException;
    void handleUpdateMember(int serialNumber, int state, String message) throws RemoteException;
    void handleReject(int serialNumber, int state, String message) throws RemoteException;
    void handleStartShare(int serialNumber, int state, String message) throws RemoteException;
    void handleStopShare(int serialNumber, int state, String message) throws RemoteException;
    void handleStartVoice(int serialNumber, int state, String message) throws RemoteException;
    void handleStopVoice(int serialNumber, int state, String message) throws RemoteException;
    void extendDurationInConference(int serialNumber, int state, String message) throws RemoteException;
    void handleSendCmd(String message, int state, int serialNumber) throws RemoteException;
    void handleRouterNotify(int serialNumber, String confId, int state, String data, int routerNode) throws RemoteException;
    void handleReceiveSpeakingMember(String message) throws RemoteException;
    void handleGetConfAppSetting(int serialNumber, int state, String message) throws RemoteException;
    void handleConfAppSetting(int serialNumber, int state, String message) throws RemoteException;
    void handleGetHistoryMemberList(int serialNumber, int state, String message) throws RemoteException;
    void handleSummary(int serialNumber, int state, String message) throws RemoteException;
    void handleUpdateHistoryConf(int serialNumber, int state, String message) throws RemoteException;
    void handleGetAbstractList(int serialNumber, int state, String message) throws RemoteException;
    void handleUpdateAbstract(int serialNumber, int state, String message) throws RemoteException;
    void handleDeleteAbstractList(int serialNumber, int state, String message) throws RemoteException;
    void handleSendCmdResult(int serialNumber, int state, String message) throws RemoteException;
    void handleConferenceCommon(int serialNumber, int state, String message) throws RemoteException;
    void handleRoomListChanged(int serialNumber, int state, String message) throws RemoteException;
    void handleGetRoomList(int serialNumber, int state, String message) throws RemoteException;
    void handleRoomListNotify(int serialNumber, int state, String message) throws RemoteException;
}
