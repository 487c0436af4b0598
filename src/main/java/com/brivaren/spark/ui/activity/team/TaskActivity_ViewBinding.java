package com.brivaren.spark.ui.activity.team;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.brivaren.spark.R;

public class TaskActivity_ViewBinding implements Unbinder {
  private TaskActivity target;
  private View viewImgvChack;
  private View viewTvLayer;
  private View viewTvRule;
  private View viewTvStartRecord;
  private View viewTvStopRecord;
  private View viewTvMark;
  private View viewImgvFullScreen;
  private View viewLayoutRanks;
  private View viewImgvLocation;
  private View viewImgvChatMessage;
  private View viewImgvWeather;
  private View viewImgvDisplay;

  public TaskActivity_ViewBinding(TaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TaskActivity_ViewBinding(final TaskActivity target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", TextureMapView.class);
    view = Utils.findRequiredView(source, R.id.imgv_location, "field 'imgvLocation' and method 'onViewClicked'");
    target.imgvLocation = Utils.castView(view, R.id.imgv_location, "field 'imgvLocation'", TextView.class);
    viewImgvLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgvUser1 = Utils.findRequiredViewAsType(source, R.id.imgv_user1, "field 'imgvUser1'", ImageView.class);
    target.imgvUser2 = Utils.findRequiredViewAsType(source, R.id.imgv_user2, "field 'imgvUser2'", ImageView.class);
    target.imgvUser3 = Utils.findRequiredViewAsType(source, R.id.imgv_user3, "field 'imgvUser3'", ImageView.class);
    target.layoutHeaderInfo1 = Utils.findRequiredViewAsType(source, R.id.layout_header_info1, "field 'layoutHeaderInfo1'", LinearLayout.class);
    target.layoutHeaderInfo2 = Utils.findRequiredViewAsType(source, R.id.layout_header_info2, "field 'layoutHeaderInfo2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_ranks, "field 'layoutRanks' and method 'onViewClicked'");
    target.layoutRanks = Utils.castView(view, R.id.layout_ranks, "field 'layoutRanks'", RelativeLayout.class);
    viewLayoutRanks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvLatitude = Utils.findRequiredViewAsType(source, R.id.tv_latitude, "field 'tvLatitude'", TextView.class);
    target.tvLongitude = Utils.findRequiredViewAsType(source, R.id.tv_longitude, "field 'tvLongitude'", TextView.class);
    target.tvAltitude = Utils.findRequiredViewAsType(source, R.id.tv_altitude, "field 'tvAltitude'", TextView.class);
    target.viewVoiceTag = Utils.findRequiredView(source, R.id.view_voice_tag, "field 'viewVoiceTag'");
    target.viewAdhocTag = Utils.findRequiredView(source, R.id.view_adhoc_tag, "field 'viewAdhocTag'");
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.layoutSubTask = Utils.findRequiredViewAsType(source, R.id.layout_sub_task, "field 'layoutSubTask'", LinearLayout.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tvSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_start_record, "field 'viewStartRecord' and method 'onViewClicked'");
    target.viewStartRecord = view;
    viewTvStartRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_stop_record, "field 'viewStopRecord' and method 'onViewClicked'");
    target.viewStopRecord = view;
    viewTvStopRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutHeader = Utils.findRequiredView(source, R.id.layout_header, "field 'layoutHeader'");
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_rule, "field 'tvRule' and method 'onViewClicked'");
    target.tvRule = Utils.castView(view, R.id.tv_rule, "field 'tvRule'", TextView.class);
    viewTvRule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mark, "field 'tvMark' and method 'onViewClicked'");
    target.tvMark = Utils.castView(view, R.id.tv_mark, "field 'tvMark'", TextView.class);
    viewTvMark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_chack, "field 'tvAdhoc' and method 'onViewClicked'");
    target.tvAdhoc = Utils.castView(view, R.id.imgv_chack, "field 'tvAdhoc'", TextView.class);
    viewImgvChack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_layer, "method 'onViewClicked'");
    viewTvLayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_full_screen, "method 'onViewClicked'");
    viewImgvFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_chat_message, "method 'onViewClicked'");
    viewImgvChatMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_weather, "method 'onViewClicked'");
    viewImgvWeather = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgv_display, "method 'onViewClicked'");
    viewImgvDisplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.imgvLocation = null;
    target.imgvUser1 = null;
    target.imgvUser2 = null;
    target.imgvUser3 = null;
    target.layoutHeaderInfo1 = null;
    target.layoutHeaderInfo2 = null;
    target.layoutRanks = null;
    target.tvLatitude = null;
    target.tvLongitude = null;
    target.tvAltitude = null;
    target.viewVoiceTag = null;
    target.viewAdhocTag = null;
    target.drawerLayout = null;
    target.layoutSubTask = null;
    target.tvDistance = null;
    target.tvTime = null;
    target.tvSpeed = null;
    target.viewStartRecord = null;
    target.viewStopRecord = null;
    target.layoutHeader = null;
    target.tvCount = null;
    target.tvRule = null;
    target.tvMark = null;
    target.tvAdhoc = null;

    viewImgvChack.setOnClickListener(null);
    viewImgvChack = null;
    viewTvLayer.setOnClickListener(null);
    viewTvLayer = null;
    viewTvRule.setOnClickListener(null);
    viewTvRule = null;
    viewTvStartRecord.setOnClickListener(null);
    viewTvStartRecord = null;
    viewTvStopRecord.setOnClickListener(null);
    viewTvStopRecord = null;
    viewTvMark.setOnClickListener(null);
    viewTvMark = null;
    viewImgvFullScreen.setOnClickListener(null);
    viewImgvFullScreen = null;
    viewLayoutRanks.setOnClickListener(null);
    viewLayoutRanks = null;
    viewImgvLocation.setOnClickListener(null);
    viewImgvLocation = null;
    viewImgvChatMessage.setOnClickListener(null);
    viewImgvChatMessage = null;
    viewImgvWeather.setOnClickListener(null);
    viewImgvWeather = null;
    viewImgvDisplay.setOnClickListener(null);
    viewImgvDisplay = null;
  }
}
