/*
 * The same query shape as ContentRequest (a category plus paging), but this class declares its own
 * paging fields instead of extending BaseListRequest.
 */
package com.brivaren.spark.http.request;

/**
 * A page of content of one category (api/content/getlist).
 */
public class OperationInstructionRequest {
    /**
     * Picks the category; the two ints page through it, e.g. skip 0 with max 15 for the first
     * fifteen.
     */
    private String categoryCode;
    private int skipCount;
    private int maxResultCount;

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }
}
