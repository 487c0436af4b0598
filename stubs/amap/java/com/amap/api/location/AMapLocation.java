// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.location;

import android.location.Location;

/** A fix in GCJ-02 as AMap reports it; error code 0 means success. */
public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";

    AMapLocation(Location fix) {
        super(fix);
        double[] gcj = CoordinateConverter.wgsToGcj(fix.getLatitude(), fix.getLongitude());
        setLatitude(gcj[0]);
        setLongitude(gcj[1]);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
