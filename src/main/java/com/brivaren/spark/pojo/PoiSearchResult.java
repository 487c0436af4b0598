/*
 * Describes one selectable row of a map point picker: a name and address with its coordinates,
 * plus a flag for the selection state.
 */
package com.brivaren.spark.pojo;

/**
 * 地图选点的一行：POI 或坐标点（name "[位置]"），checked 为当前选中。
 */
public class PoiSearchResult {
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Starts false; nothing in this class unchecks other rows, so keeping just one row checked is
     * left to the caller.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
