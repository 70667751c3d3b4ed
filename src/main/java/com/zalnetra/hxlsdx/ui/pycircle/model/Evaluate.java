/*
 * Holds one comment of a post (commenter name, content, time, avatar URL) as a Parcelable, and
 * PycircleModel and CommunityInfo both keep lists of it. Inside this class, fields are set only by
 * the Parcel constructor.
 */
package com.zalnetra.hxlsdx.ui.pycircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论 of a post; content is URL-encoded UTF-8.
 */
public class Evaluate implements Parcelable {
    private String evaluateName;
    private String content;
    private long addTime;
    private String headUrl;

    public String getEvaluateName() { return evaluateName; }
    public String getContent() { return content; }
    public long getAddTime() { return addTime; }
    public String getHeadUrl() { return headUrl; }

    /**
     * Reads the four fields in the same order and type that writeToParcel writes them, so a new
     * field must go into both methods at the same position.
     */
    protected Evaluate(Parcel in) {
        evaluateName = in.readString();
        content = in.readString();
        addTime = in.readLong();
        headUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(evaluateName);
        dest.writeString(content);
        dest.writeLong(addTime);
        dest.writeString(headUrl);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * PycircleModel rebuilds its comment list with createTypedArrayList through this CREATOR.
     */
    public static final Creator<Evaluate> CREATOR = new Creator<Evaluate>() {
        @Override
        public Evaluate createFromParcel(Parcel in) { return new Evaluate(in); }

        @Override
        public Evaluate[] newArray(int size) { return new Evaluate[size]; }
    };
}
