/*
 * Holds one answer option with its correctness code and selection flag, and parcels them field by
 * field, storing isSelect as 1 or 0. Equality is reduced to the answer text, which lets list
 * lookups such as indexOf find an option by its answer.
 */
package com.zalnetra.hxlsdx.ui.exam.model

import android.os.Parcel
import android.os.Parcelable

data class OptionList(val id:Int,val optionName:String,val answer :String,val isRight:Int,var isSelect:Boolean):Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            1 == source.readInt()) {
    }

    /**
     * A constant hash keeps equal answers hashing alike, but it puts every instance in one hash
     * bucket.
     */
    override fun hashCode(): Int {
        return 1

    }

    /**
     * Ignores id, optionName, isRight and isSelect, so two options with the same answer are equal.
     */
    override fun equals(other: Any?): Boolean {
        return  if (other is OptionList){
            this.answer == other.answer
        }else{
            super.equals(other)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(optionName)
            writeString(answer)
            writeInt(isRight)
            writeInt((if (isSelect) 1 else 0))
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionList> = object : Parcelable.Creator<OptionList> {
            override fun createFromParcel(source: Parcel): com.zalnetra.hxlsdx.ui.exam.model.OptionList = OptionList(source)
            override fun newArray(size: Int): Array<com.zalnetra.hxlsdx.ui.exam.model.OptionList?> = arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "OptionList(id=$id, optionName=$optionName, answer=$answer, isRight=$isRight, isSelect=$isSelect)"
    }

}
