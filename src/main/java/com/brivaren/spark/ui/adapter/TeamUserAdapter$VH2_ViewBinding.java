/*
 * Wires the add and delete icons of an action row onto a TeamUserAdapter.VH2 holder; the
 * constructor finds both by id and unbind nulls them.
 */
package com.brivaren.spark.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TeamUserAdapter$VH2_ViewBinding implements Unbinder {
  private TeamUserAdapter.VH2 target;

  public TeamUserAdapter$VH2_ViewBinding(TeamUserAdapter.VH2 target, View source) {
    this.target = target;

    target.imgvAdd = Utils.findRequiredViewAsType(source, R.id.imgv_add, "field 'imgvAdd'", ImageView.class);
    target.imgvDel = Utils.findRequiredViewAsType(source, R.id.imgv_del, "field 'imgvDel'", ImageView.class);
  }

  @Override
  public void unbind() {
    TeamUserAdapter.VH2 target = this.target;
    // Unbind can succeed only once; after target is cleared any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgvAdd = null;
    target.imgvDel = null;
  }
}
