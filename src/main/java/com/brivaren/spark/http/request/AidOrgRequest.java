/*
 * Extends AidOrgInfo with one extra serviceScope string, which is stored as given and stays null
 * until set.
 */
package com.brivaren.spark.http.request;

import com.brivaren.spark.pojo.AidOrgInfo;

public class AidOrgRequest extends AidOrgInfo {

    private String serviceScope;

    public String getServiceScope() {
        return serviceScope;
    }

    public void setServiceScope(String serviceScope) {
        this.serviceScope = serviceScope;
    }

}
