/*
 * Static helpers for a map screen built on the map library: camera moves, markers, text labels,
 * polylines, weather queries, distance and speed math, coordinate conversion and launching an
 * external navigation app. Custom markers follow one path: inflate a layout, fill its text and
 * image views, render it to a Bitmap with convertViewToBitmap, then pass that bitmap to addMarker
 * with an anchor and z-index. There are two distance paths. calculateLineDistance and
 * calculateDistance use the library's converter on DPoint values, while calcDistance,
 * calcLstDistance and calcSpeed use a spherical formula on LatLng values. No state is kept between
 * calls; each method works only on its arguments and the application context.
 */
package com.brivaren.spark.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.brivaren.common.util.DisplayUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.UserInfo;

import java.util.List;

/**
 *  高德地图相关功能
 */

public class AMapUtils {

    /**
     * 检查地图app是否已安装
     *
     * @return true 已安装，false 未安装
     */
    public static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no extra package details. A missing package throws; the exception is
            // caught, packageInfo stays null and the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 将地图移动到点中心
     *
     * @param map     地图
     * @param center  中心位置
     * @param pointes 点
     */
    public static void setCenter(AMap map, LatLng center, List<LatLng> pointes) {
        // The bounds grow to contain every point. The camera then animates to fit them with 160
        // pixels of padding on each side.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng poi : pointes) {
            bounds.include(poi);
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 160));
    }

    /**
     * 将地图移动位置
     *
     * @param aMap   地图
     * @param latLng 位置
     */
    public static void setCenter(AMap aMap, LatLng latLng) {
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * 将地图移动位置
     *
     * @param aMap   地图
     * @param latLng 位置
     */
    public static void setCenter(AMap aMap, LatLng latLng, float zoom) {
        // These are two separate instant camera moves: the center moves first, then the zoom level
        // is set.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * 将地图移动到点中心
     *
     * @param map 地图
     */
    public static void setCenter(AMap map, List<LatLng> list, int zoom) {
        LatLng center;
        // An empty list leaves the camera unchanged.
        if (list.size() == 0) {
            return;
        } else if (list.size() == 1) {
            center = list.get(0);
            // The int zoom widens to float, so this picks the center-and-zoom overload. For
            // example, one point with zoom 15 centers on that point at level 15.
            setCenter(map, center, zoom);
        } else {
            // Averages the points; for example (30,120) and (32,122) give (31,121). The overload
            // called below then frames all points by their bounds, and the zoom argument plays no
            // part.
            double latitude = 0, longitude = 0;
            for (LatLng data : list) {
                latitude += data.latitude;
                longitude += data.longitude;
            }
            // These checks only skip dividing a sum that is zero; the division would give zero
            // anyway.
            if (latitude != 0) {
                latitude = latitude / list.size();
            }
            if (longitude != 0) {
                longitude = longitude / list.size();
            }
            center = new LatLng(latitude, longitude);
            setCenter(map, center, list);
        }
    }

    /**
     * 天气搜索
     *
     * @param ctx      上下文
     * @param city     城市
     * @param listener 寻获得结果监听
     */
    public static void searchWeather(Context ctx, String city, WeatherSearch.OnWeatherSearchListener listener) {
        //检索参数为城市和天气类型，实时天气为 WeatherSearchQuery.WEATHER_TYPE_LIVE、天气预报则为 WeatherSearchQuery.WEATHER_TYPE_FORECAST
        WeatherSearchQuery query = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE);
        // Two independent searches share the same listener: first live weather, then the forecast.
        // The listener therefore receives both kinds of result, in whatever order they complete.
        WeatherSearch weatherSearch = new WeatherSearch(ctx);
        weatherSearch.setOnWeatherSearchListener(listener);
        weatherSearch.setQuery(query);
        weatherSearch.searchWeatherAsyn(); //异步搜索

        query = new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
        weatherSearch = new WeatherSearch(ctx);
        weatherSearch.setOnWeatherSearchListener(listener);
        weatherSearch.setQuery(query);
        weatherSearch.searchWeatherAsyn(); //异步搜索
    }

    /**
     * 创建标记
     *
     * @param map        地图
     * @param latLng     位置
     * @param title      标题
     * @param des        描述
     * @param resId      图标
     * @param data       标记的数据
     */
    public static Marker createMarker(AMap map, LatLng latLng, String title, String des, BitmapDescriptor resId, Object data) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title)
                .snippet(des)
                .icon(resId));
        // Storing the data here lets click handlers read it back from the marker with getObject.
        marker.setObject(data);
        marker.setClickable(true);
        return marker;
    }

    /**
     * Measures with UNSPECIFIED on both axes so the view takes its natural size, lays it out at
     * exactly that size, then returns its drawing cache as the bitmap. Every custom marker in this
     * class is rendered through this method.
     */
    private static Bitmap convertViewToBitmap(View view) {
        //发起测量请求
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //根据测量结果，对View布局。
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //构建绘图缓存
        view.buildDrawingCache();
        //获取绘图缓存的Bitmap
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * 创建gps距离
     *
     * @param context
     * @param aMap
     * @param latLng
     * @param value
     * @return
     */
    public static Text createDistanceMarker(Context context, AMap aMap, LatLng latLng, String value, int color) {
        // The font is 9sp converted to pixels for this context. The background is white with alpha
        // 0xE5, so it is mostly opaque.
        Text textMarker = aMap.addText(new TextOptions()
                .text(value)
                .position(latLng)
                .fontColor(color)
                .fontSize(DisplayUtils.sp2px(context, 9))
                .backgroundColor(0xE5FFFFFF));

        return textMarker;
    }

    /**
     * 创建队内成员
     *
     * @param context
     * @param aMap
     * @param position
     * @param title
     * @return
     */
    public static Marker createUserMarker(Context context, AMap aMap, LatLng position, String title, String content) {
        View markerView = View.inflate(context, R.layout.map_user_marker, null);
        TextView tvTitle = markerView.findViewById(R.id.tv_title);
        TextView tvMessage = markerView.findViewById(R.id.tv_message);
        // Hiding the message row leaves only the title in the rendered bitmap, which makes the
        // bitmap shorter.
        tvMessage.setVisibility(View.GONE);
        tvTitle.setText(title);
        Bitmap bitmap = convertViewToBitmap(markerView);
        float w = bitmap.getWidth();
        // The horizontal anchor puts the map point half of a 21dp width in from the left edge, as
        // a fraction of the bitmap width. For example, 21dp at 2x density is 42px; half of that is
        // 21px, and on a 210px-wide bitmap x = 0.1.
        float x = (DisplayUtils.dip2px(context, 21) / 2f) / w;
        return aMap.addMarker(new MarkerOptions().anchor(x, 0.5f).position(position).zIndex(8f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    public static Marker createMineMarker(Context context, AMap aMap, LatLng position, String title) {
        View markerView = View.inflate(context, R.layout.map_mine_marker, null);
        TextView tvTitle = markerView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        Bitmap bitmap = convertViewToBitmap(markerView);
        // An anchor x of -0.2 puts the point outside the bitmap's left edge, so the marker draws
        // to the right of its position. z-index 10 puts it above the z-index 8 markers from the
        // first createUserMarker.
        return aMap.addMarker(new MarkerOptions().anchor(-0.2f, 0.5f).position(position).zIndex(10f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    public static Marker createUserMarker(Context context, AMap aMap, MyLatlng myPos, UserInfo userInfo, Bitmap photo) {
        View markerView = View.inflate(context, R.layout.map_protrait_marker, null);
        // Offline users get the gray background drawable; online users keep the layout's default
        // background.
        if (!userInfo.isOnline()) {
            markerView.setBackgroundResource(R.drawable.shape_map_user_marker_bg_gray);
        }
        TextView tvTitle = markerView.findViewById(R.id.tv_title);
        tvTitle.setText(userInfo.getSelfName());
        // A null photo leaves the layout's default image in place.
        if (photo != null) {
            ImageView imgPhoto = markerView.findViewById(R.id.img_photo);
            imgPhoto.setImageBitmap(photo);
        }
        // When isReachTarget() is true, the name is hidden before rendering. This narrows the
        // bitmap and so changes the anchor computed below.
        if(userInfo.isReachTarget()) {
            tvTitle.setVisibility(View.GONE);
        }
        Bitmap bitmap = convertViewToBitmap(markerView);
        float w = bitmap.getWidth();
        // Same 21dp-based anchor as the other user marker. It is computed after any hiding, so it
        // uses the final bitmap width.
        float x = (DisplayUtils.dip2px(context, 21) / 2f) / w;
        return aMap.addMarker(new MarkerOptions().anchor(x, 0.5f).position(myPos.latLng()).zIndex(10f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    public static Bitmap createMimeMarKerBitmap(Context ctx, String title, Bitmap photo) {
        // Uses the same layout as createMineMarker, with the photo also set, but returns the
        // bitmap instead of adding a marker.
        View markerView = View.inflate(ctx, R.layout.map_mine_marker, null);
        TextView tvTitle = markerView.findViewById(R.id.tv_title);
        ImageView imageView = markerView.findViewById(R.id.img_photo);
        tvTitle.setText(title);
        imageView.setImageBitmap(photo);
        Bitmap bitmap = convertViewToBitmap(markerView);
        return bitmap;
    }

    /**
     * 任务标记
     *
     * @param ctx
     * @param value 距离
     */
    public static Bitmap createTaskMarkerBitmap(Context ctx, String value) {
        View markerView = View.inflate(ctx, R.layout.map_task_marker, null);
        TextView tvValue = markerView.findViewById(R.id.tv_value);
        tvValue.setText(value);
        Bitmap bitmap = convertViewToBitmap(markerView);
        return bitmap;
    }

    /**
     * 构造一张自定义用户标记
     *
     * @param ctx
     * @param title   名称
     * @param content 描述
     * @param photo   头像
     * @return
     */
    public static Bitmap createUserMarkerBitmap(Context ctx, String title, String content, Bitmap photo) {
        View markerView = View.inflate(ctx, R.layout.map_user_marker, null);
        ImageView imgPhoto = markerView.findViewById(R.id.img_photo);
        TextView tvTitle = markerView.findViewById(R.id.tv_title);
        TextView tvMessage = markerView.findViewById(R.id.tv_message);
        imgPhoto.setImageBitmap(photo);
        tvTitle.setText(title);
        // Null or empty content hides the message line. Otherwise the line is made visible again
        // and filled, so the bitmap height depends on the content.
        if (StringUtils.isEmpty(content)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(content);
        }
        Bitmap bitmap = convertViewToBitmap(markerView);
        return bitmap;
    }

    public static LatLng getMidLatLng(LatLng fromLatLng, LatLng toLatLng) {
        // A plain average of each coordinate; for example (30,120) and (32,124) give (31,122).
        return new LatLng((fromLatLng.latitude + toLatLng.latitude) / 2, (fromLatLng.longitude + toLatLng.longitude) / 2);
    }

    /**
     * 创建轨迹线
     *
     * @param aMap       地图
     * @param mLatLngs   位置列表
     * @return
     */
    public static Polyline createPolyline(AMap aMap, List<LatLng> mLatLngs) {
        // Opaque near-black line, 10 wide.
        return aMap.addPolyline(new PolylineOptions().addAll(mLatLngs)
                .width(10)
                .color(Color.argb(255, 1, 1, 1)));
    }


    /**
     * 创建红色的轨迹线
     *
     * @param aMap
     * @param mLatLngs
     * @return
     */
    public static Polyline createRedPolyline(AMap aMap, List<LatLng> mLatLngs) {
        return aMap.addPolyline(new PolylineOptions().addAll(mLatLngs)
                .width(10)
                .color(0xFFEA3323));
    }

    /**
     * 创建蓝色的轨迹线
     *
     * @param aMap
     * @param mLatLngs
     * @return
     */
    public static Polyline createLbuePolyline(AMap aMap, List<LatLng> mLatLngs) {
        return aMap.addPolyline(new PolylineOptions().addAll(mLatLngs)
                .width(8)
                .color(0xFF75D0F0));
    }

    /**
     * 创建带方向的轨迹线
     *
     * @param aMap
     * @param mLatLngs
     * @return
     */
    public static Polyline createDirectionPolyline(AMap aMap, List<LatLng> mLatLngs) {
        // The arrow line cap shows the direction of travel at the line's end.
        return aMap.addPolyline(new PolylineOptions().addAll(mLatLngs)
                .width(12)
                .lineCapType(PolylineOptions.LineCapType.LineCapArrow)
                .color(0xFF6983F9));
    }

    /**
     * 创建虚线
     *
     * @param aMap
     * @param mLatLngs
     * @return
     */
    public static Polyline createDirectionDottedPolyline(AMap aMap, List<LatLng> mLatLngs) {
        // Dotted and arrow-capped, in the same red as createRedPolyline.
        return aMap.addPolyline(new PolylineOptions().addAll(mLatLngs).setDottedLine(true)
                .lineCapType(PolylineOptions.LineCapType.LineCapArrow)
                .width(12)
                .color(0xFFEA3323));
    }

    /**
     * 创建绿色的轨迹线
     *
     * @param aMap
     * @param mLatLngs
     * @return
     */
    public static Polyline createGreenPolyline(AMap aMap, List<LatLng> mLatLngs) {
        return aMap.addPolyline(new PolylineOptions().addAll(mLatLngs)
                .width(8)
                .color(0xFF53F106));
    }

    /**
     * 标记起始点
     *
     * @param aMap
     * @param pos
     */
    public static Marker createStartMarker(AMap aMap, LatLng pos) {
        // Anchor (0.5, 1) puts the icon's bottom center on the point. The direction markers below
        // anchor on the icon's center instead.
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start)));
    }

    /**
     * 线路可反演的起点
     *
     * @param aMap
     * @param pos
     * @return
     */
    public static Marker createDirectionStartMarker(AMap aMap, LatLng pos) {
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_start_marker)));
    }

    /**
     * 线路可反演的终点
     *
     * @param aMap
     * @param pos
     * @return
     */
    public static Marker createDirectionEndMarker(AMap aMap, LatLng pos) {
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_end_marker)));
    }

    /**
     * 标记结束点
     *
     * @param aMap
     * @param pos
     */
    public static Marker createEndMarker(AMap aMap, LatLng pos) {
        // z-index 20 is the highest set in this class (the next is 11), so the end pin draws above
        // the other markers created here.
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .anchor(0.5f, 1f)
                .zIndex(20f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end)));
    }

    /**
     * 任务标记
     *
     * @param ctx
     * @param aMap
     * @param pos
     * @param distance
     * @return
     */
    public static Marker createTaskMarker(Context ctx, AMap aMap, LatLng pos, String distance) {
        Bitmap btm = createTaskMarkerBitmap(ctx, distance);
        // The bitmap is centered on the point by the (0.5, 0.5) anchor.
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(btm)));
    }

    /**
     * 标记
     *
     * @param aMap
     * @param pos
     * @return
     */
    public static Marker createMarkMarker(AMap aMap, LatLng pos) {
        // z-index 5 keeps this mark below the user, mine and alert markers.
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .zIndex(5f)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_marker)));
    }

    public static Marker createIconMarker(AMap aMap, LatLng pos, int res) {
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(res)));
    }

    /**
     * 紧急求救
     *
     * @param aMap
     * @param pos
     * @return
     */
    public static Marker createSosMarker(AMap aMap, LatLng pos) {
        // An anchor y of 1.7 lies below the icon's bottom edge, so the icon floats above the point
        // with a gap of 0.7 of its height. z-index 11 draws it over user markers.
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .zIndex(11f)
                .anchor(0.5f, 1.7f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_sos)));
    }

    /**
     * 报警求救
     *
     * @param aMap
     * @param pos
     * @return
     */
    public static Marker createEarlyWarningMarker(AMap aMap, LatLng pos) {
        return aMap.addMarker(new MarkerOptions()
                .position(pos)
                .zIndex(11f)
                .anchor(0.5f, 1.7f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_earlywarning)));
    }

    /**
     * 计算两点之间的距离
     *
     * @param src 起始点
     * @param des 结束点
     * @return 返回两点距离，单位为米
     */
    public static float calculateLineDistance(DPoint src, DPoint des) {
        // Distance in meters as computed by the location library's converter.
        return CoordinateConverter.calculateLineDistance(src, des);
    }

    /**
     * 获取两点集合之间的距离
     *
     * @param points 集合
     * @return 返回两点距离，单位为米
     */
    public static double calculateDistance(List<DPoint> points) {
        double distance = 0;
        if (points.size() < 2) {
            return distance;
        }
        // Sums consecutive segments, so n points give n-1 distances. For example, three points
        // give segment 0-1 plus segment 1-2.
        for (int i = 0; i < points.size() - 1; i++) {
            distance += calculateLineDistance(points.get(i), points.get(i + 1));
        }
        return distance;
    }

    /**
     * 转换坐标到高德坐标系
     *
     * @param latLng
     * @return
     */
    public static LatLng convert(LatLng latLng, CoordinateConverter.CoordType type) {
        // A new converter is built on the application context for each call.
        CoordinateConverter converter = new CoordinateConverter(SparkApplication.getCtx());
        // 待转换坐标点
        DPoint sourceLatLng = new DPoint(latLng.latitude, latLng.longitude);

        // 待转换坐标类型
        converter.from(type);
        // Any failure while converting is printed and the method returns null, so callers have to
        // handle a null result.
        try {
            converter.coord(sourceLatLng);
            // 执行转换操作
            DPoint dPoint = converter.convert();
            // dPoint 为转换之后的经纬度
            return new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 计算两点距离
     */
    public static double calcDistance(LatLng lst, LatLng cur) {
        // If either point is null, the distance counts as 0.
        if (null == lst || null == cur) {
            return 0;
        }
        // 同一点直接返回0
        if (lst.latitude == cur.latitude && lst.longitude == cur.longitude) {
            return 0;
        }
        double radLat1 = Math.toRadians(lst.latitude);
        double radLat2 = Math.toRadians(cur.latitude);
        // Spherical law of cosines: a is the cosine of the central angle. acos turns it into
        // radians, which are multiplied by a 6371 km radius and then by 1000 to get meters. For
        // example, (0,0) to (0,1) gives cos(1°), then 0.017453 rad × 6371 ≈ 111.19 km, which is
        // about 111195 m.
        double a = Math.sin(radLat1) * Math.sin(radLat2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.cos(Math.toRadians(cur.longitude - lst.longitude));
        double r = 6371;//地球半径千米
        double distance = (Math.acos(a) * r) * 1000;
        return distance;
    }

    /**
     * 计算两个集合之间的距离
     */
    public static double calcLstDistance(List<LatLng> mList) {
        double distance = 0;
        if (mList.size() < 2) {
            return distance;
        }
        // Adds consecutive segments. A null entry makes its two neighboring segments count as 0
        // through calcDistance.
        for (int i = 0; i < mList.size() - 1; i++) {
            distance += calcDistance(mList.get(i), mList.get(i + 1));
        }
        return distance;
    }

    /**
     * 计算速度
     *
     * @param lst       上一个点
     * @param cur       当前点
     * @param lstTime   上一个点的时间戳  /s
     * @param curTime   当前点的时间戳  /s
     * @return
     */
    public static int calcSpeed(LatLng lst, LatLng cur, long lstTime, long curTime) {
        // curTime must differ from lstTime. Equal timestamps divide by zero and give no
        // meaningful speed.
        return (int) (60.0 / (curTime - lstTime) * calcDistance(lst, cur) / 1000);
    }

    /**
     * 打开地图
     *
     * @param ctx
     * @param desX
     * @param desY
     */
    public static void openMap(Context ctx, double desX, double desY, String desName) {
        // The primary map app counts as installed if either the PackageManager check or AppUtils
        // finds it. Only when both say no does the code try the two fallback packages in order.
        if (!AMapUtils.checkMapAppsIsExist(ctx, "com.autonavi.minimap") &&
                !AppUtils.isAppInstalled("com.autonavi.minimap")) {
            if (AMapUtils.checkMapAppsIsExist(ctx, "com.baidu.BaiduMap")) {
                // This fallback's URI takes coordinates in a different system, so the destination
                // is converted first, with desX as latitude and desY as longitude.
                LatLng latLng = gdConventBd(desX, desY);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" + Uri.encode(desName) + "|latlng:" + latLng.latitude + "," + latLng.longitude + "&mode=walking&sy=3&index=0&target=1"));
                ctx.startActivity(i);
            } else if (AMapUtils.checkMapAppsIsExist(ctx, "com.tencent.map")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // This fallback takes desX,desY unconverted as the destination, with a 0,0 start
                // coordinate next to the current-location label.
                i.setData(Uri.parse("qqmap://map/routeplan?type=walk&from=我的位置&fromcoord=0,0&to=" + Uri.encode(desName) + "&tocoord=" + desX + "," + desY + "&policy=1&referer=myapp"));
                ctx.startActivity(i);
            } else {
                // When none of the three apps is found, only a toast is shown and no intent is
                // sent.
                ToastUtils.showToast("未找到可用的地图");
            }
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setPackage("com.autonavi.minimap");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // dlat gets desX and dlon gets desY, so callers pass latitude first. Only the
            // destination name is URI-encoded.
            i.setData(Uri.parse("amapuri://route/plan/?sid=&sname=我的位置&dlat=" + desX + "&dlon=" + desY + "&dname=" + Uri.encode(desName) + "&dev=0&t=2"));
            ctx.startActivity(i);
        }
    }


    /**
     * 获取中心点
     */
    public static LatLng calcuCenter(List<LatLng> latLngList) {
        // An empty list returns null instead of dividing by zero.
        if (latLngList.isEmpty()) {
            return null;
        }
        double lat = 0d;
        double lng = 0d;
        for (LatLng item : latLngList) {
            lat = lat + item.latitude;
            lng = lng + item.longitude;
        }
        return new LatLng(lat / latLngList.size(), lng / latLngList.size());
    }

    /**
     * 格式化距离
     * 超过1km 米转换为km
     */
    public static String formatDistance(double distance) {
        // Values of 1000 and above are shown in kilometers with one decimal (1530 gives 1.5KM);
        // smaller values in meters (850 gives 850.0M). Formatting uses the default locale, so the
        // decimal separator follows the device settings.
        if (distance >= 1000) {
            return String.format("%.1fKM", distance / 1000);
        } else {
            return String.format("%.1fM", distance);
        }
    }

    /**
     * 高德转化为百度
     * @param lat
     * @param lon
     * @return
     */
    private static LatLng gdConventBd(double lat, double lon) {
        // x is longitude and y is latitude. The point is adjusted in polar form, with its radius
        // and angle changed by small sine and cosine terms, then shifted by fixed offsets.
        double x = lon, y = lat;
        // 52.35987755982988 = PI * 3000 / 180
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double tg_lon = z * Math.cos(theta) + 0.0065;
        double tg_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(tg_lat, tg_lon);
    }

}
