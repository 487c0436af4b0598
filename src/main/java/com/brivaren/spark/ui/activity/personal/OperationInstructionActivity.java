/*
 * Lists operation-instruction entries from the server and opens an entry's detail when its row is
 * tapped. onCreate sets up the list, then makes one request for up to 500 entries in the content
 * category for operation instructions, sorted by "sort desc". Errors go to RxHelper.throwableExit
 * with this activity.
 */
package com.brivaren.spark.ui.activity.personal;

import android.os.Bundle;
import android.widget.ListView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.ContentRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.pojo.result.ContentListResult;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.ProblemAdapter;
import com.brivaren.spark.util.RxHelper;

public class OperationInstructionActivity extends BaseTitleActivity {
    private ListView listView;
    private ProblemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("操作说明");
        initView();
        getProblems();
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_problem;
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new ProblemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            clickItem(i);
        });
    }

    private void clickItem(int position) {
        // Passes the id and title of the row at the tapped position to the detail screen.
        ProblemDetailActivity.toActivity(this, adapter.getItem(position).getId(), adapter.getItem(position).getTitle());
    }

    private void getProblems() {
        ContentRequest contentRequest = new ContentRequest();
        contentRequest.setCategoryCode(C.CONTENT_CODE_OPERATION_INSTRUCTION);
        contentRequest.setSkipCount(0);
        // A single request of up to 500 entries, with no paging.
        contentRequest.setMaxResultCount(500);
        contentRequest.setSorting("sort desc");
        OkHttpManager.get()
                .post("api/content/getlist", new RequestObject(contentRequest))
                .map(json -> GsonUtil.json2Obj(json, ContentListResult.class))
                .subscribe(contentListResult -> {
                    // Results are appended without clearing, which works because onCreate loads
                    // only once.
                    adapter.getDatas().addAll(contentListResult.getItems());
                    adapter.notifyDataSetChanged();
                }, RxHelper.throwableExit(this));
    }
}
