// Working replacement of the messaging SDK's profile bean, kept per account by ECDevice.
package com.yuntongxun.ecsdk;

public class PersonInfo {

    public enum Sex { MALE, FEMALE }

    private String userId;
    private String nickName;
    private String birth;
    private String sign;
    private Sex sex = Sex.MALE;
    private boolean sexSet;

    public String getUserId() { return userId; }
    void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getBirth() { return birth; }
    public void setBirth(String birth) { this.birth = birth; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public Sex getSex() { return sex; }
    public void setSex(Sex sex) { this.sex = sex; sexSet = true; }

    PersonInfo copy() {
        PersonInfo p = new PersonInfo();
        p.userId = userId;
        p.nickName = nickName;
        p.birth = birth;
        p.sign = sign;
        p.sex = sex;
        p.sexSet = sexSet;
        return p;
    }

    /** Takes the fields that were set on the given info; the others keep their values. */
    void update(PersonInfo p) {
        if (p.nickName != null) nickName = p.nickName;
        if (p.birth != null) birth = p.birth;
        if (p.sign != null) sign = p.sign;
        if (p.sexSet) setSex(p.sex);
    }
}
