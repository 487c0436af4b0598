/*
 * Shows nearby rescue resources in a pull-to-refresh list, merging an AMap POI search with the
 * organisation list from AidOrgApi. When the fragment becomes visible, at most once a minute,
 * requestLocation either uses the location cached by ALocationManager or, once permissions are
 * granted, starts a one-shot fix whose LocationMsg arrives through EventBus. Both paths set
 * mLatLng and call doSearchQuery, which zips the two sources into RescueInfo items, sorts them by
 * straight-line distance, and shows either the list or the empty view. mLatLng is the shared
 * state: while it is null, no search runs.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.AidOrgInfo;
import com.brivaren.spark.pojo.RescueInfo;
import com.brivaren.spark.pojo.msg.LocationMsg;
import com.brivaren.spark.ui.activity.RescueDetailActivity;
import com.brivaren.spark.ui.activity.RescueMapActivity;
import com.brivaren.spark.ui.adapter.RescueAdapter;
import com.brivaren.spark.ui.ext.AidOrgApi;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.ui.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 救援资源
 */
public class RescueFragment extends BaseFragment {
    EmptyView emptyView;
    SmartRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Current position, used as the search centre and as the origin for every distance; null until
     * a location is known, and reset to null before a one-shot fix so that onRecvLocation accepts
     * the next message.
     */
    LatLng mLatLng;
    RescueAdapter mRescueAdapter;
    /**
     * Time in milliseconds of the last requestLocation call; it starts at 0, so the first time the
     * fragment becomes visible always requests a location.
     */
    private long lastRequestTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rescue, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView runs first so that the views and adapter used by onRecvLocation and
        // doSearchQuery exist before any event can arrive.
        initView(view);
        // EventBus throws on a second registration; the guard matters because the view can be
        // recreated while the fragment stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView(View view) {
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (ListView) view.findViewById(R.id.list_view);
        refreshLayout.setOnRefreshListener((refreshLayout) -> {
            doSearchQuery();
        });
        // Each source returns only one page, so load-more is turned off.
        refreshLayout.setEnableLoadmore(false);
        // The screen starts on the "no data" empty view, and tapping it retries the search.
        showEmptyView();
        emptyView.showNotData();
        emptyView.setOnClickListener(v -> {
            doSearchQuery();
        });
        // The adapter receives mLatLng as it is at this moment; later reassignments of the field
        // are never passed to it.
        mRescueAdapter = new RescueAdapter(getContext(), mLatLng);
        listView.setAdapter(mRescueAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            RescueInfo rescueInfo = mRescueAdapter.getDatas().get(position);
            // Type 1 marks aid-platform entries built in doSearchQuery and opens the detail
            // screen; type 0 AMap POIs open the map screen.
            if (rescueInfo.getResourceType() == 1) {
                RescueDetailActivity.toActivity(getRealActivity(), rescueInfo);
            } else {
                RescueMapActivity.toActivity(getRealActivity(), rescueInfo);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Throttles to 60,000 ms: with a last request at t=0, becoming visible at 30 s does
            // nothing, and at 60 s it requests again.
            if (System.currentTimeMillis() - lastRequestTime >= 1000 * 60L) {
                requestLocation();
            }
        }
    }

    private void showEmptyView() {
        refreshLayout.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    void requestLocation() {
        // The time is stamped before the lookup, so a request still waiting on permissions also
        // counts toward the one-minute throttle.
        lastRequestTime = System.currentTimeMillis();
        if (ALocationManager.get().getCurrentLocation() != null) {
            AMapLocation aMapLocation = ALocationManager.get().getCurrentLocation();
            mLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            doSearchQuery();
        } else {
            // With no cached location, both location permissions are requested; if any is refused,
            // nothing happens until the next visible request after the throttle.
            XXPermissions.with(this)
                    .permission(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"})
                    .request((permissions, all) -> {
                        if (all) {
                            // Clearing mLatLng lets onRecvLocation accept the fix that
                            // startOnceLocation will post.
                            mLatLng = null;
                            ALocationManager.get().startOnceLocation();
                        }
                    });
        }
    }

    @Subscribe
    public void onRecvLocation(LocationMsg msg) {
        // Only the first message after mLatLng is cleared starts a search; later fixes are ignored
        // while a position is held.
        if (mLatLng == null) {
            mLatLng = new LatLng(msg.getLocation().getLatitude(), msg.getLocation().getLongitude());
            doSearchQuery();
        }
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // A pull-to-refresh or empty-view tap before any position is known stops here with a
        // toast.
        if (mLatLng == null) {
            ToastUtils.showToast("正在初始化位置信息");
            return;
        }
        Observable<List<PoiItem>> amapObservable = getSearchQueryObservable();
        // The organisation list is requested with longitude before latitude, followed by the
        // arguments 0 and 20.
        Observable<List<AidOrgInfo>> aidObservable = AidOrgApi.getAidOrgList(mLatLng.longitude, mLatLng.latitude, 0, 20);
        // zip emits once, after both sources have each emitted their list. An error from either
        // source is printed and ends the refresh.
        Observable.zip(amapObservable, aidObservable, (amapList, aidList) -> {
            List<RescueInfo> rescueInfoList = new ArrayList<>();
            // 高德地图
            for (PoiItem poiItem : amapList) {
                RescueInfo rescueInfo = new RescueInfo();
                rescueInfo.setContactNumber(poiItem.getTel());
                // A POI without photos leaves the image URL unset.
                if (poiItem.getPhotos().size() > 0) {
                    rescueInfo.setImageUrl(poiItem.getPhotos().get(0).getUrl());
                }
                rescueInfo.setLatitude(poiItem.getLatLonPoint().getLatitude());
                rescueInfo.setLongitude(poiItem.getLatLonPoint().getLongitude());
                // Straight-line distance in metres from the current position to the POI, used
                // later for sorting.
                rescueInfo.setDistance(AMapUtils.calculateLineDistance(new DPoint(mLatLng.latitude, mLatLng.longitude), new DPoint(rescueInfo.getLatitude(), rescueInfo.getLongitude())));
                rescueInfo.setTitle(poiItem.getTitle());
                rescueInfo.setResourceType(0);
                rescueInfoList.add(rescueInfo);
            }
            // 救援平台
            for (AidOrgInfo aidOrgInfo : aidList) {
                RescueInfo rescueInfo = new RescueInfo();
                rescueInfo.setContactNumber(aidOrgInfo.getMobile());
                rescueInfo.setLatitude(aidOrgInfo.getLatitude());
                rescueInfo.setLongitude(aidOrgInfo.getLongitude());
                rescueInfo.setDistance(AMapUtils.calculateLineDistance(new DPoint(mLatLng.latitude, mLatLng.longitude), new DPoint(aidOrgInfo.getLatitude(), aidOrgInfo.getLongitude())));
                rescueInfo.setTitle(aidOrgInfo.getName());
                rescueInfo.setRescueRange(aidOrgInfo.getCoverage());
                rescueInfo.setRescueType(aidOrgInfo.getServiceScopeValue());
                rescueInfo.setWorkTime(aidOrgInfo.getWorkingTime());
                rescueInfo.setAddress(aidOrgInfo.getAddress());
                rescueInfo.setResourceType(1);
                rescueInfo.setTelephone(aidOrgInfo.getTelephone());
                rescueInfo.setCoverage(aidOrgInfo.getCoverage());
                rescueInfoList.add(rescueInfo);
            }
            return rescueInfoList;
        }).subscribe(rescueInfoList -> {
            // Sorting ascending interleaves both sources nearest first; for example, POIs at 500
            // and 1200 and an organisation at 800 end up in the order 500, 800, 1200.
            Collections.sort(rescueInfoList, (o1, o2) -> Double.compare(o1.getDistance(), o2.getDistance()));
            // The refresh is finished on both success and error, so the spinner always stops.
            refreshLayout.finishRefresh();
            mRescueAdapter.set(rescueInfoList);
            // An empty combined list switches back to the empty view.
            if (rescueInfoList.size() == 0) {
                showEmptyView();
            } else {
                showContentView();
            }
        }, throwable -> {
            throwable.printStackTrace();
            refreshLayout.finishRefresh();
        });
    }

    /**
     * 查询监听回调，高德地图poi搜索
     */
    private Observable<List<PoiItem>> getSearchQueryObservable() {
        // Keyword and type strings are passed unchanged; the empty city together with
        // setCityLimit(false) keeps the search from being limited to one city.
        PoiSearch.Query query = new PoiSearch.Query("救援资源|救援协会", "政府机构及社会团体", "");
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        query.setDistanceSort(true);
        query.setCityLimit(false);

        //构造 PoiSearch 对象，并设置监听
        PoiSearch poiSearch = new PoiSearch(getRealActivity(), query);
        // The search circle has a radius of 1,000,000 metres around the current position; the
        // final true asks for results ordered by distance.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLatLng.latitude, mLatLng.longitude), 1000000, true));

        // Observable.create delays the search until subscription, and the listener then turns the
        // callback into a single emission.
        return Observable.<List<PoiItem>>create(emitter -> {
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rcode) {
                    // A failed code, or a missing result or query, yields an empty list instead of
                    // an error, so zip can still emit with the organisation list alone.
                    ArrayList<PoiItem> poiItems = new ArrayList<>();
                    if (rcode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getQuery() != null) {
                            poiItems = result.getPois();
                        }
                    }
                    emitter.onNext(poiItems);
                    // Completing straight after the single list lets zip finish once both sides
                    // have emitted.
                    emitter.onComplete();
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
