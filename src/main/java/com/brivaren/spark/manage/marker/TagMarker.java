/*
 * Marker for a tag bean, created with AMapUtils.createMarkMarker, with the bean attached through
 * setObject. setData moves it and attaches the new bean, while getData keeps returning the copy
 * made at construction.
 */
package com.brivaren.spark.manage.marker;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

public class TagMarker extends BaseMarker{
    Marker marker;

    public TagMarker(Context context, AMap aMap, MarkerBean data, MyLatlng latLng) {
        super(context, aMap, data,latLng);
    }

    @Override
    void generateMarker() {
        marker = AMapUtils.createMarkMarker(aMap,latLng.latLng());
        marker.setObject(data);
    }

    @Override
    public void setData(MarkerBean data,MyLatlng latLng) {
        this.latLng = latLng;
        if(marker!=null){
            marker.setPosition(latLng.latLng());
            marker.setObject(data);
        }
    }

    @Override
    public void remove() {
        // Nulls the field, so a second remove does nothing and later setData calls only update
        // latLng.
        if(marker!=null){
            marker.remove();
            marker=null;
        }
    }

    @Override
    public void setVisiable(boolean visible) {
        marker.setVisible(visible);
    }
}
