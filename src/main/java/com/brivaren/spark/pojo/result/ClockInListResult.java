/*
 * Wraps a clock-in list in a package-visible field; getItems returns that same reference, null
 * until set.
 */
package com.brivaren.spark.pojo.result;

import com.brivaren.spark.pojo.ClockInInfo;

import java.util.List;

public class ClockInListResult {
    List<ClockInInfo> items;

    public List<ClockInInfo> getItems() {
        return items;
    }

    public void setItems(List<ClockInInfo> items) {
        this.items = items;
    }
}
