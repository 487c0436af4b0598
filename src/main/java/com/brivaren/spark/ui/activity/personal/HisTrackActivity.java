/*
 * Shows another member's tracks in a list paged 16 at a time, with pull to refresh and load more.
 * skipCount is the offset of the latest page request. Refresh, the empty view and delete reset it
 * to 0, load more adds PAGE_SIZE before fetching, and a failed page is stepped back. Each response
 * replaces the list at offset 0 or appends to it, and decides whether load more stays on. Tapping
 * a row opens its detail, and the delete action removes the track and reloads from the start.
 */
package com.brivaren.spark.ui.activity.personal;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.DeleteTrackRequest;
import com.brivaren.spark.http.request.TrackListRequest;
import com.brivaren.spark.pojo.TrackItemInfo2;
import com.brivaren.spark.pojo.result.TrackListResult;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.HisTrackAdapter;
import com.brivaren.spark.ui.view.RecycleViewDivider;
import com.brivaren.spark.ui.view.SwipeItemLayout;
import com.brivaren.spark.util.RxHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 他人的足迹
 */
public class HisTrackActivity extends BaseTitleActivity {

    public static final int PAGE_SIZE = 16;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HisTrackAdapter adapter;
    /**
     * Offset of the most recent page request. In getTrackList's handlers the parameter of the same
     * name hides this field.
     */
    private int skipCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("TA的轨迹");

        initView();
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_his_track;
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            skipCount = 0;
            getTrackList(0, PAGE_SIZE);
        });
        refreshLayout.setOnLoadmoreListener(refreshLayout -> {
            getNextTrackList();
        });

        recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.common_divider_color)));
        adapter = new HisTrackAdapter() {
            @Override
            public void onDeleteTrack(TrackItemInfo2 track, int position) {
                // 删除轨迹
                deleteTrack(track.getId());
            }

            @Override
            public void onClickItem(TrackItemInfo2 track, int position) {
                toTrackDetail(track);
            }
        };
        recyclerView.setAdapter(adapter);

        // autoRefresh fires the refresh listener set above, so the first page is loaded from here.
        refreshLayout.autoRefresh();

        emptyView.setOnClickListener(v -> {
            skipCount = 0;
            getTrackList(0, PAGE_SIZE);
        });
    }

    private void toTrackDetail(TrackItemInfo2 track) {
        TrackDetailActivity.toActivity(this, track.getName(), track.getId(), track.getActivityId(), track.getMemberId());
    }

    /**
     * 获取轨迹列表
     *
     * @param skipCount      跳过的数量
     * @param maxResultCount 获取的数量
     */
    private void getTrackList(int skipCount, int maxResultCount) {
        TrackListRequest.ParametersBean parametersBean = new TrackListRequest.ParametersBean();
        parametersBean.setOneSelf(false);
        parametersBean.setSkipCount(skipCount);
        parametersBean.setMaxResultCount(maxResultCount);

        TrackListRequest trackListRequest = new TrackListRequest();
        trackListRequest.setParameters(parametersBean);

        OkHttpManager.get().post("api/trail/getlist", trackListRequest)
                .map(data -> GsonUtil.json2Obj(data, TrackListResult.class))
                .subscribe(result -> {
                    // Uses the parameter, not the field, so only the reply for offset 0 clears the
                    // list, even if the field has moved on since.
                    if (skipCount == 0) {
                        adapter.getDatas().clear();
                    }
                    adapter.getDatas().addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                    // Load more stays on while the total exceeds the end of this page. For a total
                    // of 40, offset 16 gives 40 > 32 and stays on, while offset 32 gives 40 > 48
                    // and turns off.
                    refreshLayout.setEnableLoadmore(result.getTotalCount() > skipCount + PAGE_SIZE);
                    // The empty view depends on the server's total, not on the list size.
                    if (result.getTotalCount() == 0) {
                        showEmptyView();
                    } else {
                        showContentView();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                }, throwable -> {
                    RxHelper.throwable(HisTrackActivity.this).accept(throwable);
                    // Steps the field back one page only when this failed request is still the
                    // latest one, so the next load more asks for the same offset again. A failed
                    // first page leaves the field at 0.
                    if (skipCount > 0 && HisTrackActivity.this.skipCount == skipCount) {
                        HisTrackActivity.this.skipCount -= PAGE_SIZE;
                    }
                    // Either a refresh or a load more may have sent this request, so each spinner
                    // is closed only if it is running.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * 获取下一页数据
     */
    private void getNextTrackList() {
        // The field moves before the request, which is why the error handler steps it back on
        // failure.
        skipCount += PAGE_SIZE;
        getTrackList(skipCount, PAGE_SIZE);
    }

    /**
     * 删除轨迹
     *
     * @param trackId 轨迹ID
     */
    private void deleteTrack(String trackId) {
        DeleteTrackRequest deleteTrackRequest = new DeleteTrackRequest();
        deleteTrackRequest.setTrailId(trackId);
        OkHttpManager.get().post("api/trail/delete", deleteTrackRequest)
                .subscribe(data -> {
                    ToastUtils.showToast("操作成功");
                    // 刷新列表
                    skipCount = 0;
                    getTrackList(0, PAGE_SIZE);
                }, RxHelper.throwable());
    }
}
