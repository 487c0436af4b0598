/*
 * Describes one rescue resource as a mutable bean whose fields are shared by both kinds named in
 * resourceType. A field that is never set keeps its default of null or zero. Setters store values
 * as given with no checks, and coordinates are plain doubles with no range enforced.
 */
package com.brivaren.spark.pojo;

/**
 * 救援资源：高德的POI（resourceType 0）或救援平台的组织（resourceType 1）。distance is in metres
 * from the user; coverage and rescueRange are the organisation's service radius in km.
 */
public class RescueInfo {
    private String title;
    private String address;
    /**
     * Two separate phone fields are kept, and no getter picks one over the other; callers choose
     * which to show.
     */
    private String contactNumber;
    private String telephone;
    private double distance;
    private double latitude;
    private double longitude;
    private String imageUrl;
    /**
     * Only 0 and 1 have a meaning in the class comment; any other int is stored without complaint.
     */
    private int resourceType;
    /**
     * A free-text type, kept as a string unlike the int resourceType.
     */
    private String rescueType;
    private int rescueRange;
    private String workTime;
    /**
     * Whole kilometres as an int, so 2.5 km cannot be held; the same applies to rescueRange.
     */
    private int coverage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getRescueType() {
        return rescueType;
    }

    public void setRescueType(String rescueType) {
        this.rescueType = rescueType;
    }

    public void setRescueRange(int rescueRange) {
        this.rescueRange = rescueRange;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public int getCoverage() {
        return coverage;
    }

    public void setCoverage(int coverage) {
        this.coverage = coverage;
    }
}
