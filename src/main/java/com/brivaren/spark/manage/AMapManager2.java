/*
 * Keeps the overlays an AMap shows for moving points: one marker per point id, tag markers held
 * apart, per-user track polylines, distance lines between center points and other points, and a
 * direction start/end pair with a dotted guide line. Callers feed positions through
 * updateLocation, which creates or updates the marker, refreshes distance labels and lines,
 * extends the track when the location is flagged for recording, moves the dotted direction line,
 * and refits the camera at most once every three seconds while auto-fit is on. All maps are keyed
 * by bean id and share the center set and the task and track visibility maps, so every add and
 * delete path has to keep them in step. A touch listener pauses auto-fit during a gesture and
 * leaves it off after a drag.
 */
package com.brivaren.spark.manage;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.marker.BaseMarker;
import com.brivaren.spark.manage.marker.DistanceLine;
import com.brivaren.spark.manage.marker.TagMarker;
import com.brivaren.spark.manage.marker.TargetMarker;
import com.brivaren.spark.manage.marker.TaskMarker;
import com.brivaren.spark.manage.marker.TrackLine;
import com.brivaren.spark.manage.marker.UserMarker;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.DirectionInfo;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.bean.MarkerBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：地图标记管理类
 */

public class AMapManager2 {

    private static final String TAG = AMapManager2.class.getSimpleName();

    private AMap aMap;
    private Context context;

    /**
     * 地图标记 MyLatlng Marker、Line
     */
    private Map<String, BaseMarker> markerMap;

    /**
     * TAG标记
     **/
    private Map<String, BaseMarker> tagMarkerMap;

    /**
     * 轨迹线
     **/
    private Map<String, TrackLine> trackLineMap;

    /**
     * 轨迹的显示和隐藏
     **/
    private Map<String, Boolean> trackVisualMap;

    /**
     * 距离线
     **/
    private List<DistanceLine> lineBeans;

    /**
     * When true, updateLocation may call justToCenter; the touch listener and setAutoJustScreen
     * change it.
     */
    private boolean isAutoJustScreen;//自动调整地图视窗
    /**
     * Holds the value isAutoJustScreen had when a finger went down, so a tap without movement can
     * restore it on ACTION_UP.
     */
    private boolean tmpIsAutoJustScreen = false;//自动调整地图视窗

    // 调整中心用户
    private Map<String, MarkerBean> centerUserMap;

    // 线段显示开关
    private boolean isShowLine = false;

    /**
     * Every collection is created here, including tmpLatlngs and taskVisualMap declared further
     * down, so no method meets a null collection; distance lines start switched off and auto-fit
     * starts on.
     */
    public AMapManager2(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;

        isShowLine = false;
        markerMap = new HashMap<>();
        lineBeans = new ArrayList<>();
        trackLineMap = new HashMap<>();
        centerUserMap = new HashMap<>();
        tagMarkerMap = new HashMap<>();
        tmpLatlngs = new ArrayList<>(50);
        taskVisualMap = new HashMap<>();
        trackVisualMap = new HashMap<>();
        isAutoJustScreen = true;
        // Touch sequence: DOWN saves auto-fit and turns it off, MOVE marks a drag, UP restores the
        // saved value after a plain tap but keeps auto-fit off after a drag, so a panned view
        // stays put until setAutoJustScreen(true) is called.
        this.aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
              switch(motionEvent.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                      tmpIsAutoJustScreen = isAutoJustScreen;
                      isAutoJustScreen = false;
                      isMapTouchMove = false;
                      break;
                  case MotionEvent.ACTION_UP:
                      if(isMapTouchMove) {
                          isAutoJustScreen = false;
                      } else {
                          isAutoJustScreen = tmpIsAutoJustScreen;
                      }
                      break;
                  case MotionEvent.ACTION_MOVE:
                      isMapTouchMove = true;
                      break;
                  default:break;
              }
            }
        });
    }

    /**
     * 添加一条线段
     */
    protected void addLine(MarkerBean bean, MyLatlng latlng, MarkerBean otherBean, MyLatlng otherLatlng) {
        CommonLog.i(TAG, "addLine()");
        // Nothing is drawn while the switch is off; showLines(true) later rebuilds every line
        // through resetLines.
        if(!isShowLine) {
            return;
        }

        // A pair that already has a line, as judged by isEqualLine, is not drawn a second time.
        DistanceLine existLine = getUserLine(bean, otherBean);
        if (existLine != null) {
            CommonLog.i(TAG, String.format("线段[%s][%s]已经存在", bean.getId(), otherBean.getId()));
            return;
        }

        // 两端都是任务或目标载点时不连线
        if((bean.getType() != MarkerBean.Type.TASK && bean.getType() != MarkerBean.Type.TARGET) || (otherBean.getType() != MarkerBean.Type.TASK && otherBean.getType() != MarkerBean.Type.TARGET)) {
            // A line is drawn when at least one end is neither TASK nor TARGET: TASK to USER is
            // drawn, TASK to TARGET is skipped.
            DistanceLine line = new DistanceLine(aMap, bean, otherBean, latlng, otherLatlng);
            lineBeans.add(line);
        }
    }

    /**
     * 批量添加线段
     */
    protected void addLines(MarkerBean bean, MyLatlng latlng) {

        // 判断是否存在中心用户
        if (centerUserMap.isEmpty()) {
            // Lines only ever run to or from a center, so with no center there is nothing to add.
            return;
        }

        // Tags never get distance lines.
        if(bean.getType() == MarkerBean.Type.TAG) {
            return;
        }

        // A TASK or TARGET that is not a center is skipped on arrival; it only gets a line when a
        // center is later walked in the branch below.
        if(bean.getType() != MarkerBean.Type.USER && !centerUserMap.containsKey(bean.getId())) {
            return;
        }

        // A center is joined to every other marker in markerMap; any other point is joined to each
        // center that already has a marker.
        if(centerUserMap.containsKey(bean.getId())) {
            // 是中心载点
            // 计算所有连线
            for(BaseMarker marker : markerMap.values()) {
                // Skips the center itself, which would otherwise become a zero-length line to
                // itself.
                if(marker.getData().getId().equals(bean.getId())) {
                    continue;
                }
                addLine(bean, latlng, marker.getData(), marker.getLatLng());
            }
        } else {
            // 计算 bean 到 centerBean 的连线
            for(MarkerBean center : centerUserMap.values()) {
                if(center.getId().equals(bean.getId())) {
                    continue;
                }

                // A center without a marker yet is skipped; its lines appear once it is located
                // and addLines runs for it as a center.
                BaseMarker centerMarker = markerMap.get(center.getId());
                if(centerMarker != null) {
                    // The center is passed as the first end, matching the order used in the center
                    // branch.
                    addLine(centerMarker.getData(), centerMarker.getLatLng(), bean, latlng);
                }
            }
        }

    }

    /**
     * 更新一条线段
     */
    protected void updateLine(DistanceLine line, MarkerBean bean, MyLatlng latlng) {
        line.setData(bean, latlng);
    }

    /**
     * 批量更新线段
     */
    protected void updateLines(MarkerBean bean, MyLatlng latlng) {
        // Both guards mirror addLines: no switch or no center means no lines to move.
        if(!isShowLine) {
            return;
        }
        if (centerUserMap.isEmpty()) {
            return;
        }

        // 更新当前载点地图相关的线段
        List<DistanceLine> lines = getUserLines(bean);
        for (DistanceLine line : lines) {
            updateLine(line, bean, latlng);
        }
    }

    /** 添加标记物 **/
    protected void addUserMarker(MarkerBean bean, MyLatlng location) {
        CommonLog.i(TAG, "addUserMarker() ### " + bean.getId());
        BaseMarker marker = null;

        // A USER marker is visible when its location has no taskId; otherwise it follows
        // taskVisualMap, where an unregistered task counts as hidden.
        if (bean.getType() == MarkerBean.Type.USER) {
            marker =  new UserMarker(context, aMap, bean, location);
            if(location.taskId == null) {
                marker.setVisiable(true);
            }else {
                marker.setVisiable(isShowTaskPoints(location.taskId));
            }
            // Restores the center flag for a point chosen as center before its first location
            // arrived.
            if(centerUserMap.containsKey(bean.getId())) {
                ((UserMarker)marker).setCenter(true);
            }

        } else if (bean.getType() == MarkerBean.Type.TAG) {
            marker = new TagMarker(context, aMap, bean, location);

        } else if (bean.getType() == MarkerBean.Type.TARGET) {
            marker = new TargetMarker(context, aMap, bean, location);

        } else if (bean.getType() == MarkerBean.Type.TASK) {
            marker = new TaskMarker(context, aMap, bean, location);
        }

        // Any type other than USER, TAG, TARGET or TASK yields no marker and nothing is stored.
        if (marker == null) {
            CommonLog.w(TAG, "create Marker failed !");
            return;
        }
        // Stored by bean id, the key every later lookup, update and delete uses.
        markerMap.put(bean.getId(), marker);
    }

    /**
     * 添加用户轨迹
     **/
    protected void addTrackLine(MarkerBean bean, List<MyLatlng> locations) {
        CommonLog.i(TAG, "addTrackLine()");
        // Tracks exist only for USER points.
        if(bean.getType() != MarkerBean.Type.USER) {
            CommonLog.w(TAG, "markerbean is not user type");
            return;
        }

        // 判断是否已经存在轨迹
        TrackLine trackBean = getTrackLine(bean);
        // An existing track is left untouched here; initTrackLine replaces its points instead.
        if (trackBean != null) {
            CommonLog.e(TAG, "trackBean is not null ### " + bean.getId());
            return;
        }

        trackBean = new TrackLine(aMap, bean, locations);
        // The own track is shown by default and that choice is stored once, so a later
        // showTrack(false) still applies when the track is rebuilt; other users follow
        // trackVisualMap and default to hidden.
        if(bean.getUserInfo().isSelf()) {//自己轨迹默认显示
            if(trackVisualMap.containsKey(bean.getId())) {
                trackBean.setShow(trackVisualMap.get(bean.getId()));
            }else{
                trackBean.setShow(true);
                trackVisualMap.put(bean.getId(), true);
            }
        } else {
            trackBean.setShow(isShowTrack(bean));
        }
        trackLineMap.put(bean.getId(), trackBean);
    }

    /**
     * 删除用户轨迹
     **/
    protected void deleteTrackLine(MarkerBean bean) {
        CommonLog.i(TAG, "deleteTrackLine()");

        // The entry is dropped from the map and the overlay removed from the map view; the
        // visibility choice in trackVisualMap is kept.
        TrackLine trackLine = trackLineMap.get(bean.getId());
        if (trackLine != null) {
            trackLineMap.remove(bean.getId());
            trackLine.remove();
        }
    }

    /** 通过数据找到对应的轨迹 **/
    TrackLine getTrackLine(MarkerBean bean) {
        return trackLineMap.get(bean.getId());
    }

    /** 更新轨迹 **/
    protected void updateTrackLine(MarkerBean bean, MyLatlng location) {
        TrackLine trackLine = trackLineMap.get(bean.getId());
        if (trackLine != null) {
            trackLine.setData(location);
        }
    }

    /**
     * Loads a whole point history: an empty list is ignored, a missing track is created from the
     * list, and an existing one has all its points replaced.
     */
    public void initTrackLine(MarkerBean bean, List<MyLatlng> locations){
        CommonLog.i(TAG, "initTrackLine() ### " + bean.getId());
        TrackLine trackLine;

        if(locations.isEmpty()) {
            CommonLog.e(TAG, "trackList is empty ### " + bean.getId());
            return;
        }

        trackLine = getTrackLine(bean);
        if(trackLine == null){
            addTrackLine(bean, locations);
        } else {
            trackLine.setData(locations);
        }
    }

    /**
     * Removes every track overlay and empties trackLineMap, but keeps trackVisualMap so per-user
     * visibility survives.
     */
    private void cleanTrack() {
        CommonLog.i(TAG, "cleanTrack()");

        for (Map.Entry<String, TrackLine> line : trackLineMap.entrySet()) {
            line.getValue().remove();
        }
        trackLineMap.clear();
    }

    /**
     * 设置用户信息
     *
     * @param bean 载点数据
     */
    protected void updateUser(MarkerBean bean, MyLatlng location) {
        BaseMarker marker = markerMap.get(bean.getId());
        if (marker == null) {
            return;
        }

        // 更新marker 信息
        marker.setData(bean, location);
        // The cast assumes the user info is a TaskUser; any exception is caught after setData has
        // already run, so position and data update while visibility stays as it was.
        try {
            String curTaskId = ((TaskUser)bean.getUserInfo()).getCurrentTaskId();
            // Visible when the user has no current task, or when that task is switched on in
            // taskVisualMap.
            marker.setVisiable(curTaskId == null || isShowTaskPoints(curTaskId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 更新位置并同步到地图 **/
    public void updateLocation(MarkerBean bean, MyLatlng location) {
        // copy
        MarkerBean usercopy = bean.copy();

        // An unknown id takes the create path (marker, then distance label, then lines); a known
        // id takes the update path in the same order.
        BaseMarker userMarker = getUserMarke(usercopy);
        if (userMarker == null) {
            addUserMarker(usercopy, location);
            updateUserDistance(usercopy);

            // isShowLine is checked here and again inside addLine, so both stay off while the
            // switch is off.
            if(isShowLine) {
                addLines(usercopy, location);
            }
        } else {
            updateUser(usercopy, location);
            updateUserDistance(usercopy);

            if(isShowLine) {
                updateLines(usercopy, location);
            }
        }

        // 更新轨迹
        if (usercopy.getType() == MarkerBean.Type.USER && location.isRecord) {
            // Only locations flagged isRecord extend a track; a user's first recorded point starts
            // the track from a one-element list.
            if(trackLineMap.containsKey(usercopy.getId())) {
                updateTrackLine(usercopy, location);
            } else {
                addTrackLine(usercopy, Arrays.asList(location));
            }
        }

        // 更新目标定位
        updateDirectionDottedLine(usercopy, location);

        // 适应屏幕
        if (isAutoJustScreen) {
            // Throttles refits: justToCenter stamps lastJustScreenTime, so after a refit at 8.0 s
            // an update at 10.0 s does nothing and one at 11.0 s refits. The stamp starts at 0, so
            // the first update refits at once.
            long curTime = System.currentTimeMillis();
            if (curTime - lastJustScreenTime >= 3 * 1000) {
                justToCenter();
            }
        }

    }

    /**
     * Written only by justToCenter; read by the throttle in updateLocation.
     */
    private long lastJustScreenTime;
    /**
     * Set by ACTION_MOVE and reset by ACTION_DOWN, so ACTION_UP can tell a drag from a tap.
     */
    private boolean isMapTouchMove = false;

    /**
     * 开启或者关闭连接线
     */
    public void showLines(boolean isShowLine) {
        // true rebuilds all lines from the current centers; false removes every line overlay and
        // empties lineBeans.
        CommonLog.i(TAG, "showLines()");
        this.isShowLine = isShowLine;

        if (isShowLine) {
            resetLines();
        } else {
            cleanLines();
        }

        setShowUserDistance(!isShowLine);
    }
    private void setShowUserDistance(boolean isShowLine) {
    }

    /**
     * The choice is stored even when the user has no track yet, so addTrackLine applies it on
     * creation.
     */
    public void showTrack(MarkerBean bean, boolean isShow) {
        CommonLog.i(TAG, "showTrack()");

        trackVisualMap.put(bean.getId(), isShow);
        TrackLine tl = trackLineMap.get(bean.getId());
        if(tl != null) {
            tl.setShow(isShow);
        }
    }

    /**
     * An id never passed to showTrack reads as hidden.
     */
    public boolean isShowTrack(MarkerBean bean) {
        if(trackVisualMap.containsKey(bean.getId())) {
            return trackVisualMap.get(bean.getId());
        }
        return false;
    }

    /** 添加中心载点 **/
    protected void addCenterUser(MarkerBean bean) {
        CommonLog.i(TAG, "addCenterUser()");

        // 已经存在中心点
        if (centerUserMap.containsKey(bean.getId())) {
            // Adding the same center twice does nothing, which setCenter relies on when
            // re-selecting the current center.
            return;
        }

        // Registered before the marker check, so a center that has not been located still counts
        // and gets flagged by addUserMarker later.
        centerUserMap.put(bean.getId(), bean);

        // 不在可视范围 或者 未定位点
        BaseMarker centerMarker = getUserMarke(bean);
        if(centerMarker == null) {
            CommonLog.i(TAG, "中心标注未初始化 # " + bean.getId());
            return;
        }

        // 更新连线
        addLines(bean, centerMarker.getLatLng());

        // addLines above runs even when lines are switched off; addLine itself then draws nothing.
        if(centerMarker instanceof UserMarker) {
            ((UserMarker) centerMarker).setCenter(true);
        }
        // As a center, this recomputes the distance label on every other user marker.
        updateUserDistance(bean);

    }

    /**
     * 去除中心用户
     */
    protected void deleteCenterUser(MarkerBean bean) {
        CommonLog.i(TAG, "deleteCenterUser()");
        centerUserMap.remove(bean.getId());

        // 删除距离线
        List<DistanceLine> needRemoveLineBeans = new ArrayList<>();
        // Lines are collected first and removed with removeAll after the loop, because removing
        // from lineBeans while iterating it would throw ConcurrentModificationException.
        for(DistanceLine distanceLineBean : lineBeans) {

            if(distanceLineBean.isContainMarkerBean(bean)) {
                needRemoveLineBeans.add(distanceLineBean);
                distanceLineBean.remove();
            }
        }
        lineBeans.removeAll(needRemoveLineBeans);

        // 处理中心点
        for(BaseMarker marker : markerMap.values()) {
            // Every user marker loses its center flag and distance label, including a center that
            // stays in centerUserMap; its labels return on that center's next updateUserDistance.
            if(marker instanceof UserMarker) {
                if(((UserMarker) marker).isCenter()) {
                    ((UserMarker) marker).setCenter(false);
                }
                ((UserMarker) marker).setDistanceStr(null);
            }
        }

    }


    /**********tag标签*****************/
    /** 添加 **/
    public void addTag(MarkerBean bean, MyLatlng location) {
        CommonLog.i(TAG, "addTag()");
        // Only TAG beans go here; they live in tagMarkerMap, so they get no lines, distance labels
        // or auto-fit.
        if(bean.getType() != MarkerBean.Type.TAG) {
            CommonLog.w(TAG, "marker type is error # " + bean.getType());
            return;
        }

        // A tag with an existing id is ignored; setTag routes such ids to updateTag.
        if(tagMarkerMap.containsKey(bean.getId())) {
            CommonLog.w(TAG, "tag marker is added # " + bean.getId());
            return;
        }

        TagMarker marker = new TagMarker(context, aMap, bean, location);
        tagMarkerMap.put(bean.getId(), marker);
    }

    /** 删除tag **/
    public void deleteTag(MarkerBean bean) {
        CommonLog.i(TAG, "deleteTag()");
        BaseMarker marker = tagMarkerMap.remove(bean.getId());
        if(marker != null) {
            marker.remove();
        }
    }

    /** 更新tag信息 **/
    public void updateTag(MarkerBean bean, MyLatlng location) {
        CommonLog.i(TAG, "updateTag()");
        if(tagMarkerMap.containsKey(bean.getId())) {
            tagMarkerMap.get(bean.getId()).setData(bean, location);
        }
    }
    /** 设置tag **/
    public void setTag(MarkerBean bean, MyLatlng location) {
        // Adds the tag when its id is new and updates it otherwise.
        CommonLog.i(TAG, "setTag()");
        if(tagMarkerMap.containsKey(bean.getId())) {
            updateTag(bean, location);
        }else {
            addTag(bean, location);
        }
    }

    /******************** 中心点操作 *******************/
    /** 设置中心载点为目标载点 如果bean是null 则删除所有中心载点 **/
    public void setCenter(MarkerBean bean) {
        // 清除其他的中心点
        List<MarkerBean> needRemoveCenters = new ArrayList<>();//允许修改
        // Centers to drop are collected first because deleteCenterUser removes them from
        // centerUserMap. A null bean drops every center; otherwise only centers with a different
        // id are dropped.
        for(MarkerBean centerBean : centerUserMap.values()) {
            if(bean == null || !centerBean.isIdEquals(bean)) {
                needRemoveCenters.add(centerBean);
            }
        }
        for(MarkerBean centerBean : needRemoveCenters) {
            deleteCenterUser(centerBean);
        }

        // If bean was already the center it was kept above, and addCenterUser returns early for
        // it.
        if(bean != null) {
            addCenterUser(bean);
        }

    }
    public LatLng getCenterLocation() {
        BaseMarker ret = null;
        // The loop keeps the marker of the last center in HashMap order, which may be null when
        // that center has no marker, so with several centers the result does not track any chosen
        // one.
        for(MarkerBean centerBean : centerUserMap.values()) {
            ret = getUserMarke(centerBean);
        }
        if(ret != null) {
            return ret.getLatLng().latLng();
        }

        return null;
    }
    public MarkerBean getCenterMarker(String userId) {
        return centerUserMap.get(userId);
    }

    /******************************************************/

    /**
     * 清空地图覆盖物
     */
    public void clearnMark() {
        CommonLog.i(TAG, "clearnMap()");

        // Markers are copied into a list first because deleteUser removes entries from markerMap.
        List<BaseMarker> baseMarkers = new ArrayList<>();
        for (Map.Entry<String, BaseMarker> markerEntry : markerMap.entrySet()) {
            baseMarkers.add(markerEntry.getValue());
        }

        for (BaseMarker marker : baseMarkers) {
            this.deleteUser(marker.getData());
        }

        // Each deleteUser has already removed its lines, marker and track; tagMarkerMap,
        // centerUserMap and the direction overlays are left as they are.
        markerMap.clear();
        lineBeans.clear();

    }

    /**
     * 清空线段
     */
    private void cleanLines() {
        CommonLog.i(TAG, "cleanLines()");

        for (DistanceLine line : lineBeans) {
            line.remove();
        }
        lineBeans.clear();
    }

    /** 清理所有目标和附属任务载点 **/
    public void cleanTaskPoints() {
        // TARGET and TASK points are collected first, then deleted, since deleteUser changes
        // markerMap.
        List<MarkerBean> needRemoveBeans = new ArrayList<>();
        for(BaseMarker markerBean : markerMap.values()) {
            if(markerBean.getData().getType() == MarkerBean.Type.TARGET || markerBean.getData().getType() == MarkerBean.Type.TASK) {
                needRemoveBeans.add(markerBean.getData());
            }
        }

        for(MarkerBean bean : needRemoveBeans) {
            deleteUser(bean);
        }
    }

    /**
     * 重置所有的连接线
     */
    private void resetLines() {
        // Same guards as addLines: lines are only drawn with the switch on and at least one
        // center.
        if(!isShowLine) {
            return;
        }
        if (centerUserMap.isEmpty()) {
            return;
        }

        // Old lines go first, so the duplicate check in addLine does not keep stale lines in place
        // of new ones.
        if (!lineBeans.isEmpty()) {
            cleanLines();
        }

        // 绘制所有中心载点的线段
        for(Map.Entry<String, MarkerBean> entry : centerUserMap.entrySet()) {
            // Centers without a marker are skipped; they get their lines once located.
            BaseMarker centerMarker = getUserMarke(entry.getValue());
            if(centerMarker != null) {
                addLines(entry.getValue(), centerMarker.getLatLng());
            }
        }

    }

    /**
     * 删除用户
     */
    public void deleteUser(MarkerBean bean) {
        CommonLog.i(TAG, "deleteUser()");

        // Lines touching this id are taken off the list and the map, then the marker, then the
        // track; the centerUserMap entry, if any, stays.
        List<DistanceLine> needRemoveLines = getUserLines(bean);
        lineBeans.removeAll(needRemoveLines);
        for(DistanceLine line : needRemoveLines) {
            line.remove();
        }

        BaseMarker markerBean = getUserMarke(bean);
        if (markerBean != null) {
            markerBean.remove();
            markerMap.remove(bean.getId());
        }

        deleteTrackLine(bean);
    }

    /**
     * 获取某个Marker
     */
    public BaseMarker getUserMarke(MarkerBean bean) {
        return markerMap.get(bean.getId());
    }

    /** 获取某个用户所关联的所有线段 **/
    public List<DistanceLine> getUserLines(MarkerBean bean) {
        // A line belongs to a user when either of its two ends has that id.
        List<DistanceLine> ret = new ArrayList<>();

        for(DistanceLine line : lineBeans) {
            if(!line.getDataA().getId().equals(bean.getId()) && !line.getDataB().getId().equals(bean.getId())) {
                continue;
            }
            ret.add(line);
        }

        return ret;
    }

    /** 获取某两个用户的线段 **/
    public  DistanceLine getUserLine(MarkerBean bean, MarkerBean otherBean) {
        // Returns the first line that isEqualLine matches for this pair, or null.
        for(DistanceLine line : lineBeans) {
            if(line.isEqualLine(bean, otherBean)) {
                return line;
            }
        }
        return null;
    }

    /**
     * 转换长度单位
     */
    private String getDistanceStr(double distance) {
        // Values under 1000 print as whole units and larger ones are divided by 1000 with one
        // decimal: 850 gives "850m", 1234 gives "1.2km". %.0f rounds, so 999.6 prints "1000m".
        if (distance < 1000) {
            return String.format("%.0fm", distance);
        } else {
            distance = distance / 1000;
            return String.format("%.1fkm", distance);
        }
    }

    /** 返回我的位置经纬度 **/
    public LatLng getMyLocation() {
        // Reads the position from the map's own location layer, not from markerMap.
        return new LatLng(aMap.getMyLocation().getLatitude(), aMap.getMyLocation().getLongitude());
    }

    public boolean isAutoJustScreen() {
        return isAutoJustScreen;
    }

    public void setAutoJustScreen(boolean autoJustScreen) {
        isAutoJustScreen = autoJustScreen;
    }

    private List<LatLng> tmpLatlngs;

    /**
     * 自适应屏幕
     **/
    public void justToCenter() {
        // The stamp is written before the camera move so the throttle in updateLocation counts
        // from this refit.
        lastJustScreenTime = System.currentTimeMillis();//最后一次调整窗口时间
        // tmpLatlngs is reused on each call; only markerMap points are fitted, not tags, tracks or
        // direction overlays.
        tmpLatlngs.clear();
        for (BaseMarker marker : markerMap.values()) {
            tmpLatlngs.add(marker.getLatLng().latLng());
        }

        AMapUtils.setCenter(aMap, tmpLatlngs, 18);
    }


    /** 显示所有的tag **/
    private void showTagMarkers() {
        for(BaseMarker marker : tagMarkerMap.values()) {
            marker.setVisiable(true);
        }
    }

    /** 隐藏所有的tag **/
    private void hideTagMarkers() {
        for(BaseMarker marker : tagMarkerMap.values()) {
            marker.setVisiable(false);
        }
    }

    /**
     * Removes every tag overlay and then drops all tag references.
     */
    public void cleanTagMarkers() {
        for(BaseMarker marker : tagMarkerMap.values()) {
            marker.remove();
        }
        tagMarkerMap.clear();
    }

    /** 更新所有 可能 受任务影响的载点 任务载点 聊天载点 **/
    public void updateUser(MarkerBean bean) {
        // Only UserMarker entries are handled; other marker types are left as they are.
        BaseMarker userMarker = getUserMarke(bean);
        if (userMarker == null) {
            return;
        }

        if (!(userMarker instanceof UserMarker)) {
            return;
        }

        // 更新marker 信息
        TaskUser taskUser = (TaskUser)bean.getUserInfo();
        UserMarker userMarker1 = (UserMarker)userMarker;
        userMarker1.updateMarker(bean);
        String curTaskId = taskUser.getCurrentTaskId();
        // Same rule as elsewhere: visible with no current task, otherwise as taskVisualMap says.
        userMarker1.setVisiable(curTaskId == null || isShowTaskPoints(curTaskId));
    }

    /** 更新载点间的距离 **/
    private void updateUserDistance(MarkerBean bean) {
        BaseMarker marker = markerMap.get(bean.getId());
        if(marker == null) {
            return;
        }

        // 判断是否存在中心用户
        if (centerUserMap.isEmpty()) {
            // 清空marker 上的距离显示
            for(BaseMarker markerBean :markerMap.values()) {
                // Without a center no distance can be shown, so every user marker's label is
                // cleared.
                if(markerBean instanceof UserMarker) {
                    ((UserMarker) markerBean).setDistanceStr(null);
                }
            }
            return;
        }

        // isCenter
        if(centerUserMap.containsKey(bean.getId())){
            // 更新所有用户距离本用户的距离
            for(BaseMarker markerBean : markerMap.values()) {
                // A moved center relabels every other user marker with its distance to this
                // center.
                if(markerBean != marker && markerBean instanceof UserMarker) {
                    float distance = calculateDistance(marker.getLatLng(), markerBean.getLatLng());
                    ((UserMarker) markerBean).setDistanceStr(parseDistanceStr(distance));
                }
            }
        } else {
            // A point that is neither center nor UserMarker gets no label.
            if(!(marker instanceof UserMarker)){
                return;
            }

            // 更新本载点距离中心载点的距离
            MarkerBean centerBean = null;
            float distance = 0;
            String distanceStr = null;
            // Only the first center in iteration order is used, so with several centers a user
            // shows one distance.
            for(MarkerBean cbean : centerUserMap.values()) {
                centerBean = cbean;
                break;
            }
            // centerBean is non-null here because the empty-map case returned above.
            BaseMarker centerMarker = markerMap.get(centerBean.getId());
            // A center without a marker leaves distanceStr null, which clears this user's label.
            if(centerMarker != null) {
                distance = calculateDistance(marker.getLatLng(), centerMarker.getLatLng());
                distanceStr = parseDistanceStr(distance);
            }
            ((UserMarker)marker).setDistanceStr(distanceStr);
        }

    }

    /** 计算两点之间的距离 **/
    private float calculateDistance(MyLatlng from, MyLatlng to ) {
        // The result is treated as metres by parseDistanceStr, e.g. 2345.6 becomes "2.3km".
        return AMapUtils.calculateLineDistance(
                new DPoint(from.latitude, from.longitude),
                new DPoint(to.latitude, to.longitude)
        );
    }

    /** 解析距离字符 **/
    private String parseDistanceStr(float distance) {
        // Float twin of getDistanceStr used for labels: 420.4 prints "420m", 1500 prints "1.5km".
        if (distance < 1000) {
            return String.format("%.0fm", distance);
        } else {
            distance = distance / 1000;
            return String.format("%.1fkm", distance);
        }
    }

    /** 是否有中心点 **/
    public boolean isHasCenter() {
        return !centerUserMap.isEmpty();
    }

    /***************************************************/

    // 方向弧线图
    private Marker directionStartMarker;
    /**
     * The direction overlays are non-null only between setDirection and cleanDirection;
     * updateDirectionDottedLine reads the two markers to decide whether to draw.
     */
    private Marker directionEndMarker;
    private Polyline directionLine;
    private Polyline directionDottedLine;
    /**
     * Reused buffer for the two dotted-line points, refilled on each own-location update.
     */
    private List<LatLng> directLineList = new ArrayList<>();
    /** 根据bean 获取当前视觉坐标 **/
    public LatLng getMarkerLocation(String id) {
        // Only markerMap points are found; tag ids and unknown ids give null.
        BaseMarker markerBean = markerMap.get(id);
        if(markerBean == null) {
            return null;
        }
        return markerBean.getLatLng().latLng();
    }

    public void setDirection(DirectionInfo start, DirectionInfo end){
        // Both ends are required; with either null the current direction stays as it is.
        if(start == null || end == null) {
            return;
        }

        // Clearing first ensures at most one direction set exists, including any dotted line from
        // the previous one.
        cleanDirection();

        LatLng startLatlng = new LatLng(start.getLatitude(), start.getLongitude());
        LatLng endLatlng = new LatLng(end.getLatitude(), end.getLongitude());

        directionStartMarker = AMapUtils.createDirectionStartMarker(aMap, startLatlng);
        // Stores the DirectionInfo on the map marker so it can be read back from that marker.
        directionStartMarker.setObject(start);
        directionEndMarker = AMapUtils.createDirectionEndMarker(aMap, endLatlng);
        directionEndMarker.setObject(end);

        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(startLatlng);
        latLngList.add(endLatlng);

        // A straight two-point polyline; the dotted guide line is not drawn here but on the next
        // own-location update.
        directionLine = AMapUtils.createDirectionPolyline(aMap, latLngList);
    }

    public void cleanDirection() {
        // Each overlay is removed and its field nulled, which stops updateDirectionDottedLine
        // until setDirection runs again.
        if(directionStartMarker != null) {
            directionStartMarker.remove();
            directionStartMarker = null;
        }

        if(directionEndMarker != null) {
            directionEndMarker.remove();
            directionEndMarker = null;
        }

        if(directionLine != null) {
            directionLine.remove();
            directionLine = null;
        }

        if(directionDottedLine != null) {
            directionDottedLine.remove();
            directionDottedLine = null;
        }
    }

    public void updateDirectionDottedLine(MarkerBean data, MyLatlng myLatlng) {
        if(data == null || myLatlng == null) {
            return;
        }
        // Nothing to point at until setDirection has placed both markers.
        if(directionStartMarker == null || directionEndMarker == null) {
            return;
        }

        // Only the own user's positions move the dotted line, which runs from that position to the
        // start marker; the polyline is created once and then reshaped with setPoints.
        if(data.getType() == MarkerBean.Type.USER && data.getUserInfo().isSelf()) {
            directLineList.clear();
            directLineList.add(myLatlng.latLng());
            directLineList.add(directionStartMarker.getPosition());
            if(directionDottedLine != null) {
                directionDottedLine.setPoints(directLineList);
            }else{
                directionDottedLine = AMapUtils.createDirectionDottedPolyline(aMap, directLineList);
            }
        }
    }

    /**
     * Task id to shown flag; ids missing from the map count as hidden.
     */
    private Map<String, Boolean> taskVisualMap;// 设置任务的显示和隐藏

    /** 用户显示附属任务点 **/
    public void showTaskPoints(String taskId, boolean isShow) {

        // 相同的状态不处理
        if(isShow == isShowTaskPoints(taskId)) {
            return;
        }

        taskVisualMap.put(taskId, isShow);
        for(Map.Entry<String, BaseMarker> entry : markerMap.entrySet()) {
            if(!(entry.getValue() instanceof  UserMarker)) {
                continue;
            }
            UserMarker userMarker = (UserMarker)entry.getValue();
            // Matches on each user's current task id from its data, unlike removeTaskPoints, which
            // matches on the taskId of the marker's location.
            String curTaskId = ((TaskUser)userMarker.getData().getUserInfo()).getCurrentTaskId();
            if(taskId.equals(curTaskId)) {
                userMarker.setVisiable(isShow);
            }
        }
    }

    /** 删除任务的附属点 **/
    public void removeTaskPoints(String taskId) {
        // Only tasks present in taskVisualMap are processed; the entry is dropped before the
        // markers go.
        if(taskVisualMap.containsKey(taskId)) {
            taskVisualMap.remove(taskId);
        }else{
            return;
        }
        // User markers whose location carries this taskId are collected first, then deleted, since
        // deleteUser changes markerMap.
        List<BaseMarker> needRemoveMarkers = new ArrayList<>();
        for(Map.Entry<String, BaseMarker> entry : markerMap.entrySet()) {
            String taskId2 = entry.getValue().getLatLng().taskId;
            if(taskId.equals(taskId2) && entry.getValue() instanceof UserMarker){
                needRemoveMarkers.add(entry.getValue());
            }
        }

        for(BaseMarker marker : needRemoveMarkers) {
            deleteUser(marker.getData());
        }

    }

    public boolean isShowTaskPoints(String taskId) {

        // A null id and an id never set both read as hidden.
        if(taskId == null) {
            return  false;
        }

        if(taskVisualMap.containsKey(taskId)) {
            return taskVisualMap.get(taskId);
        }
        return false;
    }
}
