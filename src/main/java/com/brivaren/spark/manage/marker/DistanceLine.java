/*
 * Draws a straight polyline between two markers and keeps a formatted distance between them. The
 * constructor and setData each measure the distance and format it, so getDistanceStr tracks the
 * latest endpoints. setData matches the updated bean to one end by id and moves only that end.
 * isEqualLine compares the ends as an unordered pair of ids.
 */
package com.brivaren.spark.manage.marker;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DistanceLine {
    Polyline polyline ;
    boolean isShow;
    MarkerBean dataA;
    MarkerBean dataB;
    private String distanceStr = null;
    /**
     * Holds exactly two points, end A at index 0 and end B at index 1; setData relies on these
     * positions.
     */
    List<LatLng> latLngList = new ArrayList<>(2);


    public DistanceLine(AMap aMap, MarkerBean dataA, MarkerBean dataB, MyLatlng latLngA, MyLatlng latLngB) {
        DPoint startD = new DPoint(latLngA.latitude, latLngA.longitude);
        DPoint endD = new DPoint(latLngB.latitude, latLngB.longitude);
        // getDistanceStr treats this result as metres.
        double distance = AMapUtils.calculateLineDistance(startD, endD);
        this.distanceStr = getDistanceStr(distance);
        LatLng distanceIconLatlng = AMapUtils.getMidLatLng(latLngA.latLng(),
                latLngB.latLng());
        this.dataA = dataA;
        this.dataB = dataB;
        latLngList.add(latLngA.latLng());
        latLngList.add(latLngB.latLng());
        polyline = AMapUtils.createLbuePolyline(aMap, Arrays.asList(latLngA.latLng(), latLngB.latLng()));
        polyline.setColor(lineColor());
    }


    public void setData(MarkerBean data, MyLatlng latLng) {
        // A bean matching neither end leaves both points as they were, though the distance and
        // line are still redrawn.
        if(data.isIdEquals(dataA)){
            latLngList.set(0,latLng.latLng());
        }else if(data.isIdEquals(dataB)){
            latLngList.set(1,latLng.latLng());
        }
        LatLng latLngA = latLngList.get(0);
        LatLng latLngB = latLngList.get(1);
        DPoint startD = new DPoint(latLngA.latitude, latLngA.longitude);
        DPoint endD = new DPoint(latLngB.latitude, latLngB.longitude);
        double distance = AMapUtils.calculateLineDistance(startD, endD);
        this.distanceStr = getDistanceStr(distance);
        LatLng distanceIconLatlng = AMapUtils.getMidLatLng(latLngA, latLngB);
        polyline.setPoints(Arrays.asList(latLngA,latLngB));
        polyline.setColor(lineColor());
    }

    /**
     * Branches on the raw value but rounds afterwards: 999.6 gives "1000m", 1500 gives "1.5km".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    private String getDistanceStr(double distance) {
        String distanceStr;

        if (distance < 1000) {
            distanceStr = String.format("%.0fm", distance);
        } else {
            distanceStr = String.format("%.1fkm", distance / 1000);
        }
        return distanceStr;
    }



    private int textColor() {
        return isSos()?0xffea3323: 0xff333333;
    }
    private int lineColor() {
        return isSos()?0xffea3323: 0xff7dd0f0;
    }

    private boolean isSos() {
        return false;
    }

    public MarkerBean getDataA(){
        return dataA;
    }

    public MarkerBean getDataB(){
        return dataB;
    }

    /**
     * Afterwards polyline is null and setShow only records the flag.
     */
    public void remove(){
        if (polyline!=null){
            polyline.remove();
        }
        polyline = null;
    }

    public boolean isContainMarkerBean(MarkerBean data){
        return dataA.isIdEquals(data)||dataB.isIdEquals(data);
    }

    /**
     * The order of the two ends does not matter: (A,B) and (B,A) both match.
     */
    public boolean isEqualLine(MarkerBean dataA, MarkerBean dataB){
        if(dataA.isIdEquals(this.dataA)&&dataB.isIdEquals(this.dataB)){
            return true;
        }else if(dataA.isIdEquals(this.dataB)&&dataB.isIdEquals(this.dataA)){
            return true;
        }
        return false;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setShow(boolean show) {
        isShow = show;
        if (polyline!=null){
            polyline.setVisible(show);
        }
    }
}
