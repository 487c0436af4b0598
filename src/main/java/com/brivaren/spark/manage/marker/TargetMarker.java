/*
 * Center-capable end-point marker drawn with AMapUtils.createEndMarker. setData only moves it and
 * updates latLng. The attached object and getData keep the bean copied at construction.
 */
package com.brivaren.spark.manage.marker;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

public class TargetMarker extends CenterMarker {

    Marker marker;

    public TargetMarker(Context context, AMap aMap, MarkerBean data, MyLatlng latLng) {
        super(context, aMap, data, latLng);
    }

    @Override
    void generateMarker() {
        marker = AMapUtils.createEndMarker(aMap, latLng.latLng());
        marker.setObject(data);
    }

    @Override
    public void setData(MarkerBean data, MyLatlng latLng) {
        this.latLng = latLng;
        // With no marker, only latLng changes.
        if(marker!=null){
            marker.setPosition(latLng.latLng());
        }
    }

    @Override
    public void remove() {
        if (marker != null){
            marker.remove();
        }
    }


}
