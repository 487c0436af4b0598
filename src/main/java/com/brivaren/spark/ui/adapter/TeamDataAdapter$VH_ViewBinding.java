/*
 * Looks up each view of a team-data row by id and stores it in the matching field of a
 * TeamDataAdapter.VH, then clears those fields again on unbind. The constructor fails at once if a
 * required view is missing or has the wrong type, and the error message names the field.
 */
package com.brivaren.spark.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivaren.spark.R;

public class TeamDataAdapter$VH_ViewBinding implements Unbinder {
  /**
   * Set to null once unbind has run, which is what makes a second unbind throw.
   */
  private TeamDataAdapter.VH target;

  @UiThread
  public TeamDataAdapter$VH_ViewBinding(TeamDataAdapter.VH target, View source) {
    this.target = target;

    target.imgv = Utils.findRequiredViewAsType(source, R.id.imgv, "field 'imgv'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    target.tvMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tv_max_speed, "field 'tvMaxSpeed'", TextView.class);
    target.tvAvgSpeed = Utils.findRequiredViewAsType(source, R.id.tv_avg_speed, "field 'tvAvgSpeed'", TextView.class);
    target.tvSumAltitude = Utils.findRequiredViewAsType(source, R.id.tv_sum_altitude, "field 'tvSumAltitude'", TextView.class);
    target.tvFreq = Utils.findRequiredViewAsType(source, R.id.tv_freq, "field 'tvFreq'", TextView.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tvSource'", TextView.class);
  }

  /**
   * Works only once per binding. It clears the stored target first, then nulls every view field so
   * the holder no longer references the row's views. Overrides must call through to this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    TeamDataAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgv = null;
    target.tvName = null;
    target.tvDate = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvSpeed = null;
    target.tvMaxSpeed = null;
    target.tvAvgSpeed = null;
    target.tvSumAltitude = null;
    target.tvFreq = null;
    target.tvSource = null;
  }
}
