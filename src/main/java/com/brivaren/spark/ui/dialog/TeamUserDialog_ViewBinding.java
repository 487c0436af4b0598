/*
 * Connects TeamUserDialog's @BindView fields and its @OnClick handler to the views of its layout.
 * ButterKnife.bind(dialog) creates it through the one-argument constructor, which searches the
 * dialog window's decor view. Each required view is looked up by id and cast to the field's type,
 * and the lookup fails with an exception naming the field when the layout lacks it. Every
 * clickable view gets a debouncing listener that forwards to onViewClicked. The clickable views
 * are kept here so unbind can detach their listeners and clear the dialog's fields, and unbind may
 * run only once.
 */
package com.brivaren.spark.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.view.CircleImageView;

public class TeamUserDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private TeamUserDialog target;

  /**
   * Clickable views are held only so unbind can remove their listeners; imgvCloseView has no
   * matching field in the dialog.
   */
  private View tvSetCenterView;
  private View tvNameView;
  private View tvGogoView;
  private View tvShowTrackView;
  private View tvRecuredView;
  private View tvDirectionView;
  private View imgvCloseView;

  @UiThread
  public TeamUserDialog_ViewBinding(TeamUserDialog target) {
    // Searches the decor view, so the dialog's content must already be set when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamUserDialog_ViewBinding(final TeamUserDialog target, View source) {
    this.target = target;

    View view;
    // Views that are both fields and click targets are found once, cast and kept. The description
    // string appears in the error when the id is missing or the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_set_center, "field 'tvSetCenter' and method 'onViewClicked'");
    target.tvSetCenter = Utils.castView(view, R.id.tv_set_center, "field 'tvSetCenter'", TextView.class);
    tvSetCenterView = view;
    // DebouncingOnClickListener ignores further taps until the main thread runs its posted reset,
    // so a rapid double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views use findRequiredViewAsType, which combines the lookup and the cast and
    // keeps no extra reference.
    target.imgv = Utils.findRequiredViewAsType(source, R.id.imgv, "field 'imgv'", CircleImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'onViewClicked'");
    target.tvName = Utils.castView(view, R.id.tv_name, "field 'tvName'", TextView.class);
    tvNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvAltitude = Utils.findRequiredViewAsType(source, R.id.tv_altitude, "field 'tvAltitude'", TextView.class);
    target.tvFreq = Utils.findRequiredViewAsType(source, R.id.tv_send_freq, "field 'tvFreq'", TextView.class);
    target.tvLatlng = Utils.findRequiredViewAsType(source, R.id.tv_latlng, "field 'tvLatlng'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_gogo, "field 'tvGogo' and method 'onViewClicked'");
    target.tvGogo = Utils.castView(view, R.id.tv_gogo, "field 'tvGogo'", TextView.class);
    tvGogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvRecvFreq = Utils.findRequiredViewAsType(source, R.id.tv_recv_freq, "field 'tvRecvFreq'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_show_track, "field 'tvShowTrack' and method 'onViewClicked'");
    target.tvShowTrack = Utils.castView(view, R.id.tv_show_track, "field 'tvShowTrack'", TextView.class);
    tvShowTrackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rescued, "field 'tvRecured' and method 'onViewClicked'");
    target.tvRecured = Utils.castView(view, R.id.tv_rescued, "field 'tvRecured'", TextView.class);
    tvRecuredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_direction, "field 'tvDirection' and method 'onViewClicked'");
    target.tvDirection = Utils.castView(view, R.id.tv_direction, "field 'tvDirection'", TextView.class);
    tvDirectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The close icon has only a click handler and no field, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.imgv_close, "method 'onViewClicked'");
    imgvCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamUserDialog target = this.target;
    // A second unbind fails here instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views from the dialog; after this, any use of them in the
    // dialog throws NullPointerException.
    target.tvSetCenter = null;
    target.imgv = null;
    target.tvName = null;
    target.tvDeviceName = null;
    target.tvAltitude = null;
    target.tvFreq = null;
    target.tvLatlng = null;
    target.tvGogo = null;
    target.tvRecvFreq = null;
    target.tvShowTrack = null;
    target.tvDesc = null;
    target.tvRecured = null;
    target.tvDirection = null;

    // Removing the listeners drops the views' references back to the dialog, held through the
    // anonymous classes.
    tvSetCenterView.setOnClickListener(null);
    tvSetCenterView = null;
    tvNameView.setOnClickListener(null);
    tvNameView = null;
    tvGogoView.setOnClickListener(null);
    tvGogoView = null;
    tvShowTrackView.setOnClickListener(null);
    tvShowTrackView = null;
    tvRecuredView.setOnClickListener(null);
    tvRecuredView = null;
    tvDirectionView.setOnClickListener(null);
    tvDirectionView = null;
    imgvCloseView.setOnClickListener(null);
    imgvCloseView = null;
  }
}
