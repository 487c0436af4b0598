// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.weather;

import android.content.Context;

/**
 * AMap's weather comes from its servers and nothing in the app implements the listener (the app reads
 * weather over HTTP), so the search is accepted and never answers.
 */
public class WeatherSearch {
    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
    }

    public void setQuery(WeatherSearchQuery query) {
    }

    public void searchWeatherAsyn() {
    }

    public interface OnWeatherSearchListener {
    }
}
