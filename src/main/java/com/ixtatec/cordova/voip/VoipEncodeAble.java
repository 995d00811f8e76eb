/*
 * Contract for a pluggable call processor. It declares a supported type, is set up and torn down
 * per remote user, and transforms each data buffer in the encode or decode direction. It also
 * receives call state events, plus hooks called before and after a call is placed.
 */
package com.ixtatec.cordova.voip;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

public interface VoipEncodeAble {

	int getSupportedType();
	
	boolean onCallInit(String fromUser, int type);

	void onCallUnInit(String fromUser);
	
	byte[] onCallProcessData(String fromUser, byte[] data, boolean isDecode);
	
	void onCallProceeding(ECVoIPCallManager.VoIPCall event);

	void onCallAlerting(ECVoIPCallManager.VoIPCall event);
	
	void onCallAnswered(ECVoIPCallManager.VoIPCall event);
	
	void onCallReleased(ECVoIPCallManager.VoIPCall event);
	
	void onMakeCallFailed(ECVoIPCallManager.VoIPCall event);
	
	void onMakeCallback(ECError error, String callerPhone, String calledPhone);

	void onMakeCallBefore();
	
	void onMakeCallAfter();
	
}
