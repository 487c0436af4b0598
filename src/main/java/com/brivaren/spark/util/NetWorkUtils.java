/*
 * Static helpers for device-side checks and time-string handling: network state through
 * ConnectivityManager or a blocking shell ping, a device identifier read through TelephonyManager,
 * current date and time strings, comparisons of "yyyy-MM-dd HH:mm:ss" strings, an int maximum, and
 * a rapid-tap detector. The methods are independent of one another except isConnectNetWork, which
 * delegates to isNetWorkAvailable. The only mutable shared state is the static mHits array used by
 * continuousClick. Every date parse or format builds its own SimpleDateFormat, which uses the
 * device's default time zone.
 */
package com.brivaren.spark.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.brivaren.common.util.CommonLog;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NetWorkUtils {

    private static String TAG = "CommonUtil";

    //判断是否有网络
    public static boolean isConnectNetWork(Context context, boolean isReminder) {
        return isNetWorkAvailable(context);
    }

    //判断网络是否可用
    public static boolean isNetWorkAvailable(Context context) {
        // Stays false when the service is missing or there is no active network, and becomes true
        // only when the active network reports isAvailable.
        boolean b = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                b = true;
            }
        }
        return b;
    }

    //监测网络为ping百度是否正常
    public static boolean pingNetWork() {
        boolean result = false;
        Process p;
                /*
                 * ping -c 3：向网络主机 www.baidu.com 发送三个数据包
                 * */
        try {
            // Runs the system ping binary with three probes, and waitFor blocks the calling thread
            // until that process exits, so the call takes as long as the ping does.
            p = Runtime.getRuntime().exec("ping -c 3 www.baidu.com");
            int status = p.waitFor();

            CommonLog.e(TAG, "ping的状态:" + status);
            //status:0   >1  其他情况网络有差别
            if (status == 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }


    public static String getIMEI2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class managerClass = telephonyManager.getClass();

        try {
            // getImei(int) is resolved by reflection at run time, so if it is absent or the call
            // throws, the catch falls back to getDeviceId().
            Method getImei = managerClass.getMethod("getImei", new Class[]{Integer.TYPE});
            String imei1 = (String) getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(0)});
            String imei2 = (String) getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(1)});
            String imei;
            // Combines the two slots: neither present gives getDeviceId(), one present gives that
            // one, and both present gives the two strings joined, e.g. "111" and "222" give
            // "111222".
            if (imei1 == null && imei2 == null) {
                imei = telephonyManager.getDeviceId();
            } else if (imei1 != null && imei2 == null) {
                imei = imei1;
            } else if (imei1 == null && imei2 != null) {
                imei = imei2;
            } else {
                imei = imei1 + imei2;
            }

            return imei;
        } catch (Exception e) {
            return telephonyManager.getDeviceId();
        }
    }

    //获取当前时间2017-12-26 09:29:52
    public static String getCuttentTime() {
        // A new formatter on each call means no SimpleDateFormat instance is shared, because that
        // class is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cuttentTime = formatter.format(new Date(System.currentTimeMillis()));
        return cuttentTime;
    }

    //获取当前日期2017-12-26
    public static String getCuttentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String cuttentDate = formatter.format(new Date(System.currentTimeMillis()));
        return cuttentDate;
    }

    /**
     * 判断时间
     *
     * @param startTime   starttime
     * @param getServerId usetime
     * @return 后面的时间早于前面的时间时为 true
     */
    public static boolean getTimeCompareSize(String startTime, String getServerId) {

        boolean IsUse = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = sdf.parse(startTime);
            Date date2 = sdf.parse(getServerId);
            // Only a strictly earlier second time gives true; for example, on the same date
            // 10:00:00 against 09:59:59 gives true, while equal or later times, or either string
            // failing to parse, leave it false.
            if (date2.getTime() < date1.getTime()) {
                IsUse = true;
            } else if (date2.getTime() != date1.getTime()) {
                // 0 为相等，大于0，表示后面那个时间大于前面的时间
                int result = date2.getTime() < date1.getTime() ? -1 : (date2.getTime() == date1.getTime() ? 0 : 1);
            }
        } catch (ParseException e) {
        }
        return IsUse;
    }

    public static int daysBetween(String smdate, String bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        // The result counts whole hours from smdate to bdate, not days, truncated toward zero and
        // negative when bdate is earlier: 90 minutes later gives 1, 90 minutes earlier gives -1.
        // ParseException reaches the caller, and a count beyond int range makes parseInt throw
        // NumberFormatException.
        long between_hours = (time2 - time1) / (1000 * 3600);

        return Integer.parseInt(String.valueOf(between_hours));
    }

    /**
     * 时间相差值，相差不超过一天时为 true
     */
    public static boolean getDistanceTimes(String starttime, String getServerId) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date one;
            Date two;
            long day = 0;
            long hour = 0;
            long min = 0;
            long sec = 0;
            two = df.parse(starttime);
            one = df.parse(getServerId);
            long time1 = two.getTime();
            long time2 = one.getTime();
            long diff;
            if (time1 < time2) {
                diff = time2 - time1;
            } else {
                diff = time1 - time2;
            }
            // The absolute difference is split into days, hours, minutes and seconds; milliseconds
            // cannot occur because the pattern stops at seconds. Traced: 23:59:59 apart gives day
            // 0 and true, exactly 24:00:00 gives day 1 with zero remainder and true, 24:00:01
            // gives false, and two days gives false.
            day = diff / (24 * 60 * 60 * 1000);
            hour = (diff / (60 * 60 * 1000) - day * 24);
            min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

            if (day == 0) {
                return true;
            } else if (day == 1) {
                int hour_i = Integer.parseInt(String.valueOf(hour));
                int min_i = Integer.parseInt(String.valueOf(min));
                int sec_i = Integer.parseInt(String.valueOf(sec));
                if ((hour_i == 0) && (min_i == 0) && (sec_i == 0)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (ParseException e) {
            // An unparseable string is logged and treated as out of range.
            CommonLog.e(TAG, "getDistanceTimes方法报错：" + e.toString());
            return false;
        }
    }

    /**
     * 获取连续值中最大
     *
     * @param data 的值
     * @return 最大值
     */
    public static double getMax(int[] data) {
        // Empty input returns 0, which cannot be told apart from an array whose maximum is 0; the
        // int maximum is widened to double on return.
        if (data.length <= 0) {
            return 0;
        }

        int max = data[0];
        for (int i = 1; i < data.length; i++) {
            if (data[i] > max) {
                max = data[i];
            }
        }
        return max;
    }

    private static final int COUNTS = 5;//点击次数
    private static final long DURATION = 3 * 1000;//规定有效时间
    /**
     * Sliding window of the uptime of the last COUNTS calls, oldest at index 0; a zero slot means
     * no tap has been recorded there yet.
     */
    private static long[] mHits = new long[COUNTS];

    /**
     * Each call shifts the window one place left and stores the current uptime in the last slot,
     * then checks whether the oldest of the five is within DURATION of now. Example: taps at
     * uptime 10000, 10500, 11000, 11500 and 12000 leave mHits[0] = 10000, which is at least 12000
     * − 3000, so the call returns true.
     */
    public static boolean continuousClick(Context context) {
        //每次点击时，数组向前移动一位 将开机时间赋值给最后一位数组的值
        //最后一位数组
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        // 开机时间
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // Replacing the window with zeros means five fresh taps are needed before the next
            // true, so each further quick tap does not fire again.
            mHits = new long[COUNTS];
            return true;
        }
        return false;
    }

}
