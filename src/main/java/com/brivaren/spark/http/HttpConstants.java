package com.brivaren.spark.http;

public class HttpConstants {

    /**
     * Not final: imgUrl, fileUrl and both web socket helpers read it on every call, so a new value
     * applies to every URL built afterwards.
     */
    public static String DEFAULT_ADDRESS = "spark.example";

    /**
     * Kept as a string because it is inserted directly into URLs with %s; the default "80" still
     * appears as an explicit ":80" in every built address.
     */
    public static String DEFAULT_PORT = "80";


    public static String imgUrl(String d) {
        if (d == null) {
            return null;
        }
        // This is only a prefix test, so anything that starts with those four letters, including
        // https addresses, is returned as it is.
        if (d.startsWith("http")) {
            return d;
        }
        // Makes sure exactly one slash separates the port from the path, whether or not the caller
        // included one.
        if (!d.startsWith("/")) {
            d = "/" + d;
        }
        return String.format("http://%s:%s%s", DEFAULT_ADDRESS,
                DEFAULT_PORT, d);
    }

    /**
     * The argument order is swapped in the query: taskId fills activityId and userId fills userid,
     * although userId comes second in the signature. The values are inserted as given, with no
     * escaping.
     */
    public static String webSocketUrl(String taskId, String userId) {
        return String.format("ws://%s:%s/api/im?userid=%s&activityId=%s", DEFAULT_ADDRESS, DEFAULT_PORT, userId, taskId);
    }

    /**
     * Uses the same host and port as the task socket but a different path, with only the user id
     * in the query.
     */
    public static String webSocketMainUrl(String userId) {
        return String.format("ws://%s:%s/api/notice?userid=%s", DEFAULT_ADDRESS, DEFAULT_PORT, userId);
    }

    /**
     * Follows exactly the same rules as imgUrl, so both give the same result for the same input.
     */
    public static String fileUrl(String d) {
        if (d == null) {
            return null;
        }
        if (d.startsWith("http")) {
            return d;
        }
        if (!d.startsWith("/")) {
            d = "/" + d;
        }
        return String.format("http://%s:%s%s", DEFAULT_ADDRESS,
                DEFAULT_PORT, d);
    }

    //================================System===============================
    public static final String URL_GET_TOKEN = "api/connect/token";

    public static final String URL_GET_USERINFO = "api/profile/get";

    public static final String URL_UPDATE_USERINFO = "api/profile/update";

    public static final String URL_GET_CODE = "api/account/sendphonesigninorregistercode";

    public static final String URL_UPLOAD_AVATAR = "api/file/uploadavatar";

    public static final String URL_FEEDBACK = "api/feedback/add";

    public static final String URL_PROBLEM_LIST = "api/commonproblem/getlist";

    public static final String URL_PROBLEM_DETAIL = "api/commonproblem/getdetail";

    public static final String URL_CHECK_VERSION = "api/appversioning/current";

    public static final String URL_CHECK_VERSIONS = "api/appversioning/list";

    public static final String URL_UPLOAD = "api/attachment/upload";

    //======================================发现班组=============================================================================//
    public final static String  URL_GET_CONTENT_LIST="api/content/getlist";


    public final static String URL_GET_CONTENT="api/content/getbycode";

    public final static String URL_GET_CONTENT_DETAIL="api/content/getbyid";

    //=====================================班组===================================================//

    public final static String URL_TEAM_CURRENT_TRACK = "api/trail/teamrealtime";

    public final static String  URL_TEAM_ADD_MARK="api/mark/add";

    public final static String URL_GET_MARKER_BY_TRAIL="api/mark/getbytrail";

    /**
     * Unlike the other relative paths here, this one starts with a slash, which matters for any
     * caller that joins it to a base ending in '/'.
     */
    public final static String URL_GET_POSITION_DETAIL="/api/position/getlist";
    //======================================我的============================================================================//

    public final  static String  URL_LIST_TASK="api/activity/getlist";

    public final  static String URL_JOIN_TASK="api/activity/join";

    public final  static String URL_CREATE_TASK="api/activity/create";


    public final static String URL_ACTIVITY_BASEINFO = "api/activity/getbaseinfo";

    public final static String URL_TEAM_DETAIL = "api/team/getdetail";

    public final static String URL_TEAM_EDIT = "api/team/update";

    public final static String URL_TEAM_EXIT = "api/team/exit";

    public final static String URL_ACTIVITY_ADDMEMBER="api/activity/addmember";

    public final  static String URL_ACTIVITY_GET_DETAIL="api/activity/getdetail";

    public final  static String URL_ACTIVITY_DELETEMEMBER="api/activity/deletemember";

    public final  static String URL_ACTIVITY_SET_ROLE="api/activity/setrole";

    public final  static String URL_ACTIVITY_EXIT="api/activity/exit";

    public final  static String URL_ACTIVITY_ADDEQEIPMENT="api/activity/addequipment";

    public final  static String URL_ACTIVITY_DELETEEQUIPMENT="api/activity/deleteequipment";

    public final  static String URL_ACTIVITY_UPDATE_NOTICE="api/activity/updatenotice";

    public final  static String URL_ACTIVITY_ADD_CONTACT="api/activity/addpartnertocontact";

    public final  static String URL_UPDATE_TASK="api/activity/update";

    public final  static String URL_LISTT_CONTACT="api/contact/getlist";

    //=================================查看轨迹===================================================================//

    public final static String URL_TRACK_LIST="api/trail/getlist";

    public final static String URL_DELETE_TRACK="api/trail/delete";

    // The weather service (AMap REST forecast); the system property spark.weather.url, read at
    // start, points it at another server such as the stand-in's /v3/weather/weatherInfo.
    public static String URL_WEATHER = System.getProperty("spark.weather.url", "http://restapi.amap.com/v3/weather/weatherInfo");

    public final static String URL_TRACK_DETAIL="api/trail/getdetail";

    public final static String URL_DELETE_CONTACAT="api/contact/delete";

    public final static String URL_ACTIVITY_REMARKNAME="api/userremark/createorupdateactivityasync";

    public final static String URL_CONTACT_REMARKNAME="api/userremark/createorupdatecontactasync";

    public final static  String URL_TRACK_UPLOAD_POSITION="api/trail/uploadpostion";
    //=================================聊天===================================================================//
    public static final String URL_LIST_CHAT = "api/chat/getmessagelist";
    //=====================================班组列表===========================================================//
    public static final String URL_MAKE_TEAM = "api/team/create";


    public static final String URL_JOIN_TEAM = "api/team/join";

    //=====================================班组列表===========================================================//
    public final static String URL_TEAM_GROUP = "api/team/current";

    public final static String URL_TEAM_TEAM_LIST = "api/team/getopen";

    public final static String URL_TEAM_CHANGE_DISTINATION = "api/team/changedestination";

    //=====================================设备===========================================================//
    public static final String URL_LIST_EQUIPMENT = "api/equipment/getlist";


    public static final String URL_UPDATE_EQUIPMENT = "api/equipment/update";

    public static final String URL_UPLOAD_EQUIPMENT = "api/file/uploadequipment";

    public static final String URL_DELETE_EQUIPMENT = "api/equipment/delete";

    public static final String URL_CTEATE_EQUIPMENT = "api/equipment/create";

    public static final String URL_DETAIL_EQUIPMENT = "api/equipment/getdetail";

    public final static String URL_SAVE_TRACK="api/trail/save";

    public static final String URL_UPLOAD_IMAGE = "api/file/uploadimpicture";

    //===================================== ADHOC===========================================================

    public final static String URL_ADHOC_COMMIT="api/adhoc/commit";

    public final static String URL_ADHOC_DETAIL="api/adhoc/getdetail";

    public final static String URL_ADHOC_SYNC="api/adhoc/synchronization";
    //=====================================救援===========================================================//

    public final static String URL_RESCURE_LIST = "api/rescueresource/getlist";

    public final static String URL_RESCUE_TYPE = "api/rescueorganization/getservicescope";


    //=====================================但量===========================================================//

    public final static String URL_GET_DEVICES="api/device/getdevices";

    public final static String URL_DELTE_DEVICE="api/device/unbundling";

    public final static String URL_ADD_DEVICE="api/device/binding";


    //=====================================预警===========================================================//

    public final static String URL_PRE_WARNING_LIST="api/earlywarning/getlist";

    public final static String URL_PRE_WARNING_DETAIL="api/earlywarning/get";

    public final static String URL_PRE_WARNING_CREATE="api/earlywarning/registration";

}
