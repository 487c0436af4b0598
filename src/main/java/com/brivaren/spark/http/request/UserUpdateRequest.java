/*
 * The whole profile for an update; every field is text and null until set.
 */
package com.brivaren.spark.http.request;

/**
 * The whole profile, as api/profile/update takes it.
 */
public class UserUpdateRequest {

    /**
     * tags is the only field with a getter, so it is the only value callers can read back from
     * this class.
     */
    private String tags;
    private String avatar;
    private String name;
    private String email;
    private String phoneNumber;
    /**
     * name, surname, englishName and userName are four separate fields, and nothing here derives
     * one from another.
     */
    private String surname;
    private String englishName;
    private String userName;
    /**
     * Text, not an enum, so any value the caller sets passes through.
     */
    private String gender;

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
