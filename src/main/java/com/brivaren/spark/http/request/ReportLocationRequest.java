/*
 * Wraps one position report in a ParametersBean nested under the parameters field. The outer class
 * has only a setter, so a bean must be built and set before the object is used.
 */
package com.brivaren.spark.http.request;

/**
 * api/trail/uploadpostion：上报手台位置（LocationReportService）。
 */
public class ReportLocationRequest {
    private ParametersBean parameters;

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    /**
     * The coordinates and altitude are doubles that default to 0.0, while the ids and the upload
     * time are text the caller formats.
     */
    public static class ParametersBean {
        private String deviceId;
        private double latitude;
        private double longitude;
        /**
         * Altitude is a double here, whereas UplocadLocationRequest holds it as a float.
         */
        private double altitude;
        private String teamId;
        private String upLoadTime;
        /**
         * userd is kept under this name, and its setter is the only way to fill it.
         */
        private String userd;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public void setUpLoadTime(String upLoadTime) {
            this.upLoadTime = upLoadTime;
        }

        public void setUserd(String userd) {
            this.userd = userd;
        }
    }
}
