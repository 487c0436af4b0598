package com.brivaren.spark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.util.RxHelper;
import com.brivaren.spark.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A content page fetched by its code (online shop, agreements) and shown in a WebView.
 */
public class ContentActivity extends BaseTitleActivity {
    private static final String KEY_CODE = "code";
    private static final String KEY_TITLE = "title";

    public static void toOnlineShop(Context context) {
        toActivity(context, C.CONTENT_CODE_ONLINESHOP, "在线商城");
    }

    public static void toDeleteUserProtocal(Context context) {
        toActivity(context, C.CONTENT_CODE_DEREGISTER, "注销协议");
    }

    private static void toActivity(Context context, String code, String title) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(KEY_CODE, code);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getIntent().getStringExtra(KEY_TITLE));
        WebView webView = findViewById(R.id.web_view);
        WebViewUtil.setWebViewSetting(webView);
        Map<String, String> params = new HashMap<>();
        params.put("code", getIntent().getStringExtra(KEY_CODE));
        OkHttpManager.get().get("api/content/getbycode", params)
                .map(s -> GsonUtil.json2Obj(s, ContentInfo.class))
                .subscribe(info -> WebViewUtil.loadHtml(info.getBody(), webView), RxHelper.throwable(this));
    }
}
