/*
 * Holds the full details of one course and makes them Parcelable, so a course can travel between
 * Android components inside an Intent or Bundle. writeToParcel flattens the fields in declaration
 * order. The Parcel constructor, reached through CREATOR, reads them back in exactly that order.
 * Only isBegin and isCollect can be changed after construction.
 */
package com.zalnetra.hxlsdx.ui.home.model

import android.os.Parcel
import android.os.Parcelable

data class CourseInfo(
        var isBegin: Int,
        var isCollect: Int,
        val num: Int,
        val intro: String? = null,
        val lecturerID: Int,
        val liveUrl: String? = null,
        val imgUrl: String,
        val site: String,
        val phone: String,
        val name: String,
        val location: String,
        val classHour: Int,
        val id: Int,
        val beginTime: Long,
        val endTime: Long,
        val classifyName: String,
        val catalogue: ArrayList<Catalogue>

) : Parcelable {
    /**
     * Each read must match the type and position of the matching write in writeToParcel; adding or
     * reordering a field on one side only shifts every later value.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readLong(),
            source.readString(),
            ArrayList<Catalogue>().apply { source.readList(this, Catalogue::class.java.classLoader) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(isBegin)
        writeInt(isCollect)
        writeInt(num)
        writeString(intro)
        writeInt(lecturerID)
        writeString(liveUrl)
        writeString(imgUrl)
        writeString(site)
        writeString(phone)
        writeString(name)
        writeString(location)
        writeInt(classHour)
        writeInt(id)
        writeLong(beginTime)
        writeLong(endTime)
        writeString(classifyName)
        writeList(catalogue)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where the Android framework looks for it
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CourseInfo> = object : Parcelable.Creator<CourseInfo> {
            override fun createFromParcel(source: Parcel): CourseInfo = CourseInfo(source)
            override fun newArray(size: Int): Array<CourseInfo?> = arrayOfNulls(size)
        }
    }
}
