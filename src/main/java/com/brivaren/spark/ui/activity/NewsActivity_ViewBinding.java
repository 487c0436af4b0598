/*
 * Binds a NewsActivity's views by looking each one up by id under a source view and assigning it
 * to the matching activity field, and clears those fields again on unbind. The one-argument
 * constructor uses the window's decor view as the source. Unbind can run only once per binding.
 */
package com.brivaren.spark.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.brivaren.spark.R;

public class NewsActivity_ViewBinding implements Unbinder {
  private NewsActivity target;

  /**
   * Searches the whole window decor view, so the activity's content view must already be set
   * before this constructor runs.
   */
  public NewsActivity_ViewBinding(NewsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of another type makes
   * Utils.findRequiredViewAsType throw, with the quoted field name in its message.
   */
  public NewsActivity_ViewBinding(NewsActivity target, View source) {
    this.target = target;

    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_activity_info, "field 'mTextView'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_activity_info, "field 'mToolbar'", Toolbar.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.img_activity_info, "field 'mImageView'", ImageView.class);
    target.mCTL = Utils.findRequiredViewAsType(source, R.id.cool_toolbar, "field 'mCTL'", CollapsingToolbarLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_activity_info, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    NewsActivity target = this.target;
    // The first call nulls target, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mToolbar = null;
    target.mImageView = null;
    target.mCTL = null;
    target.mTitle = null;
  }
}
