/*
 * Shows one recorded track on a map with its summary figures and marks. A track passed whole in
 * the intent is drawn at once from its positions. Otherwise the screen loads three things from the
 * ids in the intent: positions page by page, the marks, and the summary. Each position page goes
 * to loadTrack, whose fields carry the current polyline from one call to the next so a line
 * continues over a page boundary. All network subscriptions sit in one CompositeDisposable, which
 * is disposed together with the map view and the trace loader.
 */
package com.brivaren.spark.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.blankj.utilcode.util.StringUtils;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.TracePageRequest;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.map.AMapView;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.TrackInfo;
import com.brivaren.spark.pojo.bean.PositionBean;
import com.brivaren.spark.pojo.result.TrackDetailResult;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.dialog.MarkInfoDialog;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.ui.ext.TeamHelper;
import com.brivaren.spark.ui.ext.TraceLoader;
import com.brivaren.spark.util.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class TrackDetailActivity extends BaseTitleActivity implements TraceLoader.LoadListener {

    /**
     * Intent extra keys: KEY_TRACKINFO selects the whole-track path and the others drive the
     * network path. KEY_TEAM_ID carries the activity id.
     */
    public static final String KEY_TRACKINFO = "trackinfo";
    public static final String KEY_TRACK_NAME = "track_name";
    public static final String KEY_TEAM_ID = "teamId";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TRACK_ID = "track_id";

    /**
     * Number of positions asked for per request; skipCount also grows by this step from page to
     * page.
     */
    private static final int PAGE_SIZE = 1000;
    private TextView tvDistance;
    private TextView tvSpeed;
    private TextView tvAltitude;
    private TextView tvTime;
    private TextView tvSumAltitude;
    private AMapView aMapView;
    private TraceLoader traceLoader;
    /**
     * Both ids come from the intent and filter the position request; either is null when the
     * caller did not pass it.
     */
    private String activityId;
    private String userId;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Hands over a complete track as a Serializable extra, so onCreate draws it without any
     * network request.
     */
    public static void toActivity(Context context, TrackInfo trackInfo) {
        Intent intent = new Intent(context, TrackDetailActivity.class);
        intent.putExtra(KEY_TRACKINFO, trackInfo);
        context.startActivity(intent);
    }

    /**
     * Opens nothing without a track id and shows a toast instead; the summary request uses that
     * id, and both the marks and the summary requests run only when the extra is present.
     */
    public static void toActivity(Context context, String name, String trackId, String activityId, String userId) {
        if (StringUtils.isEmpty(trackId)) {
            ToastUtils.showToast("轨迹id不能为空");
            return;
        }
        Intent intent = new Intent(context, TrackDetailActivity.class);
        intent.putExtra(KEY_TRACK_NAME, name);
        intent.putExtra(KEY_TRACK_ID, trackId);
        intent.putExtra(KEY_TEAM_ID, activityId);
        intent.putExtra(KEY_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(KEY_TRACK_NAME)) {
            setTitleText(getIntent().getStringExtra(KEY_TRACK_NAME));
        } else {
            setTitleText("轨迹");
        }

        activityId = getIntent().getStringExtra(KEY_TEAM_ID);
        userId = getIntent().getStringExtra(KEY_USER_ID);

        aMapView = findViewById(R.id.amap_view);
        // The map view receives the saved state here, and onPause, onResume and onDestroy below
        // pass the rest of this activity's lifecycle on to it.
        aMapView.onCreate(savedInstanceState);
        // Must run after the map view is found, because it installs the marker click listener on
        // that map.
        initView();
        // A track handed over whole is drawn as it is; it carries no ids to fetch by.
        if (getIntent().hasExtra(KEY_TRACKINFO)) {
            setMap((TrackInfo) getIntent().getSerializableExtra(KEY_TRACKINFO));
            return;
        }
        // Starts at offset 0, and each later page is requested from the previous page's success
        // handler. The marks and the summary load alongside.
        getTrackDetail(0);
        getMarkerList();
        getTrackSummaryInfo();
    }


    private void initView() {
        tvDistance = findViewById(R.id.tv_distance);
        tvSpeed = findViewById(R.id.tv_speed);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvTime = findViewById(R.id.tv_time);
        tvSumAltitude = findViewById(R.id.tv_sum_altitude);

        // Opens the mark dialog for markers that carry a MarkerInfo object (set in setMarkerInfo)
        // and returns true to consume the click. Any other marker returns false and gets the map's
        // default handling.
        aMapView.getMap().setOnMarkerClickListener(marker -> {
            if (marker.getObject() != null && marker.getObject() instanceof MarkerInfo) {
                new MarkInfoDialog(TrackDetailActivity.this)
                        .setMarkerInfo((MarkerInfo) marker.getObject())
                        .show();
                return true;
            }
            return false;
        });

        TeamHelper.initMapLocation(aMapView.getMap());
    }


    /**
     * Averages latitudes and longitudes in float, e.g. (30,120) and (32,122) give (31,121); the
     * list must not be empty.
     */
    private LatLng calcuCenterLatlng(List<LatLng> latLngs) {
        float lat = 0;
        float lng = 0;
        for (LatLng latLng : latLngs) {
            lat += latLng.latitude;
            lng += latLng.longitude;
        }
        return new LatLng(lat / latLngs.size(), lng / latLngs.size());
    }


    @Override
    protected void onPause() {
        super.onPause();
        aMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops outstanding requests, so no result reaches the map after it is
        // destroyed. A page request added after this point is disposed at once by the composite.
        mDisposables.dispose();
        aMapView.onDestroy();
        if (traceLoader != null) {
            traceLoader.stopLoader();
        }
    }

    /**
     * Fetches one page of positions from skipCount onward and chains the next page until the total
     * is covered. For example, a total of 2500 gives requests at 0, 1000 and 2000, and the last is
     * lastPage because 3000 >= 2500; a total of 0 makes the first page both first and last.
     */
    private void getTrackDetail(final int skipCount) {
        TracePageRequest.ParametersBean traceBean = new TracePageRequest.ParametersBean();
        traceBean.setSkipCount(skipCount);
        traceBean.setMaxResultCount(PAGE_SIZE);
        traceBean.setActivityId(activityId);
        traceBean.setUserId(userId);
        TracePageRequest request = new TracePageRequest();
        request.setParameters(traceBean);

        mDisposables.add(OkHttpManager.get().post("/api/position/getlist", request)
                .map(result -> GsonUtil.json2Obj(result, TrackDetailResult.class))
                .subscribe(trackDetailResult -> {
                    CommonLog.i("TrackDetail", "数据量：" + trackDetailResult.getTotalCount());
                    boolean firstPage = skipCount == 0;
                    boolean lastPage = (skipCount + PAGE_SIZE) >= trackDetailResult.getTotalCount();
                    // Pages are requested strictly one after another, so loadTrack sees them in
                    // order, and its carried polyline state depends on that order.
                    loadTrack(firstPage, lastPage, trackDetailResult.getItems());
                    if (!lastPage) {
                        getTrackDetail(skipCount + PAGE_SIZE);
                    }
                }, RxHelper.throwable()));
    }

    /**
     * Loads marks only when a track id extra exists, though the query itself is made by activity
     * id and member id.
     */
    private void getMarkerList() {
        if (getIntent().hasExtra(KEY_TRACK_ID)) {
            String trackId = getIntent().getStringExtra(KEY_TRACK_ID);

            Map<String, String> params = new HashMap<>();
            params.put("activityId", getIntent().getStringExtra(KEY_TEAM_ID));
            params.put("memberId", getIntent().getStringExtra(KEY_USER_ID));
            mDisposables.add(OkHttpManager.get().get("api/mark/getbytrail", params)
                    .map(result -> GsonUtil.gson2List(result, MarkerInfo.class))
                    .subscribe(markerInfos -> setMarkerInfo(markerInfos),
                            RxHelper.throwable()));
        }
    }

    /**
     * Fills the summary views from TaskApi. Average speed is mileage times 3.6 divided by the
     * seconds parsed from the total time, e.g. 7200 over "01:00:00" (3600 s) gives 7.2, and a
     * parsed time of 0 gives 0.
     */
    private void getTrackSummaryInfo() {
        if (getIntent().hasExtra(KEY_TRACK_ID)) {
            String trackId = getIntent().getStringExtra(KEY_TRACK_ID);
            mDisposables.add(TaskApi.getTrackSumInfo(trackId).subscribe(trackSummaryResult -> {
                tvTime.setText(trackSummaryResult.getTotalTime());
                tvSumAltitude.setText(String.format("%.1f米", trackSummaryResult.getTotalClimb()));
                tvDistance.setText(AMapUtils.formatDistance(trackSummaryResult.getTotalMileage()));
                int countTime = timeParse(trackSummaryResult.getTotalTime());
                double speed = countTime == 0 ? 0 : trackSummaryResult.getTotalMileage() * 3.6 / countTime;
                tvSpeed.setText(String.format("%.1fKM/h", speed));
                tvAltitude.setText(String.format("%.1fKM/h", trackSummaryResult.getFastestSpeed() * 3.6f));
            }, RxHelper.throwable()));
        }
    }

    /**
     * Each mark becomes a map marker that holds its MarkerInfo as the marker object, which the
     * click listener reads back.
     */
    private void setMarkerInfo(List<MarkerInfo> markerInfos) {
        for (MarkerInfo markerInfo : markerInfos) {
            Marker marker = AMapUtils.createMarkMarker(aMapView.getMap(), new LatLng(markerInfo.getLatitude(), markerInfo.getLongitude()));
            marker.setObject(markerInfo);
        }
    }

    /**
     * Draws a whole track: a start marker on the first point, an end marker on the last, a red
     * line through all points, centred on their average. It needs at least one position, and with
     * exactly one the start and end markers share that point.
     */
    private void setMap(TrackInfo trackInfo) {
        List<LatLng> points = new ArrayList<>();
        for (TrackInfo.PostionBean postionBean : trackInfo.getPostion()) {
            points.add(new LatLng(postionBean.getLatitude(), postionBean.getLongitude()));
        }
        AMapUtils.createStartMarker(aMapView.getMap(), points.get(0));
        AMapUtils.createEndMarker(aMapView.getMap(), points.get(points.size() - 1));
        AMapUtils.createRedPolyline(aMapView.getMap(), points);
        LatLng center = calcuCenterLatlng(points);
        AMapUtils.setCenter(aMapView.getMap(), center, points);
    }

    /**
     * Turns milliseconds into hh:mm:ss, e.g. 3725000 gives 3725 s, which is 01:02:05; hours are
     * not wrapped at 24.
     */
    private String timeFormat(long time) {
        time = time / 1000;
        int h = (int) (time / 60 / 60);
        int m = (int) (time % 3600 / 60);
        int s = (int) (time % 60);
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Parses hh:mm:ss into seconds, e.g. "01:02:05" gives 3725. Any other number of
     * colon-separated parts yields 1, and a non-numeric part throws NumberFormatException.
     */
    private int timeParse(String time) {
        String[] times = time.split(":");
        if (times.length != 3) {
            return 1;
        }
        return Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[2]);
    }


    @Override
    protected int getRealContentView() {
        return R.layout.activity_track_detail;
    }

    @Override
    public void doUpdate(TraceLoader trackLoader) {
        setData(trackLoader);
    }

    private void setData(TraceLoader trackLoader) {
    }

    /**
     * State kept across loadTrack calls: the last position seen, plus the polyline being extended
     * and its points, so a group that spans two pages stays one line. allLatLngList gathers every
     * point for centring the map.
     */
    PositionBean prevPosition = null;
    Polyline polyline = null;
    List<LatLng> latLngList = null;
    List<LatLng> allLatLngList = null;

    /**
     * Draws one page of positions. isFirst places the start marker and isLast the end marker, and
     * once the last page arrives the map is centred on every point gathered so far.
     */
    private void loadTrack(boolean isFirst, boolean isLast, List<PositionBean> array) {
        if (allLatLngList == null) {
            allLatLngList = new ArrayList<>();
        }
        for (PositionBean position : array) {
            allLatLngList.add(new LatLng(position.getLatitude(), position.getLongitude()));
        }

        if (isFirst && array.size() > 0) {
            PositionBean position = array.get(0);
            AMapUtils.createStartMarker(aMapView.getMap(),
                    new LatLng(position.getLatitude(), position.getLongitude()));
        }
        // On a single page the end marker needs at least two points, so a one-point track shows
        // only a start marker and an empty one shows neither.
        if (isLast && (!isFirst || array.size() > 1)) {
            PositionBean position = array.get(array.size() - 1);
            AMapUtils.createEndMarker(aMapView.getMap(),
                    new LatLng(position.getLatitude(), position.getLongitude()));
            AMapUtils.setCenter(aMapView.getMap(),
                    allLatLngList, 17);
        }

        // Points with the same group id form one polyline; a new group starts a new line
        for (PositionBean position : array) {
            // The very first point of the track opens the first line.
            if (prevPosition == null) {
                prevPosition = position;
                latLngList = new ArrayList<>();
                latLngList.add(new LatLng(position.getLatitude(), position.getLongitude()));
                polyline = AMapUtils.createGreenPolyline(aMapView.getMap(), latLngList);
            } else {
                // For example, group ids 1, 1, 2 give one line of two points, then a new line
                // starting at the third point.
                if (position.getGroupId() != prevPosition.getGroupId()) {
                    if (polyline != null && latLngList != null) {
                        // Pushes the finished group's points to its line before a new line is
                        // started.
                        polyline.setPoints(latLngList);
                    }
                    prevPosition = position;
                    latLngList = new ArrayList<>();
                    latLngList.add(new LatLng(position.getLatitude(), position.getLongitude()));
                    polyline = AMapUtils.createGreenPolyline(aMapView.getMap(), latLngList);
                } else {
                    prevPosition = position;
                    latLngList.add(new LatLng(position.getLatitude(), position.getLongitude()));
                }
            }
        }
        // Passes the list again after every page so the open line shows the points this page added
        // to it.
        if (polyline != null && latLngList != null) {
            polyline.setPoints(latLngList);
        }
    }
}
