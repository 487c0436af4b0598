package com.brivaren.spark.pojo.msg;

import com.brivaren.spark.protocol.bean.GpsInfo;

import java.util.List;

/**
 * The fixes of one GPS batch from the radio.
 */
public class DeviceGpsMsg {
    private List<GpsInfo> gpsInfoList;

    public List<GpsInfo> getGpsInfoList() {
        return gpsInfoList;
    }

    public void setGpsInfoList(List<GpsInfo> gpsInfoList) {
        this.gpsInfoList = gpsInfoList;
    }
}
