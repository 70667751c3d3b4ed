/*
 * Holds one exam question with its options and the user's selection state, and makes it Parcelable
 * so it can travel in a Bundle or Intent. The secondary constructor reads fields back from a
 * Parcel in exactly the order writeToParcel writes them. The CREATOR in the companion rebuilds
 * instances from that Parcel.
 */
package com.zalnetra.hxlsdx.ui.exam.model

import android.os.Parcel
import android.os.Parcelable

data class QuestionList(
    val id:Int,
    val question:String, // 题目
    val type:Int,  //题目类型
    val integral:Float,
    val mark:String,
    val optionList:ArrayList<OptionList>,
    var isSelectRight:Int = 0, //选择结果状态
    var isSelectComplete:Boolean,  //当前题目是否选择完毕
) : Parcelable{

    /**
     * Each read must stay in the same position as its matching write below, or later fields will
     * pick up the wrong values.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readFloat(),
        source.readString(),
        source.createTypedArrayList(OptionList.CREATOR),
        source.readInt(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(question)
        writeInt(type)
        writeFloat(integral)
        writeString(mark)
        writeTypedList(optionList)
        writeInt(isSelectRight)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0 and the constructor
        // treats 1 as true.
        writeInt((if (isSelectComplete) 1 else 0))
    }

    companion object {
        /**
         * The CREATOR is exposed as a static Java field so Parcelable lookup can find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionList> = object : Parcelable.Creator<QuestionList> {
            override fun createFromParcel(source: Parcel): QuestionList {
                return QuestionList(source)
            }

            override fun newArray(size: Int): Array<QuestionList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
