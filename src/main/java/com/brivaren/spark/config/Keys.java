/*
 * Collects the shared string keys and integer codes in one place, so every caller reads the same
 * values instead of repeating literals. The string keys are plain names, and the integer codes are
 * numbered apart from them.
 */
package com.brivaren.spark.config;

public class Keys {

    /**
     * 保存 用户信息 key
     */
    public final static String K_USER_INFO = "user_info";
    public final static String K_LAST_LOCATION = "last_location";
    public final static String K_CHECK_VERSION_DATE = "check_version_date";
    public final static String K_LOGIN_MOBILE = "login_mobile";
    public final static String K_INIT = "isInit";
    public final static String K_SHARE_CONTENT = "share_content";
    public final static String K_LOGIN_PROTOCAL = "login_protocal_agree";
    /**
     * token key
     */
    public final static String K_HTTP_TOKEN = "httpToken";
    /**
     * The codes here and in the group below run from 1 to 12 with no repeats. A new code needs an
     * unused number, or two codes could not be told apart.
     */
    public final static int CODE_DISTINATION = 1;
    public final static int CODE_EQUIPMENT_EDIT = 2;
    public final static int CODE_EQUIPMENT_SELECT = 3;
    public final static int CODE_PARTNER_SELECT = 4;
    public final static int CODE_TASK_INFO = 5;
    public final static int CODE_TEAM_GROUP_MANAGE = 6;
    public final static int CODE_SET_TASK_MEMBER = 7;

    public final static int CODE_EDIT_USER_NAME = 8;
    public final static int CODE_EDIT_USER_TAG = 9;
    public final static int CODE_TASK_SELECT = 10;
    public final static int CODE_PRE_WARNING_CREATE = 11;
    public final static int CODE_PARENT_TASK_SELECT = 12;

    /**
     * These string keys follow the integer codes but belong with the keys above, not with the
     * numbered codes.
     */
    public final static String K_DIRECTION_START = "direction_start";
    public final static String K_DIRECTION_END = "direction_end";
    public final static String K_LOCATION_MODEL = "location_model";
    public final static String K_CONNECTED_MAC = "connectedMac";
}
