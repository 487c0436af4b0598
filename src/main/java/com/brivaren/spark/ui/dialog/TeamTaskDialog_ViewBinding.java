/*
 * Fills TeamTaskDialog's set-center, close, title and description fields and routes the
 * set-center, close, go and direction entries to its onViewClicked handler. Each clickable view is
 * kept in its own field so unbind can remove its listener; unbind also clears the dialog's bound
 * fields and can run only once. Views are looked up in the dialog's decor view unless a source
 * view is passed, so the content must already be set.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TeamTaskDialog_ViewBinding implements Unbinder {
  private TeamTaskDialog target;

  private View view2131297107;

  private View view2131296582;

  private View view2131297046;

  private View view2131297028;

  public TeamTaskDialog_ViewBinding(TeamTaskDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeamTaskDialog_ViewBinding(final TeamTaskDialog target, View source) {
    this.target = target;

    View view;
    // The set-center view is both a field and a click target, so one required lookup serves both,
    // and castView checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_set_center, "field 'tvSetCenter' and method 'onViewClicked'");
    target.tvSetCenter = Utils.castView(view, R.id.tv_set_center, "field 'tvSetCenter'", TextView.class);
    view2131297107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_close, "field 'imgvClose' and method 'onViewClicked'");
    target.imgvClose = Utils.castView(view, R.id.imgv_close, "field 'imgvClose'", ImageView.class);
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTask = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'tvTask'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    // The go and direction entries are only clicked, never stored on the dialog, so unbind clears
    // their listeners but no dialog field.
    view = Utils.findRequiredView(source, R.id.tv_gogo, "method 'onViewClicked'");
    view2131297046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_direction, "method 'onViewClicked'");
    view2131297028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target into a local lets the dialog's fields be cleared after the binding is marked
    // spent; a repeat call throws.
    TeamTaskDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSetCenter = null;
    target.imgvClose = null;
    target.tvTask = null;
    target.tvDesc = null;

    view2131297107.setOnClickListener(null);
    view2131297107 = null;
    view2131296582.setOnClickListener(null);
    view2131296582 = null;
    view2131297046.setOnClickListener(null);
    view2131297046 = null;
    view2131297028.setOnClickListener(null);
    view2131297028 = null;
  }
}
