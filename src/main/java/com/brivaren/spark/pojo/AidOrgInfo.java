/*
 * A rescue organisation with its place, contacts, service scope and hours: a plain bean with a
 * getter and setter for every field and no checks. Because it is Serializable, it can travel whole
 * in an Intent extra or a Bundle.
 */
package com.brivaren.spark.pojo;

import java.io.Serializable;

/**
 * 救援组织。coverage is the service radius in km.
 */
public class AidOrgInfo implements Serializable {
    private String id;
    private String name;
    private String address;
    /**
     * Plain doubles, and nothing here keeps them in range or in step with address.
     */
    private double longitude;
    private double latitude;
    /**
     * Two separate numbers, either of which may be null on its own.
     */
    private String telephone;
    private String mobile;
    /**
     * A key and a value kept as two strings side by side, and setting one leaves the other as it
     * was.
     */
    private String serviceScopeKey;
    private String serviceScopeValue;
    /**
     * Whole kilometres only, since the field is an int.
     */
    private int coverage;
    /**
     * Free text, and no time format is parsed.
     */
    private String workingTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getServiceScopeKey() {
        return serviceScopeKey;
    }

    public void setServiceScopeKey(String serviceScopeKey) {
        this.serviceScopeKey = serviceScopeKey;
    }

    public String getServiceScopeValue() {
        return serviceScopeValue;
    }

    public void setServiceScopeValue(String serviceScopeValue) {
        this.serviceScopeValue = serviceScopeValue;
    }

    public int getCoverage() {
        return coverage;
    }

    public void setCoverage(int coverage) {
        this.coverage = coverage;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }
}
