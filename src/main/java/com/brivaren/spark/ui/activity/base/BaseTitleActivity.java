/*
 * Builds every titled screen from one shared layout. onCreate inflates the subclass's own layout
 * into the content container and wires the toolbar as the action bar, with a back arrow that
 * finishes the screen. It also keeps the title and empty-state views for the setters below. The
 * show methods swap the content and the empty view, so only one is visible at a time.
 */
package com.brivaren.spark.ui.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.brivaren.spark.R;

/**
 * A screen with the title bar (back, title, a right-hand button) over its own content, and an
 * empty/error view that can take the content's place.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    /**
     * Public so subclasses can reuse the right-hand text button and the empty view directly.
     */
    public Toolbar vToolBar;
    public TextView vCustomeMenu;
    public View emptyView;

    private TextView vTitle;
    private TextView vEmptyText;
    private View vContent;

    /**
     * The layout shown under the title bar.
     */
    protected abstract int getRealContentView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
        vToolBar = findViewById(R.id.base_toolbar);
        vTitle = findViewById(R.id.base_title);
        vCustomeMenu = findViewById(R.id.base_custom_menu);
        emptyView = findViewById(R.id.base_empty_view);
        vEmptyText = findViewById(R.id.base_empty_text);
        ViewGroup container = findViewById(R.id.base_content);
        // Inflated with the container as parent but not attached, so its layout params fit the
        // container; adding at index 0 puts it before the children the base layout already has.
        vContent = LayoutInflater.from(this).inflate(getRealContentView(), container, false);
        container.addView(vContent, 0);

        setSupportActionBar(vToolBar);
        // The toolbar's own title is hidden because vTitle shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        vToolBar.setNavigationOnClickListener(v -> finish());
    }

    public void setTitleText(String title) {
        vTitle.setText(title);
    }

    public void setTitleText(@StringRes int title) {
        vTitle.setText(title);
    }

    public String getTitleText() {
        return vTitle.getText().toString();
    }

    public void showContentView() {
        vContent.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        showState(R.string.base_empty);
    }

    public void showNotData() {
        showEmptyView();
    }

    public void showDataError() {
        showState(R.string.base_data_error);
    }

    public void showNetError() {
        showState(R.string.base_net_error);
    }

    private void showState(@StringRes int text) {
        vEmptyText.setText(text);
        vContent.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
