package com.zalnetra.hxlsdx.ui.message.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公告 (getNotice); its page is NOTICE_DETAIL_URL + id.
 */
public class Notice implements Parcelable {
    private int id;
    private String img;
    private String title;
    private long addTime;

    public int getId() { return id; }
    public String getImg() { return img; }
    public String getTitle() { return title; }
    public long getAddTime() { return addTime; }

    protected Notice(Parcel in) {
        id = in.readInt();
        img = in.readString();
        title = in.readString();
        addTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(img);
        dest.writeString(title);
        dest.writeLong(addTime);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) { return new Notice(in); }

        @Override
        public Notice[] newArray(int size) { return new Notice[size]; }
    };
}
