/*
 * News tab: shows an empty view, then fetches up to 500 news items once. On success it switches to
 * the list and appends the items to the adapter. Tapping an item opens NewsDetailActivity with
 * that item's id. The request is disposed in onDestroyView so its callback cannot touch views that
 * are gone.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.CacheManager;
import com.brivaren.spark.http.request.ContentRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.pojo.result.ContentListResult;
import com.brivaren.spark.ui.activity.NewsDetailActivity;
import com.brivaren.spark.ui.adapter.InfoAdapter;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.ui.view.EmptyView;
import com.brivaren.spark.util.RxHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;

public class InfoFragment extends BaseFragment
{
    EmptyView emptyView;
    SmartRefreshLayout refreshLayout;
    ListView listView;

    InfoAdapter adapter;
    private Disposable infoDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        listView = view.findViewById(R.id.list_view);

        adapter = new InfoAdapter(getContext());
        adapter.setOnItemClickListener(new InfoAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The position indexes the adapter's own data list, which requestInfo fills.
                ContentInfo item = adapter.getDatas().get(position);
                String id = item.getId().isEmpty() ? "" : item.getId();
                NewsDetailActivity.toActivity(getContext(), id);
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });
        listView.setAdapter(adapter);

        // The empty view stays until the first successful response. On error, RxHelper's handler
        // runs and the view is left as it is.
        showEmptyView();
        requestInfo();
    }

    private void showEmptyView()
    {
        refreshLayout.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showContentView()
    {
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    private void requestInfo()
    {
        ContentRequest request = new ContentRequest();
        request.setCategoryCode(C.CONTENT_CODE_NEWS);
        request.setSkipCount(0);
        // One request from offset 0 for at most 500 items, with no paging.
        request.setMaxResultCount(500);

        infoDisposable = CacheManager.ins().post("api/content/getlist", new RequestObject(request))
                .map((Function<String, ContentListResult>) s -> GsonUtil.json2Obj(s, ContentListResult.class))
                .subscribe(result -> {
                    // Switches to the list even when the response has no items.
                    showContentView();
                    // Appends rather than replaces the adapter's data.
                    adapter.getDatas().addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                }, RxHelper.throwable());
    }

    @Override
    public void onDestroyView()
    {
        // Cleared after disposal so a second call does nothing.
        if (infoDisposable != null)
        {
            infoDisposable.dispose();
            infoDisposable = null;
        }
        super.onDestroyView();
    }
}
