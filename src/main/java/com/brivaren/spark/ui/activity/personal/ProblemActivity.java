package com.brivaren.spark.ui.activity.personal;

import android.os.Bundle;
import android.widget.ListView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.base.BaseListRequest;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.pojo.result.ContentListResult;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.ProblemAdapter;
import com.brivaren.spark.util.RxHelper;

/**
 * 常见问题: the list of common problems; a tap opens its answer.
 */
public class ProblemActivity extends BaseTitleActivity {
    private ProblemAdapter adapter;

    @Override
    protected int getRealContentView() {
        return R.layout.activity_problem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("常见问题");
        ListView listView = findViewById(R.id.list_view);
        adapter = new ProblemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ContentInfo info = adapter.getItem(position);
            ProblemDetailActivity.toActivity(this, info.getId(), info.getTitle());
        });
        BaseListRequest request = new BaseListRequest();
        request.setMaxResultCount(500);
        OkHttpManager.get().post(HttpConstants.URL_PROBLEM_LIST, new RequestObject(request))
                .map(json -> GsonUtil.json2Obj(json, ContentListResult.class))
                .subscribe(result -> adapter.set(result.getItems()), RxHelper.throwableExit(this));
    }
}
