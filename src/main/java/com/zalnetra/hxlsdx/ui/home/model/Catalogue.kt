/*
 * Carries one course catalogue entry and lets Android pass it as a Parcel: writeToParcel writes
 * the seven fields in declaration order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that order.
 */
package com.zalnetra.hxlsdx.ui.home.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * <p>
 *
 * 目录数据Model
 */
data class Catalogue(
    val id: Int,//目录编号
    val intro: String,//视频描述
    val courseID: Int,//课程编号
    val playUrl: String,//播放地址
    val rank: Int,//排序
    var videoMinute: String,//视频时长
    val name: String//视频名称
) : Parcelable {
    /**
     * Reads must match writeToParcel's order exactly, or every later field shifts.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(intro)
        dest.writeInt(courseID)
        dest.writeString(playUrl)
        dest.writeInt(rank)
        dest.writeString(videoMinute)
        dest.writeString(name)
    }

    companion object {
        /**
         * Makes CREATOR a static Java field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Catalogue> = object : Parcelable.Creator<Catalogue> {
            override fun createFromParcel(source: Parcel): Catalogue = Catalogue(source)
            override fun newArray(size: Int): Array<Catalogue?> = arrayOfNulls(size)
        }
    }
}
