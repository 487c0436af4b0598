/*
 * Replays a recorded track on an AMap bit by bit while gathering trip statistics. The constructor
 * starts a 10 ms main-thread RxJava timer. Each tick runs doRun, which moves a batch of queued
 * PositionBeans onto a red polyline and adds to the distance, time, speed, climb and peak-altitude
 * totals. Producers queue points with pushData and flag the last delivery. Once the queue is empty
 * after that flag, an end marker is drawn, the timer is disposed and the camera is fitted to every
 * point. A LoadListener is called after each batch so the UI can read the getters.
 */
package com.brivaren.spark.ui.ext;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.bean.PositionBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TraceLoader
{
    private static final String TAG = TraceLoader.class.getSimpleName();
    private int dataCount;
    private AMap aMap;
    private int minLoadTime = 500;
    /**
     * Target upper bound, in ms, on how long the whole replay takes. The constructor uses it to
     * size batches.
     */
    private int maxLoadTime = 10000;

    private List<PositionBean> locationList;

    LoadListener loadListener;
    /**
     * Timer period in ms.
     */
    private int interval = 10;
    /**
     * Points drawn per tick, at least 1.
     */
    private int countInterval;

    private List<LatLng> latLngList;
    private Polyline polyline;
    private Disposable disposable;

    private LatLngBounds.Builder newbounds;

    private double maxDistance; //最大轨迹距离
    private int sumTime;  // 最大轨迹持续时间
    private double speed; //平均速速
    private double sumAttitude; //累计上升海拔
    private double maxAttitude; //最大海拔

    /**
     * Last point of the previous batch, kept only when countInterval is 1 so statistics span
     * consecutive single-point batches.
     */
    private PositionBean prevLocation;
    /**
     * Wall-clock ms of the last camera fit. It starts at 0, so the first batch always fits the
     * camera.
     */
    private long lastJustBoundTime;

    private boolean isComplete;

    public TraceLoader(int dc, AMap aMap)
    {
        latLngList = new ArrayList<>();
        newbounds = new LatLngBounds.Builder();
        locationList = new ArrayList<>();
        this.dataCount = dc;
        this.aMap = aMap;
        countInterval = 1;
        // Batches grow when one point per tick would exceed maxLoadTime. For dataCount 3000:
        // 3000*10 = 30000 > 10000, so countInterval = 3 and the replay takes about 1000 ticks,
        // roughly 10 s. For 1500 points, 15000/10000 truncates to 1.
        if ((dataCount / countInterval) * interval > maxLoadTime) {
            countInterval = ((dataCount * interval) / maxLoadTime);
        }

        disposable = Observable.interval(interval, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    doRun();
                });
    }

    /**
     * Each call overwrites isComplete, so the final delivery must pass true or the replay never
     * finishes.
     */
    public void pushData(List<PositionBean> data, boolean isComplet)
    {
        locationList.addAll(data);
        this.isComplete = isComplet;
    }

    private void doRun() throws ParseException
    {
        // Covers a final pushData that arrives after the queue has already drained. Finishing
        // needs at least one drawn batch.
        if (locationList.isEmpty()) {
            if (isComplete && polyline != null) {
                AMapUtils.createEndMarker(aMap, latLngList.get(latLngList.size() - 1));
                disposable.dispose();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newbounds.build(), 160));
            }
            return;
        }
        // Waits for a full batch unless no more data is coming, in which case the remainder is
        // drawn.
        if (locationList.size() < countInterval && !isComplete) {
            return; //累计获取到一批数据，或者已加载完毕
        }
        int nextSize;
        if (locationList.size() < countInterval) {
            nextSize = locationList.size();
        }
        else {
            nextSize = countInterval;
        }
        List<PositionBean> batchLocationList = new ArrayList<>();
        // subList is a view of locationList, so it is copied before those points are removed from
        // the queue.
        List<PositionBean> next = locationList.subList(0, nextSize);
        batchLocationList.addAll(next);
        locationList.removeAll(next);

        List<DPoint> asList = new ArrayList<>();
        for (int i = 0; i < batchLocationList.size(); i++) {
            PositionBean bean = batchLocationList.get(i);
            LatLng latLng = bean.latLng();
            latLngList.add(latLng);
            newbounds.include(latLng);

            asList.add(new DPoint(bean.getLatitude(), bean.getLongitude()));
        }

        // The first batch places the start marker and seeds maxAttitude from its first altitude
        // rather than from the default 0.
        if (polyline == null) {
            AMapUtils.createStartMarker(aMap, latLngList.get(0));
            maxAttitude = batchLocationList.get(0).getAltitude();
            polyline = AMapUtils.createRedPolyline(aMap, latLngList);
        }
        else {
            polyline.setPoints(latLngList);
        }
        // The batch that empties a completed queue finishes the replay at once.
        if (isComplete && locationList.isEmpty()) {
            AMapUtils.createEndMarker(aMap, latLngList.get(latLngList.size() - 1));
            disposable.dispose();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newbounds.build(), 160));
        }

        //最多每秒移动一次视角
        if (System.currentTimeMillis() - lastJustBoundTime >= 1000) {
            lastJustBoundTime = System.currentTimeMillis();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(newbounds.build(), 160));
        }

        // With single-point batches, the previous point is put in front so distance, time and
        // climb cover the step between batches. With larger batches, the step from one batch to
        // the next is not added.
        if (countInterval == 1 && prevLocation != null) {
            batchLocationList.add(0, prevLocation);
            asList.add(0, new DPoint(prevLocation.getLatitude(), prevLocation.getLongitude()));
        }
        if (countInterval == 1) {
            prevLocation = batchLocationList.get(batchLocationList.size() - 1);
        }

        // 统计数据

        if (asList.size() > 1) {
            maxDistance += AMapUtils.calculateDistance(asList);
        }
        // Elapsed time is the last minus the first timestamp of the batch, in ms, added to the int
        // total.
        if (batchLocationList.size() > 1) {
            long l = dateToStamp(batchLocationList.get(batchLocationList.size() - 1).getTime())
                    - dateToStamp(batchLocationList.get(0).getTime());
            sumTime += l;
        }
        for (PositionBean d : batchLocationList) {
            maxAttitude = Math.max(this.maxAttitude, d.getAltitude());
        }
        // For example, distance 1500 over 600000 ms gives 1500*1000/600000 = 2.5 per second.
        if (maxDistance > 0 && sumTime > 0) {
            speed = maxDistance * 1000 / sumTime;
        }

        // Only rises count toward climb. Altitudes 100, 110, 105, 120 add 10 + 15 = 25.
        PositionBean prev = null;
        for (PositionBean d : batchLocationList) {
            if (prev == null) {
                prev = d;
                continue;
            }
            double s = d.getAltitude() - prev.getAltitude();
            if (s > 0) {
                this.sumAttitude += s;
            }
            prev = d;
        }

        if (loadListener != null) {
            loadListener.doUpdate(this);
        }
    }

    /**
     * 计算两个时间之差的绝对值（毫秒）
     */
    private long calcuTimeSpan(String t1, String t2)
    {
        Date t1Date = TimeUtils.string2Date(t1, "yyyy-MM-dd HH:mm:ss");
        Date t2Date = TimeUtils.string2Date(t2, "yyyy-MM-dd HH:mm:ss");

        return Math.abs(t1Date.getTime() - t2Date.getTime());
    }

    /**
     * Can be called more than once; it disposes the timer only while it is still active.
     */
    public void stopLoader()
    {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public double getMaxDistance()
    {
        return maxDistance;
    }

    public int getSumTime()
    {
        return sumTime;
    }

    public double getMaxAttitude()
    {
        return maxAttitude;
    }

    public double getSpeed()
    {
        return speed;
    }

    public double getSumAttitude()
    {
        return sumAttitude;
    }

    public void setLoadListener(LoadListener loadListener)
    {
        this.loadListener = loadListener;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and throws ParseException on text of
     * another shape.
     */
    public static long dateToStamp(String s) throws ParseException
    {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = simpleDateFormat.parse(s);
        return date.getTime();
    }

    /**
     * Called on the main thread after every processed batch.
     */
    public interface LoadListener
    {
        void doUpdate(TraceLoader loader);
    }
}
