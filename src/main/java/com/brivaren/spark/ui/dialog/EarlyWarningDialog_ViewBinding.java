/*
 * Wires EarlyWarningDialog's view fields and click handlers to the views in its window, and
 * reverses that in unbind. Every lookup goes through ButterKnife's Utils, which throws with the
 * quoted field description if an id is missing or has the wrong type. The three clickable views
 * are kept so that unbind can remove their listeners.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class EarlyWarningDialog_ViewBinding implements Unbinder {
  private EarlyWarningDialog target;

  private View cancelClickView;
  private View sureClickView;
  private View confirmClickView;

  public EarlyWarningDialog_ViewBinding(EarlyWarningDialog dialog) {
    // Uses the dialog's decor view as the search root, so setContentView must already have run or
    // the required lookups fail.
    this(dialog, dialog.getWindow().getDecorView());
  }

  public EarlyWarningDialog_ViewBinding(final EarlyWarningDialog target, View source) {
    this.target = target;

    View view;
    target.imgv = Utils.findRequiredViewAsType(source, R.id.imgv, "field 'imgv'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tvUpdateTime'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClickCancel'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    cancelClickView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous click has been
    // released, so a fast double tap cannot dismiss and call back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCancel(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onClickSure'");
    target.tvSure = Utils.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    sureClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSure(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onClickConfirm'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    confirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // onClickConfirm takes no view, so the clicked view is not passed on.
        target.onClickConfirm();
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is cleared on the first call.
   * Nulling the fields and listeners stops the views and the dialog from holding references to
   * each other.
   */
  @Override
  public void unbind() {
    EarlyWarningDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgv = null;
    target.tvName = null;
    target.tvDistance = null;
    target.tvAddress = null;
    target.tvUpdateTime = null;
    target.tvRemark = null;
    target.tvPhone = null;
    target.tvContent = null;
    target.tvCancel = null;
    target.tvSure = null;
    target.tvConfirm = null;

    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    sureClickView.setOnClickListener(null);
    sureClickView = null;
    confirmClickView.setOnClickListener(null);
    confirmClickView = null;
  }
}
