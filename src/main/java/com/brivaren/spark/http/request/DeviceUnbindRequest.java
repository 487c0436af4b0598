/*
 * Unbind request carrying one macAddress string, which is stored unchecked and stays null until
 * set.
 */
package com.brivaren.spark.http.request;

public class DeviceUnbindRequest {

    String macAddress;


    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

}
