/*
 * Opens a page by its content code and title, fetches that content's HTML body from the server and
 * renders it in a WebView under the title bar. The static entry points all funnel into toActivity,
 * which packs the code and title into the intent that onCreate reads back. linkProtocals instead
 * turns the two agreement names inside a TextView into tappable spans that start this screen for
 * their own codes.
 */
package com.brivaren.spark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
    /**
     * Extra names shared by toActivity, which writes them, and onCreate, which reads them.
     */
    private static final String KEY_CODE = "code";
    private static final String KEY_TITLE = "title";

    public static void toOnlineShop(Context context) {
        toActivity(context, C.CONTENT_CODE_ONLINESHOP, "在线商城");
    }

    public static void toDeleteUserProtocal(Context context) {
        toActivity(context, C.CONTENT_CODE_DEREGISTER, "注销协议");
    }

    /**
     * Makes 《用户协议》 and 《隐私政策》 in the view's text open their pages; a tap elsewhere on the
     * view stays the view's own click.
     */
    public static void linkProtocals(TextView textView) {
        // Copies the view's current text into a spannable, so the text must be set before this
        // call; only the first occurrence of each name gets a link.
        SpannableString text = new SpannableString(textView.getText());
        link(text, "《用户协议》", C.CONTENT_CODE_USER_PROTOCAL);
        link(text, "《隐私政策》", C.CONTENT_CODE_PRIVACY);
        textView.setText(text);
        // Without this movement method the TextView would not pass taps on to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void link(SpannableString text, String name, String code) {
        // The name must be in the text: indexOf gives -1 otherwise, and setSpan rejects a negative
        // start.
        int start = text.toString().indexOf(name);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // the same tap also posted the view's own click (a check box's tick): drop it
                widget.cancelPendingInputEvents();
                // Strips the outer brackets for the page title, so 《隐私政策》 becomes 隐私政策.
                toActivity(widget.getContext(), code, name.substring(1, name.length() - 1));
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        // The body goes straight into the WebView; a failed request or parse goes to the error
        // handler bound to this screen.
        OkHttpManager.get().get("api/content/getbycode", params)
                .map(s -> GsonUtil.json2Obj(s, ContentInfo.class))
                .subscribe(info -> WebViewUtil.loadHtml(info.getBody(), webView), RxHelper.throwable(this));
    }
}
