/*
 * Adds a center flag to a marker. The flag starts false and is stored and read back, but these
 * markers do not use it when drawing.
 */
package com.brivaren.spark.manage.marker;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

public abstract class CenterMarker extends BaseMarker {
    boolean isCenter;

    public CenterMarker(Context context, AMap aMap, MarkerBean data, MyLatlng latLng) {
        super(context, aMap, data,latLng);
    }


    public boolean isCenter() {
        return isCenter;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }
}
