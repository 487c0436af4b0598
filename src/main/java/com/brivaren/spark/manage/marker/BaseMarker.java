/*
 * Base for map overlays tied to one MarkerBean and a position on an AMap. The constructor stores a
 * copy of the bean and then calls generateMarker, where each subclass creates its map object.
 */
package com.brivaren.spark.manage.marker;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

public abstract class BaseMarker {
    Context context;
    MarkerBean data;
    MyLatlng latLng;
    AMap aMap;

    public BaseMarker(Context context, AMap aMap, MarkerBean data,MyLatlng latLng) {
        this.context = context;
        this.data = data.copy();
        this.aMap = aMap;
        this.latLng = latLng;
        // Runs before subclass field initializers, so a subclass field given an initializer at
        // declaration would overwrite what generateMarker set; the marker fields here have none.
        generateMarker();
    }

    public MarkerBean getData(){
        return data;
    }

    public MyLatlng getLatLng() {
        return latLng;
    }

    abstract void generateMarker();

    public abstract void setData(MarkerBean bean,MyLatlng latLng);

    public abstract void remove();

    /**
     * Default does nothing; among these markers only TagMarker overrides it.
     */
    public void setVisiable(boolean visible){

    }
}
