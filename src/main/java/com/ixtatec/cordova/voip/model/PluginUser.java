/*
 * Plain holder for one user's login and account settings for the communication SDK. It is filled
 * through setters and read back through getters, with no checks or derived values. Only userName,
 * loginAuthType and the three meeting limits have defaults; every other field stays null until
 * set.
 */
package com.ixtatec.cordova.voip.model;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * <p>Title: PluginUser</p>
 * <p>Description: 用户实体对象</p>
 */
public class PluginUser {
	public PluginUser(){}
	//AppId
	private String appKey;
	//AppToken
	private String appToken;
	//用户id
	private String userId;
	//用户昵称
	private String userName = "";
	//用户密码
	private String password;
	
	//SDK登入鉴权方式
	private ECInitParams.LoginAuthType loginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;
	//用户电话
	private String userPhone;
	private String authtag;
	
	
	private String fmpasswd;
	
	//用户电话会议允许的最大人数，默认16
	private int phoneMeetingNum = 16;
	//用户视频会议允许的最大人数，默认5
	private int videoMeetingNum = 5;
	//用户音频会议允许的最大人数，默认30
	private int voiceMeetingNum = 30;
		
	private  String oaAccount;
	
	private String compId;
	
	private String passMd5;
	
	/**
	 * Exposed through getUrl and setUrl rather than accessors named after the field.
	 */
	private String mUrl;
	
	
	private String loginTokenMd5;
	
	private String staffno;
	
	/**
	 * Null until setLiveUserCategory is called; no default category is chosen.
	 */
	private LiveUserCategory mLiveUserCategory;
	
	
    public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * Setting null replaces the empty-string default, so getUserName can then return null.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAppToken() {
		return appToken;
	}
	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	
	/**
	 * Meeting size limits are returned as stored. Their setters accept any int, zero or negative
	 * included, without checking.
	 */
	public int getPhoneMeetingNum() {
		return phoneMeetingNum;
	}
	public void setPhoneMeetingNum(int phoneMeetingNum) {
		this.phoneMeetingNum = phoneMeetingNum;
	}
	public int getVoiceMeetingNum() {
		return voiceMeetingNum;
	}
	public void setVoiceMeetingNum(int voiceMeetingNum) {
		this.voiceMeetingNum = voiceMeetingNum;
	}
	public int getVideoMeetingNum() {
		return videoMeetingNum;
	}
	public void setVideoMeetingNum(int videoMeetingNum) {
		this.videoMeetingNum = videoMeetingNum;
	}
	public String getFmpasswd() {
		return fmpasswd;
	}
	public void setFmpasswd(String fmpasswd) {
		this.fmpasswd = fmpasswd;
	}
	
	public ECInitParams.LoginAuthType getLoginAuthType() {
		return loginAuthType;
	}
	
	/**
	 * Accepts null, which replaces the NORMAL_AUTH default.
	 */
	public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
		this.loginAuthType = loginAuthType;
	}
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		this.mUrl = url;
	}
	public String getAuthtag() {
		return authtag;
	}
	public void setAuthtag(String authtag) {
		this.authtag = authtag;
	}
	public String getPassMd5() {
		return passMd5;
	}
	public void setPassMd5(String passMd5) {
		this.passMd5 = passMd5;
	}
	public String getOaAccount() {
		return oaAccount;
	}
	public void setOaAccount(String oaAccount) {
		this.oaAccount = oaAccount;
	}
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getLoginTokenMd5() {
		return loginTokenMd5;
	}
	public void setLoginTokenMd5(String loginTokenMd5) {
		this.loginTokenMd5 = loginTokenMd5;
	}
	public String getStaffno() {
		return staffno;
	}
	public void setStaffno(String staffno) {
		this.staffno = staffno;
	}
	
	public LiveUserCategory getLiveUserCategory() {
		return mLiveUserCategory;
	}
	public void setLiveUserCategory(LiveUserCategory liveUserCategory) {
		this.mLiveUserCategory = liveUserCategory;
	}
	/**
	 * Three categories of live user. Declaration order gives USER ordinal 0, ASSISTANT 1 and VIP
	 * 2.
	 */
	public static enum LiveUserCategory{
		USER,ASSISTANT,VIP
		
		;
	}
}
