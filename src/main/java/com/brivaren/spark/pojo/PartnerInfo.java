/*
 * Holds one partner entry that can be passed between Android components as a Parcelable and
 * converted to and from UserInfo. The static list builders walk a map of TaskUser values, drop
 * entries that fail their filters, and turn each remaining one into a PartnerInfo through
 * toPartnerInfo. toPartnerInfo sets the sort letter and spelled name from the resolved display
 * name. The getters fall back to computing them lazily from the raw name. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, including a presence byte in front
 * of the nullable type.
 */
package com.brivaren.spark.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivaren.db.model.Classify;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.util.CharacterParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登山伙伴
 */
public class PartnerInfo extends Classify implements Parcelable {
    private String id;
    private String name;
    private String remarkName;
    private String avatar;
    private String phoneNumber;
    private String updateTime;
    private String updateBy;
    /**
     * 是否被选中
     */
    private boolean isChecked;

    /**
     * 是否可用
     */
    private boolean enable = true;

    /**
     * 类型(用户角色)
     */
    private Integer type;

    /**
     * 用户是否参与团队
     */
    private boolean isJoinTask = false;

    public PartnerInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If one side changes without the
     * other, every later field is read from the wrong bytes. Booleans travel as a single byte,
     * where any nonzero value means true.
     */
    protected PartnerInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        remarkName = in.readString();
        avatar = in.readString();
        phoneNumber = in.readString();
        updateTime = in.readString();
        updateBy = in.readString();
        isChecked = (in.readByte() != 0);
        enable = (in.readByte() != 0);
        // A presence byte guards the nullable Integer: 0 means type was null and nothing follows,
        // otherwise an int follows. For example, type 3 is stored as byte 1 and then int 3.
        if (in.readByte()==0){
            type = null;
        }else {
            type = in.readInt();
        }
        isJoinTask = (in.readByte() != 0);
        // firstLetter and spellName are inherited fields. Restoring them keeps the cached sort
        // values, so the getters do not recompute them unless they are null.
        firstLetter = in.readString();
        spellName = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<PartnerInfo> CREATOR = new Creator<PartnerInfo>() {
        @Override
        public PartnerInfo createFromParcel(Parcel in) {
            return new PartnerInfo(in);
        }

        @Override
        public PartnerInfo[] newArray(int size) {
            return new PartnerInfo[size];
        }
    };

    /**
     * Copies only id, name, avatar and phone number. The remark name becomes the resolved display
     * name, so a partner with only a name yields a UserInfo whose remark name equals that name.
     * Type, join flag and selection state are not carried over.
     */
    public static UserInfo toUserInfo(PartnerInfo partnerInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.setId(partnerInfo.getId());
        userInfo.setName(partnerInfo.getName());
        userInfo.setRemarkName(getShowName(partnerInfo));
        userInfo.setAvatar(partnerInfo.getAvatar());
        userInfo.setPhoneNumber(partnerInfo.getPhoneNumber());
        return userInfo;
    }

    public static PartnerInfo toPartnerInfo(UserInfo userInfo) {

        // The resolved display name is used as the remark name and as the source for the sort
        // letter and spelling, so sorting follows what is shown rather than the raw name.
        String name = UserInfo.getShowName(userInfo);

        PartnerInfo partnerInfo = new PartnerInfo();
        partnerInfo.setId(userInfo.getId());
        partnerInfo.setName(userInfo.getName());
        partnerInfo.setRemarkName(name);
        partnerInfo.setPhoneNumber(userInfo.getPhoneNumber());
        partnerInfo.setAvatar(userInfo.getAvatarUrl());
        partnerInfo.setFirstLetter(CharacterParser.getInstance().getSortLetterBySortKey(name));
        partnerInfo.setSpellName(CharacterParser.getInstance().getSelling(name));
        partnerInfo.setType(userInfo.getUserRole());
        partnerInfo.setJoinTask(userInfo.isJoinTask());
        return partnerInfo;
    }

    /**
     * 获取当前用户的伙伴列表
     */
    public static List<PartnerInfo> toPartnerInfos(Map<String, TaskUser> users) {
        // Results follow the map's iteration order, and an empty map gives an empty list. An entry
        // is skipped if it is the signed-in user, an onlooker or rescuer, not a task member, or a
        // name beginning with "设备用户" with a null phone number.
        List<PartnerInfo> infos = new ArrayList<>();
        for (Map.Entry<String, TaskUser> entry : users.entrySet()) {
            TaskUser userInfo = entry.getValue();

            // Compares ids with equals, so a TaskUser with a null id throws NullPointerException.
            // SparkApplication.getUserInfo() must also be non-null here.
            if (userInfo.getId().equals(SparkApplication.getUserInfo().getId())){
                continue;
            }
            //过滤观察员和救护者
            if (userInfo.getUserRole() == UserInfo.ROLE_ONLOOKER || userInfo.getUserRole() == UserInfo.ROLE_RECURER) {
                continue;
            }

            if(!userInfo.isTaskMember()){
                continue;
            }

            // The skip applies only when the phone number is null; an empty-string phone number
            // still lets the entry through.
            if (UserInfo.getShowName(userInfo).startsWith("设备用户")&&userInfo.getPhoneNumber()==null){
                continue;
            }

            PartnerInfo item = PartnerInfo.toPartnerInfo(userInfo);
            infos.add(item);
        }

        return infos;
    }

    public static List<PartnerInfo> toPartnerInfos2(Map<String, TaskUser> users) {
        // Applies the same filters as toPartnerInfos except the role check, so onlookers and
        // rescuers who are task members are kept.
        List<PartnerInfo> infos = new ArrayList<>();
        for (Map.Entry<String, TaskUser> entry : users.entrySet()) {
            TaskUser userInfo = entry.getValue();

            if (userInfo.getId().equals(SparkApplication.getUserInfo().getId())){
                continue;
            }

            if(!userInfo.isTaskMember()){
                continue;
            }

            if (UserInfo.getShowName(userInfo).startsWith("设备用户")&&userInfo.getPhoneNumber()==null){
                continue;
            }

            PartnerInfo item = PartnerInfo.toPartnerInfo(userInfo);
            infos.add(item);
        }

        return infos;
    }

    /**
     * 获取显示名字
     */
    public static String getShowName(PartnerInfo partnerInfo) {

        // Never returns null. TextUtils.isEmpty treats null and "" alike, so it falls through
        // remark name, then name, then "".
        if (!TextUtils.isEmpty(partnerInfo.getRemarkName())) {
            return partnerInfo.getRemarkName();
        }

        if (!TextUtils.isEmpty(partnerInfo.getName())) {
            return partnerInfo.getName();
        }

        return "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String getFirstLetter() {
        // An empty or null name forces the cached letter to "", even if one was set earlier.
        // Otherwise a set or restored value is kept, and a new one is computed from name only when
        // the cache is null. Changing name later does not refresh a non-null cache.
        if (TextUtils.isEmpty(name)) {
            firstLetter = "";
            return firstLetter;
        }

        if (firstLetter == null) {
            firstLetter = CharacterParser.getInstance().getSortLetterBySortKey(name);
        }
        return firstLetter;
    }

    @Override
    public String getSpellName() {
        // Follows the same rules as getFirstLetter: an empty name resets the value to "", and a
        // null cache is filled from name once.
        if (TextUtils.isEmpty(name)) {
            spellName = "";
            return spellName;
        }

        if (spellName == null) {
            spellName = CharacterParser.getInstance().getSelling(name);
        }
        return spellName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isJoinTask() {
        return isJoinTask;
    }

    public void setJoinTask(boolean joinTask) {
        isJoinTask = joinTask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(remarkName);
        dest.writeString(avatar);
        dest.writeString(phoneNumber);
        dest.writeString(updateTime);
        dest.writeString(updateBy);
        dest.writeByte((byte) (isChecked?1:0));
        dest.writeByte((byte)(enable?1:0));
        if (type == null){
            dest.writeByte((byte) 0);
        }else {
            dest.writeByte((byte) 1);
            dest.writeInt(type);
        }
        dest.writeByte((byte) (isJoinTask?1:0));
        dest.writeString(firstLetter);
        dest.writeString(spellName);
    }
}
