/*
 * Holds one post of the circle: the author's id, avatar, nickname and department, the text and
 * time, its photos, counts of views, comments and likes, the viewer's like flag, and its comments.
 * It moves between screens as a Parcelable: writeToParcel writes thirteen fields, and the Parcel
 * constructor reads them back in the same order, with nested lists going through ImageList.CREATOR
 * and Evaluate.CREATOR. isLike and likeTotal are the only fields with setters, so a like can be
 * applied to the object in place.
 */
package com.zalnetra.hxlsdx.ui.pycircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 评阳圈 post (getCommunityList, getOtherUser). isLike 1 = liked; isLike and likeTotal change on a like.
 */
public class PycircleModel implements Parcelable {
    private int id;
    private int userID;
    private String headUrl;
    private String nickname;
    private String department;
    private String content;
    private long addTime;
    private ArrayList<ImageList> imgList;
    private int browse;
    private int evaluateTotal;
    private int likeTotal;
    private int isLike;
    private ArrayList<Evaluate> evaluateList;

    public int getId() { return id; }
    public int getUserID() { return userID; }
    public String getHeadUrl() { return headUrl; }
    public String getNickname() { return nickname; }
    public String getDepartment() { return department; }
    public String getContent() { return content; }
    public long getAddTime() { return addTime; }
    public ArrayList<ImageList> getImgList() { return imgList; }
    public int getBrowse() { return browse; }
    public int getEvaluateTotal() { return evaluateTotal; }
    public int getLikeTotal() { return likeTotal; }
    public void setLikeTotal(int likeTotal) { this.likeTotal = likeTotal; }
    public int isLike() { return isLike; }
    public void setLike(int isLike) { this.isLike = isLike; }
    public ArrayList<Evaluate> getEvaluateList() { return evaluateList; }

    /**
     * Each read must match writeToParcel in order and type, because adding a field on one side
     * only shifts every later read.
     */
    protected PycircleModel(Parcel in) {
        id = in.readInt();
        userID = in.readInt();
        headUrl = in.readString();
        nickname = in.readString();
        department = in.readString();
        content = in.readString();
        addTime = in.readLong();
        // createTypedArrayList pairs with writeTypedList: a list written as null comes back null,
        // and an empty list comes back empty.
        imgList = in.createTypedArrayList(ImageList.CREATOR);
        browse = in.readInt();
        evaluateTotal = in.readInt();
        likeTotal = in.readInt();
        isLike = in.readInt();
        evaluateList = in.createTypedArrayList(Evaluate.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userID);
        dest.writeString(headUrl);
        dest.writeString(nickname);
        dest.writeString(department);
        dest.writeString(content);
        dest.writeLong(addTime);
        dest.writeTypedList(imgList);
        dest.writeInt(browse);
        dest.writeInt(evaluateTotal);
        dest.writeInt(likeTotal);
        dest.writeInt(isLike);
        dest.writeTypedList(evaluateList);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<PycircleModel> CREATOR = new Creator<PycircleModel>() {
        @Override
        public PycircleModel createFromParcel(Parcel in) { return new PycircleModel(in); }

        @Override
        public PycircleModel[] newArray(int size) { return new PycircleModel[size]; }
    };
}
