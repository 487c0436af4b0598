/*
 * Draws a member's track on an AMap as green polylines with a green start marker. Consecutive
 * points with the same groupId extend the current polyline. A change of groupId starts a new one,
 * leaving a gap. setData(MyLatlng) adds one point, ignoring points that are not record points.
 * setData(List) clears everything and rebuilds from the list. isShow is applied to every segment
 * and to the start marker, including segments made later.
 */
package com.brivaren.spark.manage.marker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brivaren.spark.R;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

//轨迹
public class TrackLine {
    MarkerBean markerBean;
    Polyline polyline;
    boolean isShow;
    /**
     * Last point added. Null means no track yet, so the next point creates the start marker.
     */
    MyLatlng prevLatlng;
    AMap aMap ;
    Marker startMarker;
    List<Polyline> polylineList;//分段轨迹

    /**
     * A fresh list is made for each segment, so this holds only the current segment's points.
     */
    List<LatLng> latLngList;
    /**
     * createTime of the most recently added point.
     */
    long lastLocationTime;
    public TrackLine(AMap aMap, MarkerBean markerBean, List<MyLatlng> locationList) {
        this.aMap = aMap;
        this.markerBean=markerBean;
        polylineList = new ArrayList<>();
        // setData(List) reads the last element, so an empty list would throw there.
        if(!locationList.isEmpty()) {
            setData(locationList);
        }
    }

    public void setData(MyLatlng data) {
        //必须是轨迹点
        if(!data.isRecord)return;
        if (prevLatlng == null) {
            prevLatlng = data;
            startMarker = AMapUtils.createIconMarker(aMap,data.latLng(), R.drawable.icon_map_marker_green);
            latLngList = new ArrayList<>();
            latLngList.add(data.latLng());
            polyline = createPolyLine();
            polylineList.add(polyline);
        } else if (prevLatlng.groupId != data.groupId){
            //当前位置和之前的位置不同组，要绘制断点(重新设置起点）
            prevLatlng = data;
            latLngList = new ArrayList<>();
            latLngList.add(data.latLng());
            polyline = createPolyLine();
            polylineList.add(polyline);
        }else {
            // Same group: append and redraw the whole current segment at once.
            prevLatlng = data;
            latLngList.add(data.latLng());
            polyline.setPoints(latLngList);
        }
        lastLocationTime = data.createTime;
    }

    private Polyline createPolyLine() {
        Polyline polyline = AMapUtils.createGreenPolyline(aMap,latLngList);
        // New segments take the current visibility.
        polyline.setVisible(isShow);
        return polyline;
    }

    /**
     * Example: groupIds 1,1,2,2,2 give two polylines, with two and three points, and one start
     * marker at the first point.
     */
    public void setData(List<MyLatlng> locationList) {
        // Clears first, so the list replaces the track rather than extending it.
        remove();
        for (MyLatlng data:locationList){
            if (prevLatlng  == null) {
                prevLatlng = data;
                startMarker = AMapUtils.createIconMarker(aMap,data.latLng(), R.drawable.icon_map_marker_green);
                latLngList = new ArrayList<>();
                latLngList.add(data.latLng());
                polyline = createPolyLine();
                polylineList.add(polyline);
            } else if(prevLatlng.groupId!=data.groupId){
                //当前位置和之前的位置不同组，要绘制断点(重新设置起点）
                if(polyline != null){
                    // Flushes the finished segment, because in this loop points are only collected
                    // and otherwise pushed to a polyline at the last point.
                    polyline.setPoints(latLngList);
                }
                prevLatlng = data;
                latLngList = new ArrayList<>();
                latLngList.add(data.latLng());
                polyline = createPolyLine();
                polylineList.add(polyline);
            }else {
                // Only collects the point; drawing waits for a group change or the last point.
                prevLatlng = data;
                latLngList.add(data.latLng());
            }
            if(locationList.indexOf(data) == locationList.size()-1){//最后一个点
                polyline.setPoints(latLngList);
            }
        }
        lastLocationTime = locationList.get(locationList.size()-1).createTime;
        // Applies the stored visibility to every new segment and to the start marker.
        setShow(isShow);
    }

    public void setShow(boolean show) {
        isShow = show;
        for (Polyline polyline1:polylineList){
            polyline1.setVisible(show);
        }
        if (startMarker != null)
            startMarker.setVisible(show);
    }

    public boolean isShow() {
        return isShow;
    }

    public void remove(){
        // Only drops the reference; this polyline is also in polylineList, which removes it from
        // the map below.
        if (polyline != null){
            polyline = null;
        }
        if (startMarker != null){
            startMarker.remove();
            startMarker = null;
        }
        if (latLngList!=null)latLngList.clear();
        for (Polyline polyline1:polylineList){
            polyline1.remove();
        }
        polylineList.clear();
        // With prevLatlng null, the next point starts a new track with a start marker.
        prevLatlng = null;
    }


    private void generateTrace() {
        polyline = AMapUtils.createGreenPolyline(aMap, latLngList);
        polyline.setVisible(isShow);
        startMarker = AMapUtils.createIconMarker(aMap, latLngList.get(0), R.drawable.icon_map_marker_green);
        startMarker.setVisible(isShow);
    }



}
