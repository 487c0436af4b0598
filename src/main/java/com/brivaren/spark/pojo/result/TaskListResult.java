/*
 * Wraps a task list in a package-visible field; getItems returns that same reference, null until
 * set.
 */
package com.brivaren.spark.pojo.result;

import com.brivaren.spark.pojo.MyTaskInfo;

import java.util.List;

public class TaskListResult {
    List<MyTaskInfo> items;

    public List<MyTaskInfo> getItems() {
        return items;
    }

    public void setItems(List<MyTaskInfo> items) {
        this.items = items;
    }
}
