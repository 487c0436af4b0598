/*
 * Wires the five views of a member row onto a TeamUserAdapter.VH1 holder and later releases them.
 * The constructor finds each view in the row by id, casts it and stores it in the holder's field,
 * and unbind nulls those fields once.
 */
package com.brivaren.spark.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.view.CircleImageView;

public class TeamUserAdapter$VH1_ViewBinding implements Unbinder {
  private TeamUserAdapter.VH1 target;

  public TeamUserAdapter$VH1_ViewBinding(TeamUserAdapter.VH1 target, View source) {
    this.target = target;

    // A missing view or a view of the wrong type fails here with an exception naming the field.
    target.imgv = Utils.findRequiredViewAsType(source, R.id.imgv, "field 'imgv'", CircleImageView.class);
    target.imgvTag = Utils.findRequiredViewAsType(source, R.id.imgv_tag, "field 'imgvTag'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.imgvDelete = Utils.findRequiredViewAsType(source, R.id.imgv_delete, "field 'imgvDelete'", ImageView.class);
    target.tvRole = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'tvRole'", TextView.class);
  }

  @Override
  public void unbind() {
    TeamUserAdapter.VH1 target = this.target;
    // The target reference doubles as the bound flag, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgv = null;
    target.imgvTag = null;
    target.tvName = null;
    target.imgvDelete = null;
    target.tvRole = null;
  }
}
