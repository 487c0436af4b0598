/*
 * Center-capable marker for a task point, labelled with the point's index as text. setData moves
 * the marker and redraws its icon from the new bean's index, so a renumbered point shows its new
 * label.
 */
package com.brivaren.spark.manage.marker;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.bean.MarkerBean;

public class TaskMarker extends CenterMarker {

    Marker marker;

    public TaskMarker(Context context, AMap aMap, MarkerBean data, MyLatlng latLng) {
        super(context, aMap, data, latLng);
    }

    @Override
    void generateMarker() {
        // The bean must carry a TaskPointInfo. An index of 3 becomes the label "3".
        String markerStr = Integer.toString(data.getTaskPointInfo().getIndex());
        marker = AMapUtils.createTaskMarker(context,aMap, latLng.latLng(), markerStr);
        marker.setObject(data);
    }

    @Override
    public void setData(MarkerBean data, MyLatlng latLng) {
        this.latLng = latLng;
        if(marker!=null){
            marker.setPosition(latLng.latLng());
            Bitmap bitmap = AMapUtils.createTaskMarkerBitmap(context, Integer.toString(data.getTaskPointInfo(
            ).getIndex()));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            // Attaches this.data, the bean copied at construction, not the argument.
            marker.setObject(this.data);
        }
    }

    @Override
    public void remove() {
        if(marker!=null){
            marker.remove();
            marker=null;
        }
    }

}
