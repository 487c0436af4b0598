/*
 * Shows a single content item. The id from the launching intent is sent to the content endpoint,
 * the JSON reply is parsed into a ContentInfo, and its title and HTML body fill the title bar and
 * a WebView. toActivity is the entry point that puts the id into the intent under KEY_Id.
 */
package com.brivaren.spark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.util.RxHelper;
import com.brivaren.spark.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends BaseTitleActivity {

    public static final String KEY_Id = "id";

    public static void toActivity(Context context, String id) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(KEY_Id, id);
        context.startActivity(intent);
    }

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first so that webView is found and configured before the request's
        // success lambda loads HTML into it.
        initView();
        initData();
    }

    private void initView(){
        webView = findViewById(R.id.web_view);
        WebViewUtil.setWebViewSetting(webView);
    }

    private void initData() {
        String id = getIntent().getStringExtra(KEY_Id);
        Map<String,String> map = new HashMap<>();
        map.put("id",id);
        // Parsing happens in map, so a parse failure or a request failure both reach
        // RxHelper.throwable() and never the lambda that sets the title and body.
        OkHttpManager.get().get("api/content/getbyid", map)
                .map(s -> GsonUtil.json2Obj(s,ContentInfo.class))
                .subscribe(info -> {
                    setTitleText(info.getTitle());
                    WebViewUtil.loadHtml(info.getBody(),webView);
                },RxHelper.throwable());
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_news_detail;
    }
}
