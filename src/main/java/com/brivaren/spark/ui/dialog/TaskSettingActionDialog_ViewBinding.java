/*
 * Connects the three action entries of TaskSettingActionDialog to its onViewClicked handler and
 * keeps each view so unbind can detach the listeners. Views are looked up in the dialog's decor
 * view unless another source view is given; unbind may run once, and a second call throws.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TaskSettingActionDialog_ViewBinding implements Unbinder {
  private TaskSettingActionDialog target;

  private View view2131296995;

  private View view2131297061;

  private View view2131297033;

  public TaskSettingActionDialog_ViewBinding(TaskSettingActionDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskSettingActionDialog_ViewBinding(final TaskSettingActionDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the method if the layout lacks this view, rather
    // than leaving a null.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    view2131296995 = view;
    // The debouncing listener ignores a rapid repeated click, so one tap does not run
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_locate, "method 'onViewClicked'");
    view2131297061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit_remark, "method 'onViewClicked'");
    view2131297033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first marks the binding spent; clearing the listeners below then drops the
    // views' references to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296995.setOnClickListener(null);
    view2131296995 = null;
    view2131297061.setOnClickListener(null);
    view2131297061 = null;
    view2131297033.setOnClickListener(null);
    view2131297033 = null;
  }
}
