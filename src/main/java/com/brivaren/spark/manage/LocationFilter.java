/*
 * Decides which location fixes to pass on. The first fix, and any fix at least 20 s after the last
 * accepted one, always pass. Any other fix needs accuracy of at most 50, a move of at least 5 m
 * and a speed of at most 50 m/s. Rejected fixes return null, and getValidLocation returns the last
 * accepted fix.
 */
package com.brivaren.spark.manage;

import com.amap.api.location.DPoint;
import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.inf.ILocationFilter;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.bean.LocationBean;

public class LocationFilter implements ILocationFilter {

    private static final String TAG = LocationFilter.class.getSimpleName();
    private LocationBean lastLocation;
    private LocationBean validLocation;
    private long lastLocationTime;
    private float minSpeed = 0;

    private float maxSpeed = 0;

    public LocationFilter() {
        this.minSpeed = 0.5f;
        this.maxSpeed = 50f;
    }

    @Override
    public LocationBean filter(LocationBean currLocation) {
        if (lastLocation == null) {
            lastLocation = currLocation;
            lastLocationTime = System.currentTimeMillis();
            validLocation = currLocation;
            return lastLocation;
        }

        float delta = AMapUtils.calculateLineDistance(
                new DPoint(lastLocation.getLatitude(), lastLocation.getLongitude()),
                new DPoint(currLocation.getLatitude(), currLocation.getLongitude()));

        // Whole seconds, truncated: 19.9 s counts as 19, so the 20 s rule needs a full 20 s.
        int span = (int) ((System.currentTimeMillis() - lastLocationTime) / 1000);//秒

        // Example: 120 m over 4 s gives 30 m/s and passes; the same distance over 2 s gives 60 m/s
        // and is dropped.
        float speed = delta / span;

        // This check runs before the quality filters, so a fix after a 20 s gap is accepted even
        // with poor accuracy or no movement.
        if (span >= 20) {
            CommonLog.i(TAG, "超过20秒，直接发送位置");
            lastLocationTime = System.currentTimeMillis();
            lastLocation = currLocation;
            validLocation = lastLocation;
            return currLocation;
        }

        //过滤掉精度不够的定位点
        if (currLocation.getAccuracy() > 50) {
            return null;
        }

        //过滤掉移动距离在误差范围的定位点
        if (delta < 5) {
            return null;
        }

        //过滤掉移动速度异常的定位点（单位 m/s）
        if (speed > 50) {
            return null;
        }

        //符合条件，记录该定位点
        lastLocation = currLocation;
        lastLocationTime = System.currentTimeMillis();
        validLocation = lastLocation;
        return lastLocation;

    }

    @Override
    public LocationBean getValidLocation() {
        return validLocation;
    }
}
