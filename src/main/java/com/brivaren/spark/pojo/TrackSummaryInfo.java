/*
 * Accumulates one user's track statistics from successive location fixes. Each fix goes through
 * updateLocation. Distance, speed and climb grow only while the summary is not paused and its
 * status is STATUS_RUNNING; otherwise the fix just becomes the new baseline. A new instance starts
 * paused with status STATUS_UNSTART, so callers must set both before any totals build up.
 */
package com.brivaren.spark.pojo;

import com.amap.api.location.DPoint;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.bean.LocationBean;

/**
 * 轨迹汇总
 */
public class TrackSummaryInfo {

    /**【记录状态】0:未开始 1:进行中（正常状态）2:已完成*/
    public static final int STATUS_UNSTART = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISH = 2;

    /**
     * 数据来源：1：高德坐标系 2：设备坐标系
     */
    public static final int SOURCE_GAODE = 1;
    public static final int SOURCE_DEVICE = 2;

    /**
     * 是否暂停
     */
    private boolean isPause = true;

    /**
     * 用户id
     */
    private String userId;

    /**
     * Defaults to 0, which is STATUS_UNSTART.
     */
    private int recordStatus;

    /**
     * 里程
     */
    private double distance;

    /**
     * 共用时间
     */
    private long time;

    /**
     * Holds the speed of the latest counted fix, not an average.
     */
    private float speed;

    /**
     * 最快速度
     */
    private float maxSpeed;

    /**
     * 累计爬升高度
     */
    private float sumAltitude;

    /**
     * 最后更新时间
     */
    private long lastUpdateTime;

    /**
     * 数据来源方：高德坐标系  设备坐标系
     */
    private int dataSource = SOURCE_GAODE;

    /**
     * The last fix seen, used as the start of the next distance and altitude step.
     */
    private LocationBean prevLocation;

    public void updateLocation(LocationBean locationBean) {
        // Updated on every call, even while paused: location type 0 maps to SOURCE_GAODE and any
        // other value to SOURCE_DEVICE.
        dataSource = locationBean.getLocationType() == 0 ? SOURCE_GAODE : SOURCE_DEVICE;

        // While stopped, the baseline still moves to the newest fix, so the stretch covered before
        // resuming is not added to distance.
        if (isPause || recordStatus != STATUS_RUNNING) {
            prevLocation = locationBean;
            return;
        }

        if (prevLocation == null) {
            prevLocation = locationBean;
            return;
        }

        // Adds the straight-line distance between the previous and current coordinates.
        float sliceDistance = AMapUtils.calculateLineDistance(
                new DPoint(prevLocation.getLatitude(), prevLocation.getLongitude()),
                new DPoint(locationBean.getLatitude(), locationBean.getLongitude()));

        distance += sliceDistance;

        speed = (float) locationBean.getSpeed();
        maxSpeed = (float) Math.max(locationBean.getSpeed(), maxSpeed);

        // Only climbs are added. Altitudes 100, 120, 110, 130 give 20 + 20 = 40, and the drop of
        // 10 is ignored.
        float sliceAltitude = locationBean.getAltitude() - prevLocation.getAltitude();
        if (sliceAltitude > 0) {
            sumAltitude += sliceAltitude;
        }

        prevLocation = locationBean;

        // Set only when a step was actually counted, as wall-clock milliseconds.
        lastUpdateTime = System.currentTimeMillis();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * updateLocation never changes time; it is set only through setTime.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSumAltitude() {
        return sumAltitude;
    }

    public void setSumAltitude(float sumAltitude) {
        this.sumAltitude = sumAltitude;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }
}
