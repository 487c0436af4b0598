package com.brivaren.spark.pojo.result;

import java.util.List;

/**
 * Answer of api/activity/getonlineusers: the members whose websocket is open.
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
