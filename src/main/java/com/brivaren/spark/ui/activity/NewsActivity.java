/*
 * Shows one article fetched by id. The intent carries the id, and onCreate sends it to the content
 * endpoint. From the answer it fills the collapsing bar title, the heading, the HTML body and the
 * header image.
 */
package com.brivaren.spark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.ui.activity.base.BaseActivity;
import com.brivaren.spark.util.RxHelper;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * One article on a collapsing-toolbar page: its picture in the bar, its title and its text below.
 */
public class NewsActivity extends BaseActivity {

    @BindView(R.id.tv_activity_info)
    TextView mTextView;
    @BindView(R.id.toolbar_activity_info)
    Toolbar mToolbar;
    @BindView(R.id.img_activity_info)
    ImageView mImageView;
    @BindView(R.id.cool_toolbar)
    CollapsingToolbarLayout mCTL;
    @BindView(R.id.title_activity_info)
    TextView mTitle;

    public static void toActivity(Context context, String id) {
        // Reuses the extra name from NewsDetailActivity, so both screens read the id under the
        // same key.
        context.startActivity(new Intent(context, NewsActivity.class).putExtra(NewsDetailActivity.KEY_Id, id));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Binding must follow setContentView, since the bound views come from that layout.
        ButterKnife.bind(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra(NewsDetailActivity.KEY_Id));
        OkHttpManager.get().get("api/content/getbyid", map)
                .map(s -> GsonUtil.json2Obj(s, ContentInfo.class))
                .subscribe(info -> {
                    mCTL.setTitle(info.getTitle());
                    mTitle.setText(info.getTitle());
                    // A null body becomes an empty string, leaving the text blank.
                    mTextView.setText(Html.fromHtml(info.getBody() == null ? "" : info.getBody()));
                    // The image path from the answer goes through HttpConstants.imgUrl before
                    // Glide loads it, and the load is tied to this activity's lifecycle.
                    Glide.with(this).load(HttpConstants.imgUrl(info.getImageUrl())).into(mImageView);
                }, RxHelper.throwable());
    }
}
