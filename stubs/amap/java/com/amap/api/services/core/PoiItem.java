// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.core;

import com.amap.api.services.poisearch.Photo;

import java.util.ArrayList;
import java.util.List;

public class PoiItem {
    private final String id;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;
    /**
     * These default to empty strings and are set by core.Places; AMap sets them from its search
     * responses.
     */
    String tel = "";
    String typeDes = "";
    String cityName = "";
    String cityCode = "";
    String adName = "";
    String adCode = "";

    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        this.id = id;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() {
        return id;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    /** No place here has photos. */
    public List<Photo> getPhotos() {
        return new ArrayList<>();
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }
}
