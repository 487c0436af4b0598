/*
 * Parcelable record of one member: identity, display data, device binding, role and two UI flags.
 * getName replaces the name with a fixed label for the signed-in user, matched by id. Equality and
 * hashing use only id, index, deviceId and role, so records that differ only in name, avatar or
 * flags compare equal.
 */
package com.brivaren.spark.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivaren.spark.SparkApplication;

import java.util.Objects;

public class AdhocMemberInfo implements Parcelable {
    private String id;
    private int index;
    private String name;
    private String avatarUrl;
    /**
     * Non-null by default.
     */
    private String deviceId = "";
    private int role;
    private boolean isBindDevice;
    private boolean isChecked;
    private boolean flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Compares the application's current user id with this member's id; when there is no current
     * user, the stored name is returned.
     */
    public String getName() {
        if (SparkApplication.getUserInfo() != null && SparkApplication.getUserInfo().getId().equals(id))
            return "我";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isBindDevice() {
        return isBindDevice;
    }

    public void setBindDevice(boolean bindDevice) {
        isBindDevice = bindDevice;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * name, avatarUrl, isBindDevice, isChecked and flag are left out. Toggling isChecked therefore
     * keeps a record equal to its earlier copy, and it can still be found in hash sets.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AdhocMemberInfo)) return false;
        AdhocMemberInfo member = (AdhocMemberInfo) obj;
        return role == member.role &&
                Objects.equals(id, member.id) &&
                index == member.index &&
                Objects.equals(deviceId, member.deviceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(id, index, deviceId, role);
    }

    public AdhocMemberInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on only one
     * side scrambles the fields.
     */
    protected AdhocMemberInfo(Parcel in) {
        id = in.readString();
        index = in.readInt();
        name = in.readString();
        avatarUrl = in.readString();
        deviceId = in.readString();
        role = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isBindDevice = in.readByte() != 0;
        isChecked = in.readByte() != 0;
        flag = in.readByte() != 0;
    }

    public static final Creator<AdhocMemberInfo> CREATOR = new Creator<AdhocMemberInfo>() {
        @Override
        public AdhocMemberInfo createFromParcel(Parcel in) {
            return new AdhocMemberInfo(in);
        }

        @Override
        public AdhocMemberInfo[] newArray(int size) {
            return new AdhocMemberInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(deviceId);
        dest.writeInt(role);
        dest.writeByte((byte) (isBindDevice ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (flag ? 1 : 0));
    }
}
