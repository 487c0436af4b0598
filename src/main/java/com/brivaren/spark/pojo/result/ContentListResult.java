/*
 * Wraps a content list in a private field; getItems returns the stored reference, null until set.
 */
package com.brivaren.spark.pojo.result;

import com.brivaren.spark.pojo.ContentInfo;

import java.util.List;

public class ContentListResult {
    private List<ContentInfo> items;

    public List<ContentInfo> getItems() {
        return items;
    }

    public void setItems(List<ContentInfo> items) {
        this.items = items;
    }
}
