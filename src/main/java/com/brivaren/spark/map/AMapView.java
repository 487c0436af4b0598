/*
 * Wraps an AMap MapView and a row of overlay icons in one RelativeLayout. Every constructor
 * inflates view_map into it. The host must forward its lifecycle calls (onCreate, onResume,
 * onPause, onSaveInstanceState, onDestroy) to this view, which passes them on to the MapView. Icon
 * clicks are throttled and passed to the single listener given through setOnClickListener, with
 * the clicked icon as the argument, so that listener tells icons apart by view. Each icon can be
 * hidden or shown on its own.
 */
package com.brivaren.spark.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.brivaren.spark.R;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.concurrent.TimeUnit;

public class AMapView extends RelativeLayout {
    private MapView mMapView;

    ImageView imgMessage;
    ImageView imgWether;
    ImageView imgLayers;
    ImageView imgTrace;
    ImageView imgScreen;
    ImageView imgLocation;
    ImageView imgAction;
    ImageView imgRescue;

    public AMapView(Context context) {
        super(context);
        initView();
    }

    public AMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children directly to this layout, so
        // the findViewById calls below search it.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_map, this);
        mMapView = itemView.findViewById(R.id.map_view);
        imgMessage = itemView.findViewById(R.id.img_message);
        imgWether = itemView.findViewById(R.id.img_wether);
        imgLayers = itemView.findViewById(R.id.img_layers);
        imgTrace = itemView.findViewById(R.id.img_trace);
        imgScreen = itemView.findViewById(R.id.img_screen);
        imgLocation = itemView.findViewById(R.id.img_location);
        imgAction = itemView.findViewById(R.id.img_action);
        imgRescue = itemView.findViewById(R.id.img_rescue);

        // Turns off the map's built-in location button and keeps its zoom controls; imgLocation is
        // a separate icon of this layout.
        mMapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(true);

        clickFilter(imgMessage);
        clickFilter(imgWether);
        clickFilter(imgWether);
        clickFilter(imgLayers);
        clickFilter(imgTrace);
        clickFilter(imgScreen);
        clickFilter(imgLocation);
        clickFilter(imgAction);
        clickFilter(imgRescue);
    }

    /**
     * Read at click time, not captured, so a listener set after construction still gets icon
     * clicks; while it is null, icon clicks are dropped.
     */
    private View.OnClickListener onClickListener;
    @Override
    public void setOnClickListener(OnClickListener l) {
        // super also makes this layout clickable with the same listener, so taps on its background
        // reach it too, unthrottled and with this view as the argument.
        super.setOnClickListener(l);
        onClickListener = l;
    }

    public AMap getMap() {
        return mMapView.getMap();
    }

    /**
     * Forward from the host's onCreate with its saved state bundle.
     */
    public final void onCreate(Bundle savedInstanceState) {
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * Hidden icons use INVISIBLE, so they keep their layout space and the other icons do not
     * shift.
     */
    public void showMessageIcon(boolean isVisiable) {
        imgMessage.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showWetherIcon(boolean isVisiable) {
        imgWether.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showLayersIcon(boolean isVisiable) {
        imgLayers.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showTraceIcon(boolean isVisiable) {
        imgTrace.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showFullscreenIcon(boolean isVisiable) {
        imgScreen.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showLocationIcon(boolean isVisiable) {
        imgLocation.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showActionIcon(boolean isVisiable) {
        imgAction.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }
    public void showRescueIcon(boolean isVisiable) {
        imgRescue.setVisibility(isVisiable?VISIBLE:INVISIBLE);
    }

    /**
     * throttleFirst passes the first click and drops further clicks for one second. Taps at 0 s,
     * 0.4 s and 1.2 s deliver only the ones at 0 s and 1.2 s.
     */
    private void clickFilter(View view) {
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((it) -> {
                    if(onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                });
    }
}
