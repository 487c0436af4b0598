package com.brivaren.spark.pojo;

import java.util.List;

/**
 * The weather service's forecast answer (AMap REST weatherInfo, extensions=all): status "1" is
 * success; one forecast per place with its days.
 */
public class WeatherInfo {
    private String status;
    private String info;
    private List<ForecastsBean> forecasts;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public List<ForecastsBean> getForecasts() {
        return forecasts;
    }

    public static class ForecastsBean {
        private String city;
        private List<CastsBean> casts;

        public String getCity() {
            return city;
        }

        public List<CastsBean> getCasts() {
            return casts;
        }

        /**
         * One day: date yyyy-MM-dd, week "1" (Monday) to "7", day weather text, temperatures in °C.
         */
        public static class CastsBean {
            private String date;
            private String week;
            private String dayweather;
            private String daytemp;
            private String nighttemp;

            public String getDate() {
                return date;
            }

            public String getWeek() {
                return week;
            }

            public String getDayweather() {
                return dayweather;
            }

            public String getDaytemp() {
                return daytemp;
            }

            public String getNighttemp() {
                return nighttemp;
            }
        }
    }
}
