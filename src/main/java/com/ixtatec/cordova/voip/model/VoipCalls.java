/*
 * Call-list entry for a VoIP call. It adds hangup, network, type and PSTN strings and an int call
 * count to the inherited list item.
 */
package com.ixtatec.cordova.voip.model;

public class VoipCalls extends CallsListItem {

	private static final long serialVersionUID = 6542021003012154958L;
	private String sipaccount;
	/**
	 * Both overrides read and write this class's own sipaccount field, so the getter always
	 * returns what the setter here stored.
	 */
	@Override
	public String getSipaccount() {
		return sipaccount;
	}
	@Override
	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}
	
	private String hangup;
	private String network;
	private String voip_type;
	private String pstn;
	/**
	 * Stays 0 until setCall_num is called.
	 */
	private int call_num;
	public String getHangup() {
		return hangup;
	}
	public void setHangup(String hangup) {
		this.hangup = hangup;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public String getVoip_type() {
		return voip_type;
	}
	public void setVoip_type(String voip_type) {
		this.voip_type = voip_type;
	}
	public String getPstn() {
		return pstn;
	}
	public void setPstn(String pstn) {
		this.pstn = pstn;
	}
	public int getCall_num() {
		return call_num;
	}
	public void setCall_num(int call_num) {
		this.call_num = call_num;
	}
	
	/**
	 * Fixed public codes for voice and video meetings, distinct from each other.
	 */
	public static final int MEETING_VOICE = 100001;
	public static final int MEETING_VIDEO = 100002;
}
