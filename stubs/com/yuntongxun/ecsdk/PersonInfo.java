// Working replacement of the messaging SDK's profile bean, kept per account by ECDevice.
package com.yuntongxun.ecsdk;

public class PersonInfo {

    public enum Sex { MALE, FEMALE }

    private String userId;
    private String nickName;
    private String birth;
    private String sign;
    private Sex sex = Sex.MALE;

    public String getUserId() { return userId; }
    void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getBirth() { return birth; }
    public void setBirth(String birth) { this.birth = birth; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public Sex getSex() { return sex; }
    public void setSex(Sex sex) { this.sex = sex; }

    PersonInfo copy() {
        PersonInfo p = new PersonInfo();
        p.userId = userId;
        p.nickName = nickName;
        p.birth = birth;
        p.sign = sign;
        p.sex = sex;
        return p;
    }
}
