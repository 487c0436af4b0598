/*
 * One page of chat messages plus the total, read through getters only.
 */
package com.brivaren.spark.pojo;

import com.brivaren.spark.http.request.dto.ChateMessageDto;

import java.util.List;

/**
 * A page of a task's chat messages.
 */
public class ChatPagedResultInfo {
    /**
     * The count over all pages, which can be larger than the size of items.
     */
    private int totalCount;
    private List<ChateMessageDto> items;

    public int getTotalCount() {
        return totalCount;
    }

    public List<ChateMessageDto> getItems() {
        return items;
    }
}
