/*
 * Carries one notice's id, image, title and time between Android components as a Parcelable:
 * writeToParcel writes the four fields and CREATOR rebuilds a Notice through the Parcel
 * constructor.
 */
package com.zalnetra.hxlsdx.ui.message.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 公告 (getNotice); its page is NOTICE_DETAIL_URL + id.
 */
data class Notice(
    val id: Int,
    val img: String,
    val title: String,
    val addTime: Long
) : Parcelable {
    /**
     * Reads an int, two strings and a long in exactly the order writeToParcel writes them, so
     * changing either side alone mixes up the fields.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readLong()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(img)
        dest.writeString(title)
        dest.writeLong(addTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notice> = object : Parcelable.Creator<Notice> {
            override fun createFromParcel(source: Parcel): Notice = Notice(source)
            override fun newArray(size: Int): Array<Notice?> = arrayOfNulls(size)
        }
    }
}
