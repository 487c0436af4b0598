/*
 * Binds TeamRankDialog's close icon and list view and sends close clicks to its no-argument
 * onViewClicked. unbind clears both fields and the close listener, and throws if called a second
 * time.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TeamRankDialog_ViewBinding implements Unbinder {
  private TeamRankDialog target;

  private View view2131296582;

  public TeamRankDialog_ViewBinding(TeamRankDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeamRankDialog_ViewBinding(final TeamRankDialog target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the close icon field and its click listener; castView checks that the
    // view is an ImageView.
    view = Utils.findRequiredView(source, R.id.imgv_close, "field 'imgvClose' and method 'onViewClicked'");
    target.imgvClose = Utils.castView(view, R.id.imgv_close, "field 'imgvClose'", ImageView.class);
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // The list view is required too, so a layout without it fails at bind time instead of later in
    // init.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    TeamRankDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgvClose = null;
    target.listView = null;

    view2131296582.setOnClickListener(null);
    view2131296582 = null;
  }
}
