package com.brivaren.spark.ui.activity.team2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TeamSettingActivity_ViewBinding implements Unbinder {
  private TeamSettingActivity target;

  private View viewTvDismiss;

  private View viewNoticeCodeLayout;

  private View viewWatchCodeLayout;

  private View viewItemTaskInfo;

  private View viewItemGroupManage;

  private View viewLayoutCodes;

  public TeamSettingActivity_ViewBinding(TeamSettingActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public TeamSettingActivity_ViewBinding(final TeamSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if an id is absent from the inflated layout, so every bound id must
    // exist there.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvNoticeCode = Utils.findRequiredViewAsType(source, R.id.tv_notice_code, "field 'tvNoticeCode'", TextView.class);
    target.tvWatchCode = Utils.findRequiredViewAsType(source, R.id.tv_watch_code, "field 'tvWatchCode'", TextView.class);
    target.tvFreq = Utils.findRequiredViewAsType(source, R.id.tv_freq, "field 'tvFreq'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    // The dismiss button is bound both as a field and as a click target.
    view = Utils.findRequiredView(source, R.id.tv_dismiss, "field 'tvDismiss' and method 'onViewClicked'");
    target.tvDismiss = Utils.castView(view, R.id.tv_dismiss, "field 'tvDismiss'", TextView.class);
    viewTvDismiss = view;
    // The debouncing listener ignores a second click that comes before the first is handled. A
    // double tap therefore cannot open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'lvCode'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_notice_code, "field 'viewNoticeCode' and method 'onViewClicked'");
    target.viewNoticeCode = view;
    viewNoticeCodeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_watch_code, "field 'viewWatchCode' and method 'onViewClicked'");
    target.viewWatchCode = view;
    viewWatchCodeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three ids get click handlers only, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.item_task_info, "method 'onViewClicked'");
    viewItemTaskInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_group_manage, "method 'onViewClicked'");
    viewItemGroupManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_codes, "method 'onViewClicked'");
    viewLayoutCodes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TeamSettingActivity target = this.target;
    // A second unbind fails immediately instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvCode = null;
    target.tvNoticeCode = null;
    target.tvWatchCode = null;
    target.tvFreq = null;
    target.tvCancel = null;
    target.tvDismiss = null;
    target.lvCode = null;
    target.viewNoticeCode = null;
    target.viewWatchCode = null;

    // Removing the listeners stops the views from referencing the activity after unbind.
    viewTvDismiss.setOnClickListener(null);
    viewTvDismiss = null;
    viewNoticeCodeLayout.setOnClickListener(null);
    viewNoticeCodeLayout = null;
    viewWatchCodeLayout.setOnClickListener(null);
    viewWatchCodeLayout = null;
    viewItemTaskInfo.setOnClickListener(null);
    viewItemTaskInfo = null;
    viewItemGroupManage.setOnClickListener(null);
    viewItemGroupManage = null;
    viewLayoutCodes.setOnClickListener(null);
    viewLayoutCodes = null;
  }
}
