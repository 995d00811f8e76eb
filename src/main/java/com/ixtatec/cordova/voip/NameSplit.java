/*
 * Splits a string into a name and an org path. The regex "[**]" is a character class that matches
 * a single '*'. So "Ann**a/b" splits into ["Ann", "", "a/b"]: name becomes "Ann" and orgPath
 * becomes "a/b". With no '*', orgPath stays null and name stays the whole string.
 */
package com.ixtatec.cordova.voip;

public class NameSplit {
    public String orgPath;
    public String name;
    static final String TAG = "RongXin.NameSplit";

    NameSplit(String name) {
        this.name = name;
    }

    public static NameSplit setResult(String str) {
        NameSplit user = new NameSplit(str);

        try {
            if (!CommonUtils.isNullOrNil(str)) {
                String[] strs = str.split("[**]");

                if (strs.length >= 1)
                    user.name = strs[0];
                if (strs.length > 1) {
                    user.orgPath = strs[strs.length - 1];
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "NameSplit " + e.getMessage());
        }
        return user;
    }
}
