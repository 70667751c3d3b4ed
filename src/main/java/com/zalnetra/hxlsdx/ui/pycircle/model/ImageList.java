/*
 * Wraps one photo URL of a post as a Parcelable, so PycircleModel can write its photo list with
 * writeTypedList and read it back through CREATOR with createTypedArrayList.
 */
package com.zalnetra.hxlsdx.ui.pycircle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo of a post.
 */
public class ImageList implements Parcelable {
    private String imgUrl;

    public String getImgUrl() { return imgUrl; }

    protected ImageList(Parcel in) {
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<ImageList> CREATOR = new Creator<ImageList>() {
        @Override
        public ImageList createFromParcel(Parcel in) { return new ImageList(in); }

        @Override
        public ImageList[] newArray(int size) { return new ImageList[size]; }
    };
}
