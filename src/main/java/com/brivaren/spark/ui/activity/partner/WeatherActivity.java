/*
 * Shows the coming days' forecast for a district code passed in the intent. onCreate sets up the
 * list adapter and calls loadWeather. That method builds the query URL, runs a blocking OkHttp
 * call on the IO scheduler and hands the parsed answer to the main thread. A good answer fills the
 * title and the list; a bad one or a failure shows a toast and an empty or network-error view. The
 * subscription is kept so onDestroy can cancel it.
 */
package com.brivaren.spark.ui.activity.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.pojo.WeatherInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.WeatherAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The forecast of the coming days for a district (AMap adcode, found by reverse geocode in the
 * task screen), from the weather service at {@link HttpConstants#URL_WEATHER}.
 */
public class WeatherActivity extends BaseTitleActivity {

    private WeatherAdapter mAdapter;
    /**
     * Held only so onDestroy can dispose the request and drop its callback.
     */
    private Disposable mDisposable;

    public static void toActivity(Context context, String adCode) {
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra("adCode", adCode);
        context.startActivity(intent);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_weather;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.map_weather);
        mAdapter = new WeatherAdapter(this);
        ((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
        loadWeather(getIntent().getStringExtra("adCode"));
    }

    private void loadWeather(String adCode) {
        // The service answers plain JSON (no envelope), so it is read here rather than through
        // OkHttpManager.
        HttpUrl url = HttpUrl.get(HttpConstants.URL_WEATHER).newBuilder()
                .addQueryParameter("key", C.WEATHER_SECRET_KEY)
                .addQueryParameter("city", adCode)
                .addQueryParameter("extensions", "all")
                .build();
        mDisposable = Observable.fromCallable(() -> {
            // try-with-resources closes the response after its body is read, whatever the parse
            // does.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                return GsonUtil.json2Obj(response.body().string(), WeatherInfo.class);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(info -> {
            // Success needs status "1" and at least one forecast; otherwise the service's info
            // text is shown, or a fixed message when that text is null.
            if (!"1".equals(info.getStatus()) || info.getForecasts() == null || info.getForecasts().isEmpty()) {
                ToastUtils.showToast(info.getInfo() == null ? "获取天气失败" : info.getInfo());
                showNotData();
                return;
            }
            // Only the first forecast is shown, and its city name prefixes the title.
            WeatherInfo.ForecastsBean forecast = info.getForecasts().get(0);
            setTitleText(forecast.getCity() + getString(R.string.map_weather));
            mAdapter.set(forecast.getCasts());
        }, e -> {
            ToastUtils.showToast("获取天气失败");
            // Any thrown error, network or parse, lands here and shows the network-error view.
            showNetError();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
