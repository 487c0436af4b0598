// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;

/** WGS-84 (GPS) to GCJ-02 with the published offset formula; points outside China are unchanged. */
public class CoordinateConverter {
    /**
     * Only GPS is offered here, while AMap's CoordType also names other source systems, such as
     * Baidu's and Google's.
     */
    public enum CoordType { GPS }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordType from;
    private DPoint point;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(DPoint point) throws Exception {
        if (point == null) throw new IllegalArgumentException("coord is null");
        this.point = point;
        return this;
    }

    public DPoint convert() throws Exception {
        if (point == null || from == null) throw new IllegalArgumentException("coord or type not set");
        // The type given to from is only checked for null: every point is taken as WGS-84, while
        // AMap converts from whichever system from named.
        double[] gcj = wgsToGcj(point.getLatitude(), point.getLongitude());
        return new DPoint(gcj[0], gcj[1]);
    }

    /** Metres between two points on the WGS-84 ellipsoid. */
    public static float calculateLineDistance(DPoint a, DPoint b) {
        float[] out = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), out);
        return out[0];
    }

    static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y, 160.0, 320.0);
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x, 150.0, 300.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    // The sine terms of both offsets: t is y for the latitude, x for the longitude.
    private static double wave(double x, double t, double c3, double c4) {
        double pi = Math.PI;
        return (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)
                + 20.0 * Math.sin(t * pi) + 40.0 * Math.sin(t / 3.0 * pi)
                + c3 * Math.sin(t / 12.0 * pi) + c4 * Math.sin(t / 30.0 * pi)) * 2.0 / 3.0;
    }
}
