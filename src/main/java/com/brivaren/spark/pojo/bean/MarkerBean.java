/*
 * Wraps one map marker of four kinds: USER markers hold a UserInfo, TARGET and TASK markers hold a
 * TaskPointInfo, and TAG markers hold a MarkerInfo. Each static factory sets id, type and payload
 * together, so the type matches the filled field. equals compares content, so a user whose key
 * fields changed counts as different, while isIdEquals compares identity only. latLng is stored
 * separately and no factory fills it.
 */
package com.brivaren.spark.pojo.bean;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.CloneUtils;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;

public class MarkerBean {

    public enum Type {
        USER,
        TAG,
        TARGET,
        TASK
    }

    private Type type;
    private String id;
    private UserInfo userInfo;
    private TaskPointInfo taskPointInfo;
    private MarkerInfo markerInfo;
    private LatLng latLng;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Markers of different types are never equal, and two markers with a null type also return
     * false. TASK, TAG and TARGET markers compare ids. USER markers compare UserInfo.getKey(),
     * which rebuilds both keys, so two markers for the same user differ once, for example, the
     * name or isSos changes.
     */
    public boolean equals(MarkerBean other){
        if(type != other.type)
            return false;
        if(type==Type.TASK) {
            return id.equals(other.id);
        }
        else if(type==Type.TAG){
            return id.equals(other.id);
        }
        else if(type==Type.TARGET){
            return id.equals(other.id);
        }
        else if(type==Type.USER){
            return userInfo.getKey().equals(other.getUserInfo().getKey());
        }
        return false;
    }


    /**
     * Checks identity only: USER markers compare the UserInfo ids, and other types compare the
     * marker ids. A user whose details changed still matches here, although equals returns false.
     */
    public boolean isIdEquals(MarkerBean o) {
        if(type != o.type)
            return false;

        if (type == Type.USER) {
            return userInfo.getId().equals(o.getUserInfo().getId());
        }
        return id.equals(o.getId());
    }

    public static MarkerBean createByUserBean(UserInfo userInfo) {
        MarkerBean markerBean = new MarkerBean();
        markerBean.setId(userInfo.getId());
        markerBean.setType(MarkerBean.Type.USER);
        markerBean.setUserInfo(userInfo);

        return markerBean;
    }

    public static MarkerBean createByTaskInfo(TaskPointInfo taskPointInfo) {
        MarkerBean taskMarker = new MarkerBean();
        taskMarker.setId(taskPointInfo.getId());
        // A TaskPointInfo type of 0 gives TARGET, and any other value gives TASK.
        taskMarker.setType(taskPointInfo.getType() == 0 ? MarkerBean.Type.TARGET : MarkerBean.Type.TASK);
        taskMarker.setTaskPointInfo(taskPointInfo);

        return taskMarker;
    }

    public static MarkerBean createByMarkerInfo(MarkerInfo tagInfo) {
        MarkerBean marker = new MarkerBean();
        marker.setId(tagInfo.getId());
        marker.setType(MarkerBean.Type.TAG);
        marker.setMarkerInfo(tagInfo);
        return marker;
    }

    /**
     * A TaskUser payload is cloned as TaskUser so the subclass survives, and any other user is
     * cloned as UserInfo. The TaskPointInfo and MarkerInfo references are shared with the
     * original, and latLng is not carried over.
     */
    public MarkerBean copy() {
        MarkerBean meBean = new MarkerBean();
        meBean.setType(type);
        if (userInfo != null) {
            if (userInfo instanceof TaskUser) {
                TaskUser taskUser = CloneUtils.deepClone((TaskUser) userInfo, TaskUser.class);
                meBean.setUserInfo(taskUser);
            } else {
                UserInfo user = CloneUtils.deepClone(userInfo, UserInfo.class);
                meBean.setUserInfo(user);
            }
        }
        if (taskPointInfo != null) meBean.setTaskPointInfo(taskPointInfo);
        if (markerInfo != null) meBean.setMarkerInfo(markerInfo);
        meBean.setId(id);

        return meBean;
    }

    public TaskPointInfo getTaskPointInfo() {
        return taskPointInfo;
    }

    public void setTaskPointInfo(TaskPointInfo taskPointInfo) {
        this.taskPointInfo = taskPointInfo;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public MarkerInfo getMarkerInfo() {
        return markerInfo;
    }

    public void setMarkerInfo(MarkerInfo markerInfo) {
        this.markerInfo = markerInfo;
    }
}
