/*
 * Holds app-wide constants: timer intervals in milliseconds, map settings, status and platform
 * codes, and string keys that name content. VOICE_PATH is the one value computed at runtime rather
 * than fixed.
 */
package com.brivaren.spark.manage;

import android.content.Context;

import com.brivaren.spark.SparkApplication;

public class C {

    public static final String WEATHER_SECRET_KEY = "YOUR_WEATHER_SECRET_KEY";
    public static final int REPORT_TRACK_SUMMARY_TIMESPAN = 10000;

    /**
     * Evaluated when C is first loaded, so SparkApplication.getCtx() must already return a context
     * by then; getDir creates the private "voices" directory if it does not exist yet.
     */
    public static String VOICE_PATH = SparkApplication.getCtx().getDir("voices", Context.MODE_PRIVATE).getAbsolutePath();

    public static final int MAP_DEFAULT_ZOOM_LEVEL = 18;//地图默认放大级别
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    public static final long NOTIFY_TASK_END_TIME_SPAN = 10 * 60 * 1000;//任务结束前提醒的时间跨度

    public static final int PLATFORM_TYPE_WEBSOCKET = 0;
    public static final int PLATFORM_TYPE_DEVICE = 1;
    public static final int INIT_TIMEOUT = 2;//初始化超时
    public static final int SYNC_DATA_TIMESPAN = 5000;//数据同步时间
    public static final int REPORT_LOCATION_TIMESPAN = 10000;//上报位置时间
    /**
     * All socket timings here are in milliseconds: a heartbeat every 10 s, a guardian check every
     * 2 s and a read timeout of 15 s.
     */
    public static final int SOCKET_SEND_BEAT_INTERVAL = 10000;//Socket发送心跳包时间
    public static final int SOCKET_GUARDIAN_INTERVAL = 2000;//Socket监护时间
    public static final int SOCKET_READ_TIME_OUT = 15000;//Socket读数据超时
    public static final float MAP_LOCATION_ACCURACY = 100f;//地图精度
    public static final int USER_STATUS_EXIT = 1;//用户退出
    public static int USER_STATUS_JOIN;//用户已加入
    public static final int USER_STATUS_ONLINE = 3;//用户在线
    public static final int USER_STATUS_OFFLINE = 4;//用户离线

    public static final int MAP_JUST_SCREEN_TIME_INTERVAL = 3000;//过于全屏的时间间隔

    public static final int TEAM_STATUS_TARGET = 0;//目标组队中
    public static final int TEAM_STATUS_DISMISS = 1;//解散组队

    public static final String TINKER_APP_ID = "YOUR_TINKER_APP_ID";

    /**
     * The content codes below are distinct string keys, each naming one piece of content such as
     * an agreement, a help page, a banner list or a contact number.
     */
    public static String CONTENT_CODE_DEREGISTER = "DeregisterAgreement";//注销协议Code
    public static String CONTENT_CODE_USER_PROTOCAL = "UserAgreement";//用户协议Code
    public static String CONTENT_CODE_PRIVACY = "PrivacyClause";//隐私条款code
    public static String CONTENT_CODE_OPERATION_INSTRUCTION = "OperationInstructions";//操作说明
    public static String CONTENT_CODE_PROBLEMS = "CommonProblems";//常见问题

    public static String CONTENT_CODE_PRODUCE = "ProductDescription";//产品说明
    public static String CONTENT_CODE_ONLINESHOP = "OnlineShop";// 在线商店
    public static String CONTENT_CODE_ABOUT = "About";//关于
    public static String CONTENT_CODE_ADBANNERS = "AdBanners";//广告栏
    public static String CONTENT_CODE_NEWS = "News";//新闻资讯
    public static String CONTENT_CODE_CUSTOMPHONE = "CustomerServiceNumber";//客服电话
}
