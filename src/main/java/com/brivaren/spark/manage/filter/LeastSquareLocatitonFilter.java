/*
 * Smooths a stream of location fixes by fitting a least-squares line of latitude against longitude
 * over the last four stored fixes. The first four fixes are stored and returned unchanged. After
 * that, each call fits the line and compares the predicted latitude at the new longitude with the
 * reported one. If the gap exceeds the threshold, it returns a copy of the fix with the predicted
 * latitude. Each such call posts the gap on the default EventBus as a TestValueMsg, then
 * overwrites the oldest buffer slot with the raw fix.
 */
package com.brivaren.spark.manage.filter;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.inf.ILocationFilter;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.pojo.msg.TestValueMsg;

import org.greenrobot.eventbus.EventBus;

public class LeastSquareLocatitonFilter implements ILocationFilter{
    private static final String TAG = LeastSquareLocatitonFilter.class.getSimpleName();
    private static final int SAMPLE_COUNT=4;
    /**
     * Largest allowed absolute gap between fitted and reported latitude, in the same units
     * getLatitude returns.
     */
    private static final double THRESHOLD=2;
    LocationBean validLocation=null;
    LocationBean[] locations = new LocationBean[SAMPLE_COUNT];
    /**
     * Counts stored fixes. Below SAMPLE_COUNT it marks the warm-up. After that, index %
     * SAMPLE_COUNT picks the ring slot to overwrite: the fifth fix (index 4) replaces slot 0, the
     * oldest.
     */
    int index=0;

    @Override
    public LocationBean filter(LocationBean location) {
        // Warm-up: with fewer than four samples no fit is made, so each fix is accepted as is.
        if(index<SAMPLE_COUNT){
            locations[index++]=location;
            validLocation=location;
            return validLocation;
        }
        double n=SAMPLE_COUNT;
        // Sums are taken in double relative to the incoming fix so they stay precise at real
        // coordinates.
        double x0=location.getLongitude(), y0=location.getLatitude();
        // Sums of offsets dx, dy from the incoming fix, not of raw coordinates.
        double sx=0, sy=0, sxy=0, sxx=0;
        for(LocationBean l:locations){
            if(l==null)continue;
            double dx=l.getLongitude()-x0, dy=l.getLatitude()-y0;
            sx+=dx; sy+=dy; sxy+=dx*dy; sxx+=dx*dx;
        }
        // Adds the offset back to turn mean offsets into real means; n is 4 because the buffer is
        // full here.
        double xmean = x0+sx/n;
        double ymean = y0+sy/n;
        // Least-squares slope: (Σxy − n·x̄·ȳ)/(Σxx − n·x̄²). The denominator is zero when all four
        // stored longitudes are equal; the slope is then taken as 0.
        double den=sxx-sx*sx/n;
        // Offsets do not change the slope, since both numerator and denominator are
        // shift-invariant.
        double b=den==0?0:(sxy-sx*sy/n)/den;
        // Latitude the fitted line predicts at the incoming longitude.
        double calLatitude=ymean+b*(location.getLongitude()-xmean);
        double absLatitude = Math.abs(calLatitude - location.getLatitude());
        // Example: stored (lon,lat) (0,0),(1,1),(2,2),(3,3) and incoming (4,7). The sums give
        // sx=-10, sy=-22, sxy=60, sxx=30, so den=5 and b=1. The means are 1.5 and 1.5, so
        // calLatitude=4 and the gap is 3, which exceeds 2, so latitude 4 is returned.
        if (absLatitude>THRESHOLD){
            CommonLog.w(TAG,"无效位置，阈值:"+absLatitude);
            // Builds a new bean rather than editing the caller's object, copying each field set
            // here except latitude.
            validLocation=new LocationBean();
            validLocation.setSos(location.isSos());
            validLocation.setUpLoadTime(location.getUpLoadTime());
            validLocation.setGroupId(location.getGroupId());
            validLocation.setLocationType(location.getLocationType());
            validLocation.setAccuracy(location.getAccuracy());
            validLocation.setSpeed(location.getSpeed());
            validLocation.setUserId(location.getUserId());
            validLocation.setTime(location.getTime());
            validLocation.setLongitude(location.getLongitude());
            validLocation.setLatitude(calLatitude);
            validLocation.setAltitude(location.getAltitude());
        }else{
            validLocation=location;
        }
        // Posted on every call after warm-up, whether or not the fix was replaced.
        EventBus.getDefault().post(new TestValueMsg(absLatitude));
        // Stores the raw fix, not the corrected one, so a rejected outlier still enters the next
        // fit.
        locations[index++%SAMPLE_COUNT]=location;
        return validLocation;
    }

    @Override
    public LocationBean getValidLocation() {
        return validLocation;
    }

    private float sumXY(LocationBean[] locations) {
        float sum=0;
        for(LocationBean location:locations){
            if(location==null)continue;
            sum=sum+(float)( location.getLatitude()*location.getLongitude());
        }
        return sum;
    }

    private float sumX(LocationBean[] locations) {
        float sum=0;
        for(LocationBean location:locations){
            if(location==null)continue;
            sum=sum+(float)(location.getLongitude());
        }
        return sum;
    }

    private float sumY(LocationBean[] locations) {
        float sum=0;
        for(LocationBean location:locations){
            if(location==null)continue;
            sum=sum+(float)(location.getLatitude());
        }
        return sum;
    }
    private float sumXX(LocationBean[] locations) {
        float sum=0;
        for(LocationBean location:locations){
            if(location==null)continue;
            sum=sum+(float)(location.getLongitude()*location.getLongitude());
        }
        return sum;
    }
    private float sumYY(LocationBean[] locations) {
        float sum=0;
        for(LocationBean location:locations){
            if(location==null)continue;
            sum=sum+(float)(location.getLatitude()*location.getLatitude());
        }
        return sum;
    }


}
