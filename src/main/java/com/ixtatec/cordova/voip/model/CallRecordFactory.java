/*
 * Turns the sequence of VoIP call states reported during a call into one status code, then into a
 * text notification message for the call record. handleCallResult adds each state to a shared
 * list. It picks the code from a final FAILED or RELEASED state together with the states seen
 * before it. insertCallRecordNotify packs that code, the call type and the times into JSON user
 * data on a text message and hands it to the registered listener. The state list lives on the
 * single shared instance and is kept across calls, so release() must run between calls or earlier
 * states will affect the next result.
 */
package com.ixtatec.cordova.voip.model;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.ixtatec.cordova.voip.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordFactory {
	private OnCallRecordFactoryListener callRecordFactoryListener;
	private List<ECVoIPCallManager.ECCallState> stateList;
	/**
	 * Single shared instance, created lazily by getInstance() on first use.
	 */
	private static CallRecordFactory instance;
	
	public static CallRecordFactory getInstance(){
		if(instance == null){
			synchronized (CallRecordFactory.class) {
				instance = new CallRecordFactory();
			}
		}
		return instance;
	}
	
	/**
	 * <p>Title: handleCallResult</p>
	 * <p>Description: 根据结束语音时的结果，获得相应的通话状态转化为UI所需要的标记</p>
	 * @param callState
	 * 			{@link com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState}.
	 * @param reason
	 * 			挂断时的原因
	 * @return UI所需要的通话状态标记，无需处理时为-1
	 */
	public int handleCallResult(ECVoIPCallManager.ECCallState callState , int reason){
		// The list gathers every state passed in since the last release(). The decisions below
		// test membership in this list, not only the current state.
		if(stateList == null){
			stateList = new ArrayList<ECVoIPCallManager.ECCallState>();
		}
		stateList.add(callState);
		
		if(callState == ECVoIPCallManager.ECCallState.ECCALL_FAILED){
			// Known failure reasons map straight to fixed codes. Any other reason is graded by how
			// far the call got: no PROCEEDING gives 106, PROCEEDING without ALERTING gives 105,
			// otherwise 104. Example: PROCEEDING, ALERTING, then FAILED with an unlisted reason
			// gives 104.
			switch (reason) {
			case 175603:
				return 103;
			case 175486:
			case 175487:
				return 102;
			case 175404:
				return 101;
			default:
				if (!stateList.contains(ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING)) {
					return 106;
				}else if (!stateList.contains(ECVoIPCallManager.ECCallState.ECCALL_ALERTING)) {
					return 105;
				}else {
					return 104;
				}
			}
		}else if (callState == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {
			// A release after a failure yields -1, which leaves the failure code as the only
			// result for that call. Otherwise ANSWERED decides between 100 (never answered) and
			// 200.
			if (stateList.contains(ECVoIPCallManager.ECCallState.ECCALL_FAILED)) {
				return -1;
			}else if (!stateList.contains(ECVoIPCallManager.ECCallState.ECCALL_ANSWERED)) {
				return 100;
			}else {
				return 200;
			}
		}
		return -1;
	}
	
	
	
	public void insertCallRecordNotify(int status,ECVoIPCallManager.CallType callType,String sipAccount,long startTime ,long endTime){
		String detail = buildNotifyDetail(status,callType,startTime,endTime);
		// A JSON error in buildNotifyDetail yields null, and then no message is built or
		// delivered.
		if(detail == null) return;
		ECMessage message = buildNotifyMessage(callType,sipAccount,detail);
		// Code 106 is marked as a successful message sent by the current user and passed to
		// onInsertCallRecordMessage. Every other code goes to onSendCallRecordMessage as built.
		// With no listener set, the message is dropped.
		if(status == 106){
			message.setFrom(CommonUtils.getUserId());
			message.setDirection(ECMessage.Direction.SEND);
			message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			if(callRecordFactoryListener != null){
				callRecordFactoryListener.onInsertCallRecordMessage(message);
			}
		}else{
			if(callRecordFactoryListener != null){
				callRecordFactoryListener.onSendCallRecordMessage(message);
			}
		}
	}
	
	
	/**
	 * Variant without times: both are passed as 0, which the detail stores as empty strings.
	 */
	public void insertCallRecordNotify(int status,ECVoIPCallManager.CallType callType,String sipAccount){
		insertCallRecordNotify(status, callType, sipAccount,0,0);
	}
	
	private String buildNotifyDetail(int status, ECVoIPCallManager.CallType callType,long startTime ,long endTime) {
		try {
			JSONObject json = new JSONObject();
			json.put("status", "" + status);
			// A time of 0 is written as an empty string rather than "0". For example, startTime 0
			// and endTime 1500 give "startTime":"" and "endTime":"1500".
			json.put("startTime", startTime == 0 ? "":""+startTime);
		    json.put("endTime", endTime == 0 ? "":""+endTime);
			// The call type is the 1-based ordinal: the first constant gives "1". Reordering
			// CallType changes the stored value. A null callType throws here.
			json.put("callType", "" + (callType.ordinal() + 1));
			json.put("sMsgType", "18");
			return json.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	private ECMessage buildNotifyMessage(ECVoIPCallManager.CallType callType, String sipAccount,String detail) {
		ECMessage notifyMessage = ECMessage.createECMessage(ECMessage.Type.TXT);
		// Session and recipient are both the SIP account. The JSON detail travels as user data,
		// while the body holds only a short label.
		notifyMessage.setSessionId(sipAccount);
		notifyMessage.setTo(sipAccount);
		notifyMessage.setMsgTime(System.currentTimeMillis());
		notifyMessage.setUserData(detail);
		ECTextMessageBody body = new ECTextMessageBody();
		// VOICE and DIRECT share the same voice-call label; any other type gets the generic label.
		switch (callType) {
		case VOICE:
			body.setMessage("[语音通话]");
			break;
		case VIDEO:
			body.setMessage("[视频通话]");
			break;
		case DIRECT:
			body.setMessage("[语音通话]");
			break;
		default:
			body.setMessage("[通话]");
			break;
		}
		notifyMessage.setBody(body);
		return notifyMessage;
	}
	
	/**
	 * Drops the collected state history, so the next handleCallResult starts from an empty list.
	 */
	public void release(){
		if(stateList != null){
			stateList = null;
		}
	}
	
	public void setCallRecordFactoryListener(OnCallRecordFactoryListener callRecordFactoryListener) {
		this.callRecordFactoryListener = callRecordFactoryListener;
	}
	
	/**
	 * Receives finished call-record messages: onInsertCallRecordMessage for code 106,
	 * onSendCallRecordMessage for all other codes.
	 */
	public interface OnCallRecordFactoryListener{
		public void onSendCallRecordMessage(ECMessage message);
		public void onInsertCallRecordMessage(ECMessage message);
	}
}
