/*
 * Holds a lecturer's profile fields with getters, plus a setter for the follow flag.
 * getGradeString turns grade 1 to 3 into its label and any other value into an empty string.
 */
package com.zalnetra.hxlsdx.ui.home.model;

/**
 * 课程所属讲师 (getLecturerInfo).
 */
public class TeacherInfo {
    private int id;
    private String headUrl;
    private String nickname;
    private int grade; //等级 1-初级，2-中级，3-高级
    private String intro;
    private int isFollowing;

    public int getId() { return id; }
    public String getHeadUrl() { return headUrl; }
    public String getNickname() { return nickname; }
    public String getIntro() { return intro; }
    public int isFollowing() { return isFollowing; }
    public void setFollowing(int isFollowing) { this.isFollowing = isFollowing; }

    public String getGradeString() {
        switch (grade) {
            case 1: return "初级讲师";
            case 2: return "中级讲师";
            case 3: return "高级讲师";
            default: return "";
        }
    }
}
