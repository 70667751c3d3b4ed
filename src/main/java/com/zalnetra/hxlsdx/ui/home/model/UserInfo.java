/*
 * Holds a user's profile fields and passes them between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, ints and
 * strings mixed as declared, so adding, removing or moving a field means changing both methods
 * alike. CREATOR is what Android calls to rebuild an instance, or an array of them, from a Parcel.
 */
package com.zalnetra.hxlsdx.ui.home.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息 (login, getUserInfo, updateUser; also the user of another's home page).
 * A Java bean, so that callers may read isCredit both as a property and as isCredit().
 */
public class UserInfo implements Parcelable {
    private int id;
    private String nickname;
    private String name;
    private String headUrl;
    private String phone;
    private String password;
    private int role; //1-学员 2-讲师
    private int sex; //1-男 2-女
    private int state;
    private String duty;
    private String signature;
    private String department;
    private int isName; //2-公开
    private int isDepartment;
    private int isDuty;
    private int isCredit;
    private int credit;
    private int studyNum;
    private int communityNum;

    public int getId() { return id; }
    public String getNickname() { return nickname; }
    public String getName() { return name; }
    public String getHeadUrl() { return headUrl; }
    public String getPhone() { return phone; }
    public String getPassword() { return password; }
    public int getRole() { return role; }
    public int getSex() { return sex; }
    /**
     * Any value other than 1, an unset 0 included, gives the second label.
     */
    public String getSexString() { return sex == 1 ? "男" : "女"; }
    public int getState() { return state; }
    public String getDuty() { return duty; }
    public String getSignature() { return signature; }
    public String getDepartment() { return department; }
    public int isName() { return isName; }
    public int isDepartment() { return isDepartment; }
    public int isDuty() { return isDuty; }
    public int isCredit() { return isCredit; }
    public int getCredit() { return credit; }
    public int getStudyNum() { return studyNum; }
    public int getCommunityNum() { return communityNum; }

    protected UserInfo(Parcel in) {
        // Reads must match writeToParcel in order and type; a mismatch shifts every later field
        // onto the wrong value.
        id = in.readInt();
        nickname = in.readString();
        name = in.readString();
        headUrl = in.readString();
        phone = in.readString();
        password = in.readString();
        role = in.readInt();
        sex = in.readInt();
        state = in.readInt();
        duty = in.readString();
        signature = in.readString();
        department = in.readString();
        isName = in.readInt();
        isDepartment = in.readInt();
        isDuty = in.readInt();
        isCredit = in.readInt();
        credit = in.readInt();
        studyNum = in.readInt();
        communityNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nickname);
        dest.writeString(name);
        dest.writeString(headUrl);
        dest.writeString(phone);
        dest.writeString(password);
        dest.writeInt(role);
        dest.writeInt(sex);
        dest.writeInt(state);
        dest.writeString(duty);
        dest.writeString(signature);
        dest.writeString(department);
        dest.writeInt(isName);
        dest.writeInt(isDepartment);
        dest.writeInt(isDuty);
        dest.writeInt(isCredit);
        dest.writeInt(credit);
        dest.writeInt(studyNum);
        dest.writeInt(communityNum);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) { return new UserInfo(in); }

        @Override
        public UserInfo[] newArray(int size) { return new UserInfo[size]; }
    };
}
