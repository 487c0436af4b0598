/*
 * Renders a day-by-day forecast list from WeatherInfo.ForecastsBean.CastsBean items. injectData
 * labels each row with a relative day or a weekday and reformats the date. It picks an icon
 * through getWeatherIcon, using the day-weather text and the current clock hour from isDay, then
 * prints the temperature range. Data arrives untyped, so every item must be a CastsBean or the
 * cast fails.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.WeatherInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeatherAdapter extends BaseReuseAdapter {

    /**
     * Maps the forecast's week value, a string from 1 to 7, to a short weekday label; any other
     * value gives null.
     */
    Map<String, String> weekMap = new HashMap<>();

    public WeatherAdapter(Context context) {
        super(context);
        weekMap.put("1" , "周一");
        weekMap.put("2" , "周二");
        weekMap.put("3" , "周三");
        weekMap.put("4" , "周四");
        weekMap.put("5" , "周五");
        weekMap.put("6" , "周六");
        weekMap.put("7" , "周日");
    }

    @Override
    public int injectLayoutRes(int i) {
        return R.layout.item_weather;
    }

    @Override
    public void injectData(int position, Object data, ViewHolder holder) {
        WeatherInfo.ForecastsBean.CastsBean item = (WeatherInfo.ForecastsBean.CastsBean) data;
        TextView tv_week = (TextView) holder.getView(R.id.tv_week);
        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
        ImageView imgv_weather = (ImageView) holder.getView(R.id.imgv_weather);
        TextView tv_weather_range = (TextView) holder.getView(R.id.tv_weather_range);

        // Positions 0 and 1 always read as today and tomorrow regardless of the item's week value;
        // later rows use weekMap.
        tv_week.setText(position == 0 ? "今天" : position == 1 ? "明天" : weekMap.get(item.getWeek()));

        String dateStr = item.getDate();
        // The date must parse with the yyyy-MM-dd pattern before it is shown as month/day.
        Date date = TimeUtils.string2Date(dateStr, "yyyy-MM-dd");
        tv_date.setText(TimeUtils.date2String(date, "MM/dd"));

//        按当前时间选择白天或夜晚的天气图标
        imgv_weather.setImageResource(getWeatherIcon(item.getDayweather(), isDay()));
        // Night temperature comes first as the low end: night 12 and day 25 print as 12°~25°.
        tv_weather_range.setText(String.format("%s°~%s°", item.getNighttemp(), item.getDaytemp()));
    }

    /**
     * Maps the weather text to a drawable. Most clear, cloudy, haze, shower, dust and fog types
     * have separate day and night images, while overcast, rain, snow and thunder types use one
     * image. Text not listed, including 热, 冷 and 未知, gets the default image, and a null text
     * throws because switching on a null String does.
     */
    private int getWeatherIcon(String weatherType, boolean isDay) {
        int res;
        switch (weatherType) {
            case "晴":
                res = isDay ? R.drawable.ww0 : R.drawable.ww30;
                break;
            case "少云":
            case "晴间多云":
            case "多云":
                res = isDay ? R.drawable.ww1 : R.drawable.ww31;
                break;
            case "阴":
                res = R.drawable.ww2;
                break;
            // Wind-only conditions reuse the clear-sky pair of images.
            case "有风":
            case "平静":
            case "微风":
            case "和风":
            case "清风":
            case "强风/劲风":
            case "疾风":
            case "大风":
            case "烈风":
            case "风暴":
            case "狂爆风":
            case "飓风":
            case "热带风暴":
                res = isDay ? R.drawable.ww0 : R.drawable.ww30;
                break;
            case "霾":
            case "中度霾":
            case "重度霾":
            case "严重霾":
                res = isDay ? R.drawable.ww45 : R.drawable.ww46;
                break;
            case "阵雨":
                res = isDay ? R.drawable.ww3 : R.drawable.ww33;
                break;
            case "雷阵雨":
                res = R.drawable.ww4;
                break;
            case "雷阵雨并伴有冰雹":
            case "小雨":
                res = R.drawable.ww7;
                break;
            case "中雨":
                res = R.drawable.ww8;
                break;
            case "大雨":
                res = R.drawable.ww9;
                break;
            case "暴雨":
            case "大暴雨":
            case "特大暴雨":
                res = R.drawable.ww10;
                break;
            // Heavy and ranged variants reuse the image of a nearby plain type; for example, 强阵雨
            // uses the 阵雨 pair.
            case "强阵雨":
                res = isDay ? R.drawable.ww3 : R.drawable.ww33;
                break;
            case "强雷阵雨":
                res = R.drawable.ww4;
                break;
            case "极端降雨":
            case "毛毛雨/细雨":
            case "雨":
            case "小雨-中雨":
                res = R.drawable.ww7;
                break;
            case "中雨-大雨":
                res = R.drawable.ww9;
                break;
            case "大雨-暴雨":
            case "暴雨-大暴雨":
            case "大暴雨-特大暴雨":
                res = R.drawable.ww10;
                break;
            case "雨雪天气":
            case "雨夹雪":
            case "阵雨夹雪":
                res = R.drawable.ww6;
                break;
            case "冻雨":
                res = R.drawable.ww19;
                break;
            // 雪 and the ranged 小雪-中雪 and 中雪-大雪 share the 中雪 image.
            case "雪":
                res = R.drawable.ww15;
                break;
            case "阵雪":
            case "小雪":
                res = R.drawable.ww14;
                break;
            case "中雪":
                res = R.drawable.ww15;
                break;
            case "大雪":
                res = R.drawable.ww16;
                break;
            case "暴雪":
                res = R.drawable.ww17;
                break;
            case "小雪-中雪":
            case "中雪-大雪":
                res = R.drawable.ww15;
                break;
            case "大雪-暴雪":
                res = R.drawable.ww16;
                break;
            case "浮尘":
            case "扬沙":
                res = isDay ? R.drawable.ww29 : R.drawable.ww35;
                break;
            case "沙尘暴":
            case "强沙尘暴":
            case "龙卷风":
                res = isDay ? R.drawable.ww20 : R.drawable.ww36;
                break;
            case "雾":
            case "浓雾":
            case "强浓雾":
            case "轻雾":
            case "大雾":
            case "特强浓雾":
                res = isDay ? R.drawable.ww18 : R.drawable.ww32;
                break;
            case "热":
            case "冷":
            case "未知":
            default:
                res = R.drawable.ww44;
                break;
        }
        return res;
    }

    /**
     * Daytime is hours 6 through 18 inclusive on the device's local clock, so 18:59 counts as day
     * and 19:00 or 05:59 as night. The hour is read on every bind, so rows bound at different
     * times can differ.
     */
    private boolean isDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour <= 18;
    }
}
