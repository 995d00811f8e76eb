package com.ixtatec.cordova;

/**
 * Bean of a user's profile as the page receives it (Gson): birth, nickName, sex ("1" male, "2"
 * otherwise) and sign.
 */
public class PersonalInfo {

    private String birth;
    private String nickName;
    private String sex;
    private String sign;

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
