/*
 * Wires WorkTimePickDialog's views and click handler. The constructor looks up each required view
 * by id in the source view, stores it on the dialog's fields, and routes cancel and confirm clicks
 * to the dialog's onClick. unbind clears all of these. The one-argument constructor uses the
 * dialog window's decor view as the source.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;
import com.brivaren.spark.wheelpicker.WheelPicker;

public class WorkTimePickDialog_ViewBinding implements Unbinder {
  private WorkTimePickDialog target;

  /**
   * Kept so unbind can detach the listener from the cancel view; the next field does the same for
   * confirm.
   */
  private View view7f0902e3;

  private View view7f090364;

  public WorkTimePickDialog_ViewBinding(WorkTimePickDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public WorkTimePickDialog_ViewBinding(final WorkTimePickDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    view7f0902e3 = view;
    // The debouncing listener drops repeated taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sure, "field 'tvSure' and method 'onClick'");
    target.tvSure = Utils.castView(view, R.id.tv_sure, "field 'tvSure'", TextView.class);
    view7f090364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.picker1 = Utils.findRequiredViewAsType(source, R.id.wheel1, "field 'picker1'", WheelPicker.class);
    target.picker2 = Utils.findRequiredViewAsType(source, R.id.wheel2, "field 'picker2'", WheelPicker.class);
  }

  @Override
  public void unbind() {
    WorkTimePickDialog target = this.target;
    // A second unbind call throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCancel = null;
    target.tvSure = null;
    target.picker1 = null;
    target.picker2 = null;

    // Removing the listeners releases the anonymous classes that hold the dialog.
    view7f0902e3.setOnClickListener(null);
    view7f0902e3 = null;
    view7f090364.setOnClickListener(null);
    view7f090364 = null;
  }
}
