/*
 * Builds a side panel that lets the user switch the map between normal and satellite and toggle
 * high-accuracy location. The content is built in the constructor against the given map, and
 * show() places it at the end edge at 65% of screen width. While the panel is open the host window
 * is dimmed by animating its alpha from 1 to 0.5, and the dismiss listener animates it back to 1.
 * The context must be an Activity, because the dimming casts it to reach its window.
 */
package com.brivaren.spark.map;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.amap.api.maps.AMap;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.ui.view.InclusiveRadioGroup;

import java.lang.reflect.Field;

public class AMapPopupWindow extends PopupWindow {

    private Context mContext;

    public AMapPopupWindow(Context context,AMap aMap) {
        this.mContext = context;
        fitPopupWindowOverStatusBar(true);
        initPopupWindow(aMap);
    }

    /**
     * 让PopupWindow覆盖状态栏
     */
    public void fitPopupWindowOverStatusBar(boolean need) {
        // Sets PopupWindow's private mLayoutInScreen field by reflection; if the field is missing
        // or access fails, the exception is printed and the popup keeps its default layout.
        try {
            Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            mLayoutInScreen.setAccessible(need);
            mLayoutInScreen.set(this,need);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void initPopupWindow(AMap aMap) {
        View content = View.inflate(mContext, R.layout.popup_window_map,null);
        setContentView(content);
        //变大时自适应顶起输入框，变小时自适应隐藏输入框
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080px-wide screen gives a panel 702px wide.
        setWidth((int) (metrics.widthPixels*0.65));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Together with the transparent background and outside touchability, a touch outside the
        // panel dismisses it.
        setFocusable(true);

        InclusiveRadioGroup radioGroup = content.findViewById(R.id.group_map_type);
        // Any map type other than satellite checks the normal option.
        if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE){
            radioGroup.check(R.id.rbtn_satellite);
        }else {
            radioGroup.check(R.id.rbtn_normal);
        }
        // The listener is attached after the initial check, so setting the initial state does not
        // call setMapType.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rbtn_normal:
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.rbtn_satellite:
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    break;
                default:
                    break;
            }
        });
        // Undoes the dimming started in show() over the same 200 ms.
        setOnDismissListener(()->{
            ValueAnimator animator = ValueAnimator.ofFloat(0.5f,1.0f).setDuration(200);
            animator.addUpdateListener(animation -> {
                float alpha = (float) animation.getAnimatedValue();
                setBackgroundAlpha(alpha);
            });
            animator.start();
        });

        Switch switchLocationModel = content.findViewById(R.id.switch_location_model);
        // Preference value 1 means high accuracy, matching the mapping ALocationManager uses.
        boolean hightAccuracy = PreferenceUtil.getInt("location_model",0) == 1;
        switchLocationModel.setChecked(hightAccuracy);
        switchLocationModel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The choice is saved first and then applied; ALocationManager restarts the client
            // only if continuous location is in use.
            PreferenceUtil.putInt("location_model",isChecked ? 1 : 0);
            ALocationManager.get().setLocationModel(isChecked ? 1:0);
        });
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.END, 0, 0);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f,0.5f).setDuration(200);
        animator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            setBackgroundAlpha(alpha);
        });
        animator.start();
    }

    /**
     * Changes the alpha of the whole host Activity window.
     */
    private void setBackgroundAlpha(float alpha){
        WindowManager.LayoutParams params = ((Activity)mContext).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity)mContext).getWindow().setAttributes(params);
    }
}
