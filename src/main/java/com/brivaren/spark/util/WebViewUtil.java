package com.brivaren.spark.util;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivaren.spark.http.HttpConstants;

/**
 * Shows the server's articles (HTML bodies) in a WebView.
 */
public class WebViewUtil {

    public static void setWebViewSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        // links open in the same view, not in a browser
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Loads an article body, fitted to the screen's width; relative links and images are taken
     * from the server.
     */
    public static void loadHtml(String html, WebView webView) {
        String page = "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(HttpConstants.imgUrl("/"), page, "text/html", "utf-8", null);
    }
}
