/*
 * An equipment entry with a name, content, tags and pictures, plus checked and enable flags for
 * selection. The pictures exist in two forms, the comma-joined images string and the pictures
 * list: setImages drops the list so getPictures rebuilds it, and setPictures rewrites the string.
 * It is Parcelable and writes and reads its fields in one fixed order.
 */
package com.brivaren.spark.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 装备清单. images is the server's comma-joined picture list, pictures the same as a list.
 */
public class EquipmentInfo implements Parcelable {
    private String id;
    private String name;
    private String content;
    private String images;
    private List<String> pictures;
    private String tags;
    private String updateTime;
    private String updateBy;
    private boolean checked;
    /**
     * Starts true for new entries, and the Parcel constructor overwrites it with the value that
     * was sent.
     */
    private boolean enable = true;

    public EquipmentInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so moving or adding a field in one place
     * without the other shifts every later value.
     */
    protected EquipmentInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        content = in.readString();
        images = in.readString();
        // A null list written by writeStringList comes back as null, and getPictures then rebuilds
        // it from images.
        pictures = in.createStringArrayList();
        tags = in.readString();
        updateTime = in.readString();
        updateBy = in.readString();
        checked = in.readByte() != 0;
        enable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(images);
        dest.writeStringList(pictures);
        dest.writeString(tags);
        dest.writeString(updateTime);
        dest.writeString(updateBy);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (enable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EquipmentInfo> CREATOR = new Creator<EquipmentInfo>() {
        @Override
        public EquipmentInfo createFromParcel(Parcel in) {
            return new EquipmentInfo(in);
        }

        @Override
        public EquipmentInfo[] newArray(int size) {
            return new EquipmentInfo[size];
        }
    };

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
        // Cleared so the next getPictures splits the new string instead of returning the old list.
        this.pictures = null;
    }

    /**
     * The pictures as a list; taken from images when the server or the task gave only that.
     */
    public List<String> getPictures() {
        if (pictures == null) {
            pictures = new ArrayList<>();
            // "a.jpg,b.jpg" gives [a.jpg, b.jpg], and a null or empty string gives an empty list.
            // split drops trailing empty parts, so "a.jpg," gives one item, and wrapping the
            // result in an ArrayList keeps it editable.
            if (!TextUtils.isEmpty(images)) pictures.addAll(Arrays.asList(images.split(",")));
        }
        // The field itself is returned, so edits to it change pictures but leave images as it was
        // until setPictures runs.
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
        // ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg", and an empty list gives an empty string.
        this.images = TextUtils.join(",", pictures);
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
