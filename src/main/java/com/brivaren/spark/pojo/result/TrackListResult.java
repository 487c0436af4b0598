/*
 * Wraps one page of TrackItemInfo2 entries; totalCount counts tracks over all pages, while items
 * holds only this page.
 */
package com.brivaren.spark.pojo.result;

import com.brivaren.spark.pojo.TrackItemInfo2;

import java.util.List;

/**
 * A page of saved tracks.
 */
public class TrackListResult {
    private int totalCount;
    private List<TrackItemInfo2> items;

    public int getTotalCount() {
        return totalCount;
    }

    public List<TrackItemInfo2> getItems() {
        return items;
    }
}
