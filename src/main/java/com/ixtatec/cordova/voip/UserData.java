/*
 * Builds and parses the UserData text format, UserData={key="value";key2="value2"}, which carries
 * key/value pairs as one string. Pairs live in an insertion-ordered map: appendUserData and
 * removeUserData edit it, create writes it out through the static mUserData buffer, and
 * setUserData or build fill it back from text. getInstance hands out one shared instance and
 * empties it on every call, so a caller must finish with it before any other getInstance or build
 * call. getResultByKey and getValuetByKey read single values straight from a source string without
 * touching the map.
 */
package com.ixtatec.cordova.voip;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共UserData<br/>
 */

public class UserData {

	public static enum anonMode{
       	ANON_ON, ANON_OFF
       	
       }
    public static enum burnMode{
            	BURN_ON, BURN_UNLOCK,BURN_OFF
            	
            }
    public static enum messagType{
        None,CardMsg, FriendPushMsg, VIDEOTOVOICE, VOICE_MEETING, VIDEO_MEETING, VOICE_CALL, VIDEO_CALL, CALL_RECORD, GROUP_NOTICE,
        BurnMsg,BurnMsg_OPEN,
        ReadPacketInfoMsg,ReadPacketStateMsg,
        GroupVoteMsg,GroupVoteStateMsg,RICH_IMAGE,COORINVITE,GOUUSE_APP,
        WBSS_SHOWMSG,WBSS_SENDMSG,WBSS_HIDE,WBSS_VOICE,
        PublicCardMsg,PersonalCardMsg,MultiMsg,APPROVE,LOCATION,
        LIVE_APPLY,PC_online,PC_offline,StickyOnTopChanged,ProfileChanged, Forward_filese
    }
    
    public static class UserDataKey{
    	
    	// 阅后即焚模式
        public static final String BURN_MODE = "com.yuntongxun.rongxin.burn_mode";
        public static final String MESSAGE_TYPE = "com.yuntongxun.rongxin.message_type";
        public static final String TYPE_CARD = "13";
        public static final String TYPE_FRIEND = "25";
        public static final String TYPE_GROUP_APPLICATION = "26";
        public static final String TYPE_PROFILE_SYNC = "22";
        public static final String TYPE_READ_SYNC = "24";
        public static final String TYPE_STICKY_ON_TOP = "21";
        public static final String TYPE_FORWARD = "23";
        public final static boolean TYPE_IS_SEND = false;

        public final static String TYPE_WBSS = "15";
        // 阅后即焚历史消息标记
        public static final String TYPE_SHNAP_BURN = "10";//阅后即焚消息
        // 富文本文件名
        public static final String FILE_NAME = "com.yuntongxun.rongxin.file_name";
        // 邀请列表字段定义
        public static final String INVITE_TYPE = "invite_type";
        public static final String TYPE_COMBINE_MSG = "14";
        // 语音和会议UserDataKey
        public static final String MEETING_ID = "com.yuntongxun.rongxin.meeting_id";
        // 富文字内容
        public static final String RICH_TXT = "Rich_text";
        // IMAGES
        public static final String BITMAP_OPTIONS = "com.yuntongxun.rongxin.bitmap.ptions";
        //文件名
        public static final String FILENAME = "fileName";
        // 是否在线
        public static final String ONLINE = "online";
        public static final String TYPE_ONLINE = "20";
        public static final String TYPE_CALL = "18";
        //content
        public static final String CONTENT = "content";
        //表情
        public static final String SMILEY_EMOJI = "SmileyEmoji";

        //审批
        public static final String APPROVE_MODE = "IM_Mode";
        
        // 群公告消息
        public static final String GROUP_10089 = "GroupNotice";
        public static final String GROUP_InviteMember = "GroupInviteMember";
        public static final String COMPANY_ID = "company_id";
        public static final String COMPANY_NAME = "company_name";
        public static final String SMSGTYPE = "sMsgType";
        
        public static final String CONTACT_SEX = "contact_sex";
        public static final String CONTACT_MOBILE = "contact_mobile";
        public static final String CONTACT_NICKNAME = "contact_nickname";
        public static final String CONTACT_PHOTOURL = "contact_photourl";
        
        // 群组投票
        public static final String GROUPVOTING_TYPE = "GroupVoting_Type";
        public static final String GROUPVOTING_TITLE = "GroupVoting_Title";
        public static final String GROUPVOTING_IMAGEURL = "GroupVoting_ImageUrl";
        public static final String GROUPVOTING_URL = "GroupVoting_Url";
        
        public static final String GroupVoting_Option1 = "GroupVoting_Option1";
        public static final String GroupVoting_Option2 = "GroupVoting_Option2";
        
        // 已读数组
        @Deprecated
        public static final String READ_INFO = "readInfo";
        // 阅读总数
        public static final String READ_INFO_PRE = "readInfo_PRE";
        // 未读总数
        public static final String READ_UNREAD_COUNT = "readUnreadCount";
        // NORMAL MESSAGE JSON
        public static final String UserData_Json = "json";
        
    }

    /**
     * Together these frame the text; the prefix is 10 characters long, which create relies on when
     * deciding whether a separator is needed.
     */
    public static final String USER_DATA_PREFIX = "UserData={";
    public static final String USER_DATA_SUFFIX = "}";
    public static final String SEPARATOR = ";";

    private StringBuffer createUserData() {
        mUserData = new StringBuffer(USER_DATA_PREFIX);
        return mUserData;
    }

    /**
     * Static, so shared by every instance; it holds the string create is building and is set back
     * to null when create returns.
     */
    public static StringBuffer mUserData;

    public static UserData mInstance;
    
    public static String NEW_FRIEND_SENDER = "800000001";

    /**
     * Insertion order is kept, so create writes pairs in the order keys were first added; putting
     * an existing key again changes its value but not its position.
     */
    public LinkedHashMap<String, String> mUserDataMap = new LinkedHashMap<String, String>();

    /**
     * 获取UserData实例，自动清除之前已经添加的UserData信息<br/>
     *
     * @return
     */
    public static UserData getInstance() {
        // Every call, not only the first, empties the shared map, so pairs appended through an
        // earlier reference are lost.
        if (mInstance == null) {
            mInstance = new UserData();
        }
        mInstance.clear();
        return mInstance;
    }

    /**
     * 添加UserData内容
     *
     * @param key
     * @param value
     * @return
     */
    public synchronized UserData appendUserData(String key, String value) {
        // The map field is public and not final, so it may have been set to null from outside; it
        // is recreated rather than failing.
        if (mUserDataMap == null) {
            mUserDataMap = new LinkedHashMap<String, String>();
        }
        mUserDataMap.put(key, value);
        return this;
    }

    /**
     * 移除UserData键值对
     *
     * @param key
     * @return
     */
    public synchronized UserData removeUserData(String key) {
        if (mUserDataMap == null) {
            return this;
        }
        if (mUserDataMap.containsKey(key)) {
            mUserDataMap.remove(key);
        }
        return this;
    }


    /**
     * @param key
     * @return
     */
    public String getValueByKey(String key) {
        // Null is returned both when the key is absent and when it maps to null; containsKey tells
        // the two apart.
        String value = null;
        if (mUserDataMap != null && mUserDataMap.containsKey(key)) {
            value = mUserDataMap.get(key);
        }
        return value;
    }

    public boolean containsKey(String key) {
        if (mUserDataMap != null && mUserDataMap.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * 返回UserData字符串内容
     *
     * @return
     */
    public String create() {
        synchronized (this) {
            // Normally null here, since each create ends by resetting it; createUserData then
            // starts a new buffer holding only the prefix.
            if (mUserData == null) {
                mUserData = createUserData();
            }

            for (Map.Entry<String, String> entry : mUserDataMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Null or empty keys are skipped; a null value is written by StringBuffer as the
                // text null, giving key="null".
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                // 前缀之后才需要分隔符
                if (mUserData.length() > 10) {
                    // Before the first pair only the prefix is in the buffer, so its length is
                    // exactly 10; a separator goes before every later pair. Example: pairs a=1 and
                    // b=2 give UserData={a="1";b="2"}.
                    mUserData.append(SEPARATOR);
                }
                mUserData.append(key).append("=").append("\"")
                        .append(value).append("\"");
            }
            StringBuffer stringBuffer = mUserData.append(USER_DATA_SUFFIX);
            // Resetting the static buffer makes the next create start from the prefix; without it
            // the next result would continue after this one's closing brace.
            mUserData = null;
            return stringBuffer.toString();
        }
    }

    /**
     * Null or empty input gives an empty instance. Text containing '=' is parsed as the UserData
     * format, unless it starts with '{' as JSON text does. Any other text is stored whole under
     * the "json" key.
     */
    public static UserData build(String object) {
        // The returned instance is the shared one, so building from text also wipes what any other
        // holder of getInstance had appended.
        UserData userData = UserData.getInstance();
        userData.clear();
        if (object == null) {
            return userData;
        }
        if (!TextUtils.isEmpty(object)) {
            if (object.contains("=") && !object.startsWith("{")) {
                userData.setUserData(object);
            } else {
                userData.appendUserData(UserDataKey.UserData_Json, object);
            }
        }
        return userData;
    }

    public void setUserData(String userData) {
        synchronized (this) {
            // The content runs from after the prefix to the first '}', so a value containing '}'
            // is cut there.
            String ud = findContent(userData, USER_DATA_PREFIX, USER_DATA_SUFFIX);
            if (ud != null) {
                mUserDataMap.clear();
                String[] dataLists = ud.split(SEPARATOR);
                for (String s : dataLists) {
                    String[] values = s.split("=");
                	// Only pieces that split into exactly two parts are kept, so b="x=y" splits
                	// into three and is dropped; quotes are stripped, so a="1" stores a mapped to
                	// 1.
                	if(values.length==2){
                		 mUserDataMap.put(values[0], values[1].replace("\"", ""));
                	}
                }
            }
        }
    }

    public String getResultByKey(String sourceString, String key) {
        // A plain substring test on the whole text, so the key may also match inside a value or a
        // longer key; the lookup below decides.
        if (containsKey(sourceString, key)) {
            String ud = findContent(sourceString, USER_DATA_PREFIX, "}");
            JSONObject json = string2JSON(ud, SEPARATOR);
            String value = null;
            try {
                // getString throws JSONException when the key was not among the parsed pairs; the
                // catch turns that into an empty result.
                value = json.getString(key);
                if (TextUtils.isEmpty(value)) {
                    return "";
                }
            // Example: source UserData={id="7";name="x"} with key id gives "7" from string2JSON,
            // then 7 once quotes are removed.
            return value.replace("\"", "");
            
            } catch (JSONException e) {
            }
        }
        return "";
    }
    
    public String getValuetByKey(String sourceString, String key) {
        if (containsKey(sourceString, key)) {
            String value = null;
            try {
            	// Unlike getResultByKey, this needs the whole source to be JSON text; a parse
            	// failure or a missing key ends in the catch and gives an empty string.
            	JSONObject json = new JSONObject(sourceString);
                value = json.getString(key);
                if (TextUtils.isEmpty(value)) {
                    return "";
                }
            return value.replace("\"", "");
            } catch (JSONException e) {
            }
        }
        return "";
    }

    public boolean containsKey(String sourceString, String key) {
        if (!TextUtils.isEmpty(sourceString)) {
            // Matches anywhere, so key id is also found in text holding uid.
            if (sourceString.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public String findContent(String object, String start, String end) {
        // Computed before the try, so a null object throws NullPointerException here; if start is
        // absent, indexOf gives -1 and the cut begins at start.length() - 1.
        int startIndex = object.indexOf(start) + start.length();
        try {
            if (!TextUtils.isEmpty(object)) {
                if (end != null) {
                    int endIndex = object.indexOf(end);
                    // The end must be found after index 0, otherwise the text comes back
                    // unchanged; if the end comes before the start, substring throws and the catch
                    // also returns it unchanged. Example: UserData={a="1"} gives start 10, end 15,
                    // content a="1".
                    if (endIndex > 0) {
                        object = object.substring(startIndex, endIndex);
                    }
                }  else {
                    object = object.substring(startIndex);
                }
            }
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Each piece is cut at its first '=', and the rest becomes the value, so a=b=c maps a to
     * "b=c". A piece without '=' is skipped.
     */
    public JSONObject string2JSON(String str, String split) {
        JSONObject json = new JSONObject();
        // Any exception stops the loop, and the pairs parsed so far are returned.
        try {
            String[] arrStr = str.split(split);
            for (int i = 0; i < arrStr.length; i++) {
                if (!arrStr[i].contains("=")) {
                    continue;
                }
                String[] parts = arrStr[i].split("=");
                json.put(parts[0], arrStr[i].substring(parts[0].length() + 1
                        ));
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Unlike clear, this also drops the static build buffer, but only when the map is not null.
     */
    public synchronized void release() {
        if (mUserDataMap != null) {
            mUserDataMap.clear();
            mUserData = null;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public synchronized void clear() {
        if (mUserDataMap != null) {
            mUserDataMap.clear();
        }
    }

}
