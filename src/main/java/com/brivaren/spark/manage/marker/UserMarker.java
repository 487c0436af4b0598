/*
 * Draws one user on the map as a marker whose icon is rendered from an inflated portrait layout,
 * plus, while the user is in SOS or warning state, a separate SOS or early-warning marker with an
 * animated wave at the same point. generateMarker builds these pieces, and setData and
 * updateMarker rebuild the icon and SOS pieces only when a string key built from the user fields
 * changes. loadUserProtrit fetches the avatar on the io scheduler and redraws the icon on the main
 * thread once it arrives. The portrait marker is created only for users that are not self.
 * remove() stops the wave, removes both markers, disposes pending avatar loads and recycles the
 * avatar bitmap.
 */
package com.brivaren.spark.manage.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.DisplayUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.map.AMapWave;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.MarkerBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class UserMarker extends CenterMarker {

    private static final String TAG = UserMarker.class.getSimpleName();
    /**
     * Avatar loaded by loadUserProtrit and drawn into the portrait icon; recycled and cleared in
     * remove().
     */
    private Bitmap bitmap;
    /**
     * Last requested avatar URL, compared in loadUserProtrit so the same URL is not fetched twice.
     */
    private String imgUrl;
    /**
     * Created on the first avatar load; remove() clears it, disposing any load still running.
     */
    private CompositeDisposable disposables;
    /**
     * wave and sosMarker are created and dropped together, only while the user is in SOS or
     * warning state; userMarker exists only for users that are not self.
     */
    AMapWave wave;
    Marker sosMarker;
    Marker userMarker;

    /**标记上显示的距离文字，居中时不显示*/
    private String distanceStr;

    public UserMarker(Context context,AMap aMap,MarkerBean data,MyLatlng latLng){
        super(context,aMap,data,latLng);
    }

    @Override
    public void setData(MarkerBean data,MyLatlng point) {
        // User info is a precondition here, unlike updateMarker, which silently ignores a bean
        // without it.
        if (data.getUserInfo() == null) {
            throw new NullPointerException("用户信息不能为空");
        }
        // Position is applied to every existing piece on each call, whether or not the user info
        // changed.
        this.latLng = point;
        if (userMarker != null) {
            userMarker.setPosition(point.latLng());
        }
        if (sosMarker != null) {
            sosMarker.setPosition(point.latLng());
        }
        if (wave != null) {
            wave.setPosition(point.latLng());
        }
        // Redraw is decided by comparing userKey strings, so a change in any field that userKey
        // joins, such as going offline, triggers resetMarkerView and refreshSos, while unchanged
        // fields skip both.
        boolean updateUserInfo = !userKey(this.data.getUserInfo()).equals(userKey(data.getUserInfo()));
        if (updateUserInfo) {
            this.data = data.copy();
            if (userMarker != null) {
                userMarker.setObject(this.data);
            }
            resetMarkerView();
            refreshSos();
        }
        // Called on every update; loadUserProtrit itself returns early when the URL matches the
        // last one requested.
        loadUserProtrit(data.getUserInfo().getAvatarUrl());
    }

    /**
     * Same user-info refresh as setData, but the marker positions are left unchanged.
     */
    public void updateMarker(MarkerBean data){
        if (data.getUserInfo() == null) {
            return;
        }
        boolean updateUserInfo = !userKey(this.data.getUserInfo()).equals(userKey(data.getUserInfo()));
        if (updateUserInfo) {
            this.data = data.copy();
            if (userMarker != null) {
                userMarker.setObject(this.data);
            }
            resetMarkerView();
            refreshSos();
        }
        loadUserProtrit(data.getUserInfo().getAvatarUrl());
    }

    public void setDistanceStr(String distanceStr) {
        // Null-aware change check: null to null and equal strings return early, so resetMarkerView
        // only runs when the shown text would differ.
        if (distanceStr == null && this.distanceStr == null){
            return;
        }
        if (distanceStr != null && distanceStr.equals(this.distanceStr)){
            return;
        }
        this.distanceStr = distanceStr;
        resetMarkerView();
    }

    /**
     * 将当前标记设置为地图中心标记
     */
    @Override
    public void setCenter(boolean isCenter){
        // Centering changes the icon background and hides the distance text, so the icon is
        // redrawn only on an actual change.
        if (this.isCenter == isCenter){
            return;
        }
        this.isCenter = isCenter;
        resetMarkerView();
    }

    @Override
    void generateMarker() {
        // Called to build the map objects from the current data and latLng.
        CommonLog.i(TAG,"generateMarker()");
        UserInfo user = data.getUserInfo();
        if (!user.isSelf()){
            userMarker = createUserMarker();
            userMarker.setObject(data);
        }
        if (user.isSos() || user.isWarning()){
            // When a user is both SOS and warning, the early-warning marker is the one chosen.
            sosMarker = user.isWarning() ? AMapUtils.createEarlyWarningMarker(aMap,latLng.latLng()):AMapUtils.createSosMarker(aMap,latLng.latLng());
            wave = new AMapWave(aMap,latLng.latLng());
            wave.setMaxValue(10);
            wave.setNumberOfWave(4);
            wave.startAnimator();
        }
        // Starts the first avatar load; the icon is redrawn when it arrives.
        loadUserProtrit(user.getAvatarUrl());
    }

    @Override
    public void remove(){
        if (wave != null){
            wave.stopAnimator();
        }
        if (sosMarker != null){
            sosMarker.remove();
        }
        if (userMarker != null){
            userMarker.remove();
        }
        if (disposables != null){
            disposables.clear();
        }
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        this.wave = null;
        this.sosMarker = null;
        this.userMarker = null;
        this.bitmap = null;
    }

    /**
     * Null URLs and repeats of the last requested URL are ignored; otherwise the new URL is
     * remembered and a fetch of a 200x200 bitmap is queued on the shared disposables.
     */
    public void loadUserProtrit(String newUrl){
        if (newUrl == null){
            return;
        }
        if (newUrl.equals(imgUrl)){
            return;
        }
        this.imgUrl = newUrl;
        if (disposables == null){
            disposables = new CompositeDisposable();
        }
        disposables.add(Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            // The Glide get() call blocks, which is why this runs on the io scheduler. The field
            // is assigned in the subscriber below, which reads it through resetMarkerView.
            try {
                emitter.onNext(Bitmap.createBitmap(Glide.with(SparkApplication.getCtx()).asBitmap().override(200, 200)
                        .load(imgUrl).submit().get()));
                emitter.onComplete();
            } catch (Exception e) {
                // remove() disposes the load and interrupts get(); the error then has no receiver.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // The bitmap is kept even when there is no portrait marker, so a later
                    // createMarkerBitmap can still draw it.
                    UserMarker.this.bitmap = bitmap;
                    if (UserMarker.this.userMarker == null){
                        return;
                    }
                    resetMarkerView();
                }, e -> {}));
    }

    private String userKey(UserInfo userInfo) {
        // Fields are joined with separators, so two users differ in key whenever any listed field
        // differs; the cast requires the user info to be a TaskUser, otherwise a
        // ClassCastException is thrown.
        return userInfo.getId()+";"+userInfo.getName()+';'+userInfo.getUserName()+';'+userInfo.getAvatar()+";"+userInfo.isSos()+';'+(userInfo.isOnline()||userInfo.isDeviceOnline())+";"+((TaskUser)userInfo).isBelongToCurrentTask()+";"+userInfo.isSelf()+";"+userInfo.getRemarkName()+';'+userInfo.getActivityRemarkName()+";"+userInfo.getEarlyWarningStatus()+";"+userInfo.isReachTarget();
    }

    private void resetMarkerView(){
        // The bitmap is rendered even when userMarker is null, but it is only applied to an
        // existing portrait marker.
        Bitmap mapBmp = createMarkerBitmap();
        float dp = DisplayUtils.dip2px(context,21);
        // Horizontal anchor puts the map point half of 21dp in from the icon's left edge: at 2x
        // density 21dp is 42px, half is 21px, and a 210px-wide icon gives 21/210 = 0.1; vertically
        // it is centered.
        float anchor = anchor(dp * 0.5f / mapBmp.getWidth());
        if (userMarker != null){
            userMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapBmp));
            userMarker.setAnchor(anchor,0.5f);
        }
    }

    public Marker createUserMarker(){
        Bitmap mapBmp = createMarkerBitmap();
        float dp = DisplayUtils.dip2px(context,21);
        float anchor = anchor(dp * 0.5f / mapBmp.getWidth());
        MarkerOptions mo = new MarkerOptions().anchor(anchor,0.5f).position(latLng.latLng()).zIndex(10.0f).icon(BitmapDescriptorFactory.fromBitmap(mapBmp));
        return aMap.addMarker(mo);
    }

    /**
     * Renders the portrait layout off-screen: inflate, fill from data, distanceStr, isCenter and
     * bitmap, measure unspecified so it wraps its content, lay out at that size, and return the
     * drawing cache.
     */
    Bitmap createMarkerBitmap(){
        View view = View.inflate(context, R.layout.map_protrait_marker,null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDistance = view.findViewById(R.id.tv_distance);
        ImageView imgPhoto = view.findViewById(R.id.img_photo);
        View layoutContent = view.findViewById(R.id.layout_content);

        tvTitle.setText(data.getUserInfo().getMapMarkerName());
        // Distance text shows only when the marker is not centered and a distance string is set.
        tvDistance.setVisibility(isCenter || distanceStr == null ? View.GONE : View.VISIBLE);
        tvDistance.setText(distanceStr == null ? "" : distanceStr);
        view.setBackgroundResource(isCenter ? R.drawable.shape_map_mine_marker_bg : R.drawable.shape_100_white);
        // When the user has reached the target, the content block is hidden, and title and
        // distance are also hidden below.
        layoutContent.setVisibility(data.getUserInfo().isReachTarget() ? View.GONE : View.VISIBLE);
        float aplha = 1;
        try {
            TaskUser taskUser = (TaskUser) data.getUserInfo();
            // Users that are not self and have neither app nor device online are drawn at half
            // opacity; if the cast fails the exception is printed and full opacity is kept.
            aplha = taskUser.isSelf() || taskUser.isOnline() || taskUser.isDeviceOnline() ? 1 : 0.5f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgPhoto.setAlpha(aplha);
        tvTitle.setAlpha(aplha);
        tvDistance.setAlpha(aplha);
        if (bitmap != null && !bitmap.isRecycled()) imgPhoto.setImageBitmap(bitmap);
        if (data.getUserInfo().isReachTarget()) {
            tvTitle.setVisibility(View.GONE);
            tvDistance.setVisibility(View.GONE);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //执行计算任务
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Brings the SOS pieces in line with the current state: removes marker and wave when SOS and
     * warning are both off, creates them when either turns on and none exist.
     */
    void refreshSos(){
        UserInfo user = data.getUserInfo();
        if (user == null){
            return;
        }
        if (sosMarker != null && !(user.isSos() || user.isWarning())){
            sosMarker.remove();
            wave.stopAnimator();
            sosMarker = null;
            wave = null;
        } else if (sosMarker == null && (user.isSos() || user.isWarning())) {
            sosMarker = user.isWarning() ? AMapUtils.createEarlyWarningMarker(aMap,latLng.latLng()):AMapUtils.createSosMarker(aMap,latLng.latLng());
            wave = new AMapWave(aMap,latLng.latLng());
            wave.setMaxValue(10);
            wave.setNumberOfWave(4);
            wave.startAnimator();
        }
    }

    /**
     * Self users get a fixed horizontal anchor of -0.3 instead of the computed fraction.
     */
    float anchor(float anchor){
        return  data.getUserInfo().isSelf() ? -0.3f : anchor;
    }

    @Override
    public void setVisiable(boolean b) {
        if (userMarker != null){
            userMarker.setVisible(b);
        }
        if (sosMarker != null){
            sosMarker.setVisible(b);
        }
        if (wave != null){
            wave.setVisiable(b);
        }
    }
}
