package com.brivaren.spark.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * A server time (UTC) as the device's local "yyyy-MM-dd HH:mm"; "" for none, the text itself
     * when it can't be read.
     */
    public static String getDayTime(String serverTime) {
        if (serverTime == null || serverTime.isEmpty()) {
            return "";
        }
        long time = CommonUtils.parseDateTime(serverTime);
        if (time == 0) {
            return serverTime;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time);
    }

    /**
     * A local time in ms as the server's UTC text, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     */
    public static String Local2UTC(long time) {
        return CommonUtils.parseTime2Utc(time);
    }
}
