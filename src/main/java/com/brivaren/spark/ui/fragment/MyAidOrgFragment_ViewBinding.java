/*
 * Binds the views of a MyAidOrgFragment layout to the fragment's fields and forwards taps on the
 * edit and join views to its onClick and join methods. The constructor looks up each view by id in
 * source, stores it on target and attaches debounced click listeners. The two clickable views are
 * also kept here so that unbind can detach their listeners. unbind clears every field set here and
 * may run only once per binding; a second call throws.
 */
package com.brivaren.spark.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class MyAidOrgFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null here means the bindings were already cleared, which unbind checks.
   */
  private MyAidOrgFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View tvEditView;
  /**
   * The join view has no field on the target, so this is its only reference.
   */
  private View tvJoinView;

  @UiThread
  public MyAidOrgFragment_ViewBinding(final MyAidOrgFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a layout without one of these ids fails here rather than leaving
    // a null field.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvServiceType = Utils.findRequiredViewAsType(source, R.id.tv_service_type, "field 'tvServiceType'", TextView.class);
    target.tvServiceArea = Utils.findRequiredViewAsType(source, R.id.tv_service_area, "field 'tvServiceArea'", TextView.class);
    target.tvServiceTime = Utils.findRequiredViewAsType(source, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
    target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.layoutEmpty = Utils.findRequiredView(source, R.id.layout_empty, "field 'layoutEmpty'");
    View view;
    // One lookup serves both the field and the click binding, so the view is found once and then
    // cast to TextView.
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onClick'");
    target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    tvEditView = view;
    // The debounced listener lets rapid repeated taps trigger onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPhone2 = Utils.findRequiredViewAsType(source, R.id.tv_phone2, "field 'tvPhone2'", TextView.class);
    // Bound as a method only, so the view is not cast or stored on the target.
    view = Utils.findRequiredView(source, R.id.tv_join, "method 'join'");
    tvJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.join(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAidOrgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated unbind hits the check above.
    this.target = null;

    target.tvName = null;
    target.tvAddress = null;
    target.tvPhone = null;
    target.tvServiceType = null;
    target.tvServiceArea = null;
    target.tvServiceTime = null;
    target.layoutContent = null;
    target.layoutEmpty = null;
    target.tvEdit = null;
    target.tvPhone2 = null;

    // The anonymous listeners hold the target, so removing them stops the views from keeping the
    // fragment alive.
    tvEditView.setOnClickListener(null);
    tvEditView = null;
    tvJoinView.setOnClickListener(null);
    tvJoinView = null;
  }
}
