/*
 * Carries an exam's settings, its question list and the user's answer, and flattens them into a
 * Parcel so they can pass between Android components. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. The nested questions are handed to
 * QuestionList.CREATOR.
 */
package com.zalnetra.hxlsdx.ui.exam.model

import android.os.Parcel
import android.os.Parcelable

data class  ExamQuestion( val id:Int,
                          val name:String,
                          val rule:String,
                          val examTime:Int,
                          val num:Int,
                          val zong:Float,
                          val pass:Float,
                          val credit:Float,
                          var userAnswer:String?,
                          val questionList:ArrayList<QuestionList>) :Parcelable{
        /**
         * name and rule are asserted non-null, so a Parcel holding a null string for either
         * throws, while userAnswer may be null.
         */
        constructor(source: Parcel) : this(
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readFloat(),
                source.readFloat(),
                source.readFloat(),
                source.readString(),
                source.createTypedArrayList(QuestionList.CREATOR)) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                with(dest) {
                        writeInt(id)
                        writeString(name)
                        writeString(rule)
                        writeInt(examTime)
                        writeInt(num)
                        writeFloat(zong)
                        writeFloat(pass)
                        writeFloat(credit)
                        writeString(userAnswer)
                        // Written last so it lines up with the final createTypedArrayList read in
                        // the Parcel constructor.
                        writeTypedList(questionList)
                }
        }

        /**
         * Returning 0 declares that the flattened contents hold no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ExamQuestion> = object : Parcelable.Creator<ExamQuestion> {
                        override fun createFromParcel(source: Parcel): com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion = ExamQuestion(source)
                        override fun newArray(size: Int): Array<com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion?> = arrayOfNulls(size)
                }
        }
}
