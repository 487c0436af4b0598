package com.brivaren.spark.pojo.result;

import java.util.List;

/**
 * Members connected to a task.
 */
public class OnLineUserResult {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String memberId;

        public String getMemberId() {
            return memberId;
        }
    }
}
