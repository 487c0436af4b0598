/*
 * Shows the current user's tracks as a paged list, 16 per request, with pull-to-refresh,
 * load-more, swipe delete and a tap to open a track's detail. The skipCount field is the shared
 * paging offset. Refresh, a tap on the empty view and a successful delete all reset it to 0 and
 * reload, while load-more advances it before fetching. The response handler replaces the rows when
 * the offset is 0 and appends them otherwise. The error handler rolls the offset back so the same
 * page can be asked for again.
 */
package com.brivaren.spark.ui.activity.personal;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.DeleteTrackRequest;
import com.brivaren.spark.http.request.TrackListRequest;
import com.brivaren.spark.pojo.TrackItemInfo2;
import com.brivaren.spark.pojo.result.TrackListResult;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.MyTrackAdapter;
import com.brivaren.spark.ui.ext.TaskDbHelper;
import com.brivaren.spark.ui.view.RecycleViewDivider;
import com.brivaren.spark.ui.view.SwipeItemLayout;
import com.brivaren.spark.util.RxHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MyTrackActivity extends BaseTitleActivity {
    /**
     * Serves both as the number of items requested and as the step by which skipCount moves, so
     * offsets stay multiples of 16.
     */
    private static final int PAGE_SIZE = 16;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MyTrackAdapter adapter;
    /**
     * Offset of the most recently requested page. It stays 0 or a multiple of PAGE_SIZE.
     */
    private int skipCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的轨迹");
        initView();
        // Fires the refresh listener below, which gives the screen its first load.
        refreshLayout.autoRefresh();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // Resetting to 0 makes the response handler clear the old rows instead of appending to
        // them.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            skipCount = 0;
            getTrackList(skipCount, PAGE_SIZE);
        });

        refreshLayout.setOnLoadmoreListener(refreshLayout -> getNextTrackList());

        recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        recyclerView.addItemDecoration(new RecycleViewDivider(this, RecyclerView.HORIZONTAL, 1,
                getResources().getColor(R.color.common_divider_color)));
        adapter = new MyTrackAdapter() {
            @Override
            public void onDeleteTrack(TrackItemInfo2 item, int position) {
                // Only the track id goes to the server. The activity id is kept for the local
                // cleanup after the delete succeeds.
                deleteTrack(item.getId(), item.getActivityId());
            }

            @Override
            public void onClickItem(TrackItemInfo2 item, int position) {
                toTrackDetail(item);
            }
        };
        recyclerView.setAdapter(adapter);

        // emptyView comes from the base class. Tapping it retries from the first page.
        emptyView.setOnClickListener(v -> {
            skipCount = 0;
            getTrackList(skipCount, PAGE_SIZE);
        });
    }

    /**
     * The skipCount parameter shadows the field. The handlers use the parameter to tell a first
     * page from a later one, and compare it with the field for rollback.
     */
    private void getTrackList(int skipCount, int maxResultCount) {
        TrackListRequest.ParametersBean bean = new TrackListRequest.ParametersBean();
        bean.setOneSelf(true);
        bean.setSkipCount(skipCount);
        bean.setMaxResultCount(maxResultCount);
        TrackListRequest request = new TrackListRequest();
        request.setParameters(bean);
        OkHttpManager.get()
                .post("api/trail/getlist", request)
                .map(json -> GsonUtil.json2Obj(json, TrackListResult.class))
                .subscribe(result -> {
                    // An offset of 0 means a fresh load, so existing rows are dropped before the
                    // new page is added.
                    if (skipCount == 0) {
                        adapter.getDatas().clear();
                    }
                    adapter.getDatas().addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                    // Load-more stays on while items remain past this page. With totalCount 40,
                    // offset 16 gives 40 > 32 (on), and offset 32 gives 40 > 48 (off).
                    refreshLayout.setEnableLoadmore(result.getTotalCount() > (skipCount + PAGE_SIZE));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadmore();
                    // The empty state depends on the server's total, not on how many items this
                    // page returned.
                    if (result.getTotalCount() == 0) {
                        showNotData();
                    } else {
                        showContentView();
                    }
                }, e -> {
                    // A failed later page undoes its increment, provided no newer request has
                    // moved the field since. For example, a failure at 32 sets the field back to
                    // 16, so the next load-more asks for 32 again.
                    if (skipCount > 0 && this.skipCount == skipCount) {
                        this.skipCount = skipCount - PAGE_SIZE;
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                    RxHelper.throwable(this).accept(e);
                });
    }

    private void getNextTrackList() {
        // The offset is advanced before the request, and the error handler above relies on that to
        // undo it.
        skipCount += PAGE_SIZE;
        getTrackList(skipCount, PAGE_SIZE);
    }

    private void deleteTrack(String trailId, String activityId) {
        DeleteTrackRequest request = new DeleteTrackRequest();
        request.setTrailId(trailId);
        OkHttpManager.get()
                .post("api/trail/delete", request)
                .subscribe(response -> {
                    ToastUtils.showToast("操作成功");
                    // Reloads from the first page so the list reflects the deletion.
                    skipCount = 0;
                    getTrackList(skipCount, PAGE_SIZE);
                    adapter.notifyDataSetChanged();

                    // Also removes the local record for this activity and the signed-in user. This
                    // runs after the reload has been started.
                    TaskDbHelper.deleteUserTrack(activityId, SparkApplication.getUserInfo().getId());
                }, RxHelper.throwable());
    }

    private void toTrackDetail(TrackItemInfo2 trackItemInfo) {
        TrackDetailActivity.toActivity(this, trackItemInfo.getName(), trackItemInfo.getId(), trackItemInfo.getActivityId(), trackItemInfo.getUserId());
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_my_track;
    }
}
