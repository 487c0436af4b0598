package com.brivaren.spark.http.request.base;

/**
 * A page of a list: skipCount is an item offset, maxResultCount the page size.
 */
public class BaseListRequest {

    private String sorting;
    private int skipCount;
    private int maxResultCount;

    public String getSorting() {
        return sorting;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }
}
