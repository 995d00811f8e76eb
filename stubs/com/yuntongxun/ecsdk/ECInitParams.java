// Working replacement of the messaging SDK's sign-in parameters (ECDevice.login).
package com.yuntongxun.ecsdk;

public class ECInitParams {

    public enum LoginAuthType { NORMAL_AUTH }

    private String userId;
    private String appKey;
    private String token;
    private LoginAuthType authType = LoginAuthType.NORMAL_AUTH;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public String getUserid() { return userId; }
    public void setUserid(String userId) { this.userId = userId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public LoginAuthType getAuthType() { return authType; }
    public void setAuthType(LoginAuthType authType) { this.authType = authType; }
}
