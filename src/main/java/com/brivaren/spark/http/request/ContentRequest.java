package com.brivaren.spark.http.request;

import com.brivaren.spark.http.request.base.BaseListRequest;

/**
 * A page of the contents of one category (api/content/getlist).
 */
public class ContentRequest extends BaseListRequest {

    private String categoryCode;

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }
}
