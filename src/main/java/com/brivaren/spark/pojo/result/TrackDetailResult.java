package com.brivaren.spark.pojo.result;

import com.brivaren.spark.pojo.bean.PositionBean;

import java.util.List;

/**
 * One page of a track's points, with the number of points in all pages.
 */
public class TrackDetailResult {
    private int totalCount;
    private List<PositionBean> items;

    public int getTotalCount() {
        return totalCount;
    }

    public List<PositionBean> getItems() {
        return items;
    }
}
