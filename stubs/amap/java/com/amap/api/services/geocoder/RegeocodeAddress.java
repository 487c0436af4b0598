// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.geocoder;

/**
 * Holds just three strings in this stub; AMap's RegeocodeAddress also gives province, city and
 * district.
 */
public final class RegeocodeAddress {
    private final String formatAddress;
    private final String cityCode;
    private final String adCode;

    RegeocodeAddress(String formatAddress, String cityCode, String adCode) {
        this.formatAddress = formatAddress;
        this.cityCode = cityCode;
        this.adCode = adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
