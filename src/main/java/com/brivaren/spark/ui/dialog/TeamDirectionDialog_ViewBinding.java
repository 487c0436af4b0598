/*
 * Fills TeamDirectionDialog's close icon, title and description fields and routes the close, go
 * and cancel entries to its onViewClicked handler. It keeps the clickable views so unbind can
 * detach their listeners, and unbind also clears the dialog's bound fields. By default views come
 * from the dialog's decor view, so the content must be set before binding.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TeamDirectionDialog_ViewBinding implements Unbinder {
  private TeamDirectionDialog target;

  private View view2131296582;

  private View view2131297046;

  private View view2131296996;

  public TeamDirectionDialog_ViewBinding(TeamDirectionDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeamDirectionDialog_ViewBinding(final TeamDirectionDialog target, View source) {
    this.target = target;

    View view;
    // The close icon is both a bound field and a click target, so one lookup serves both, with
    // castView checking that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.imgv_close, "field 'imgvClose' and method 'onViewClicked'");
    target.imgvClose = Utils.castView(view, R.id.imgv_close, "field 'imgvClose'", ImageView.class);
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The text views are only bound, not clicked, so no extra reference to them is kept here.
    target.tvTask = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'tvTask'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_gogo, "method 'onViewClicked'");
    view2131297046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel_direction, "method 'onViewClicked'");
    view2131296996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy keeps the dialog reachable for clearing its fields after the binding is marked
    // spent; a second call throws.
    TeamDirectionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgvClose = null;
    target.tvTask = null;
    target.tvDesc = null;

    view2131296582.setOnClickListener(null);
    view2131296582 = null;
    view2131297046.setOnClickListener(null);
    view2131297046 = null;
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
  }
}
