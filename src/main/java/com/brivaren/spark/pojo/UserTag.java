/*
 * Pairs a tag's display name with its position in the array, plus a selection flag that is the
 * only mutable part.
 */
package com.brivaren.spark.pojo;

/**
 * An interest tag of R.array.user_tags, at its index there.
 */
public class UserTag {

    private String name;
    private int index;
    /**
     * Starts false for every new tag.
     */
    private boolean isSelected;

    public UserTag(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
