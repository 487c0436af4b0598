package com.brivaren.spark.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.util.RxHelper;
import com.brivaren.spark.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One help article (a common problem or an operation instruction), fetched by its id.
 */
public class ProblemDetailActivity extends BaseTitleActivity {

    public static void toActivity(Context context, String id, String title) {
        Intent intent = new Intent(context, ProblemDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        WebViewUtil.setWebViewSetting(webView);
        Map<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        OkHttpManager.get().get(HttpConstants.URL_PROBLEM_DETAIL, params)
                .map(s -> GsonUtil.json2Obj(s, ContentInfo.class))
                .subscribe(info -> WebViewUtil.loadHtml(info.getBody(), webView), RxHelper.throwable(this));
    }
}
