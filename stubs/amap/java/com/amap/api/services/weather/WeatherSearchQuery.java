// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;
    public static final int WEATHER_TYPE_FORECAST = 2;

    public WeatherSearchQuery(String city, int type) {
    }
}
