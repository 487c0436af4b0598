/*
 * Draws a pulsing set of filled, borderless circles around one map point. startAnimator adds
 * numberOfWave circles and a looping 10-second ValueAnimator. Each update grows every radius and
 * wraps it back to zero, with the circles spread evenly in phase. stopAnimator cancels the
 * animator and removes the circles, after which startAnimator can run again. Color and wave count
 * take effect only at the next start.
 */
package com.brivaren.spark.map;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;

public class AMapWave {
    private AMap aMap;
    private LatLng latLng;
    private int numberOfWave = 4;
    private int color = 0x55EE3323;
    private Circle[] circles = null;
    private ValueAnimator valueAnimator;
    private int maxValue = 200;

    public AMapWave(AMap map, LatLng latLng) {
        this.aMap = map;
        this.latLng = latLng;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setNumberOfWave(int numberOfWave) {
        this.numberOfWave = numberOfWave;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Returns early while already running, so repeated calls don't add more circles.
     */
    public void startAnimator() {
        if (valueAnimator != null) {
            return;
        }
        if(circles != null) {
            return;
        }
        circles = new Circle[numberOfWave];
        for(int i=0; i<circles.length; i++) {
            circles[i] = aMap.addCircle(new CircleOptions().
                    center(latLng).
                    fillColor(color).
                    strokeWidth(0));
        }

        // The animated value moves linearly from 0 to maxValue*10 once every 10 s, then restarts
        // from 0.
        valueAnimator = ValueAnimator.ofInt(0, maxValue * 10);
        valueAnimator.setDuration(10_000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setEvaluator(new IntEvaluator());
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float zoom = aMap.getCameraPosition().zoom;
            // scale radii with the current zoom level so the waves keep their on-screen size
            double coe = Math.pow(2, 20d - zoom) * 10;
            // Example at zoom 20 with maxValue 200 and 4 waves: coe is 10, maxRadius is 200, and
            // offset runs from 0 to 200 over each cycle. At value 0 the radii are 0, 50, 100 and
            // 150, and the modulo wraps a radius that reaches maxRadius back to 0. At zoom 19 coe
            // doubles to 20, so every radius doubles.
            double maxRadius = coe * maxValue / 10d;
            double offset = coe * (int)(animation.getAnimatedValue()) / 100d;
            for(int i=0; i<circles.length; i++) {
               double r = (offset + (maxRadius * i / numberOfWave)) % maxRadius;
                circles[i].setRadius(r);
            }
        });
        valueAnimator.start();
    }

    public void stopAnimator() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if(circles != null) {
            for(Circle circle : circles) {
                circle.remove();
            }
            circles = null;
        }
    }

    /**
     * Moves the existing circles only; the stored center is not updated, so starting again after
     * stopAnimator uses the constructor position.
     */
    public void setPosition(LatLng latLng) {
        if (circles == null) {
            return;
        }
        for(int i=0; i<circles.length; i++) {
            circles[i].setCenter(latLng);
        }
    }

    public void setVisiable(boolean visiable) {
        if (circles == null) {
            return;
        }
        for (int i=0; i<circles.length; i++) {
            if(circles[i] != null) {
                circles[i].setVisible(visiable);
            }
        }
    }
}
