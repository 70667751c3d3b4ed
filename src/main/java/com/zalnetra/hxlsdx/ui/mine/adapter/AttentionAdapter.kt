/*
 * Renders each Attention entry as a row with an avatar, a nickname, the department and a sex icon
 * after the name. Taps on the cancel icon go to the adapter's shared item-click listener, so the
 * screen that owns the listener decides what cancelling does.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.Attention
import org.jetbrains.anko.sdk25.coroutines.onClick

class AttentionAdapter(mData: ArrayList<Attention>) : HFRecyclerAdapter<Attention>(mData, itemResId = R.layout.item_student_or_teacher) {

    override fun onBind(holder: ViewHolder, position: Int, data: Attention) {

        val headImage = holder.bind(R.id.head_image) as SimpleDraweeView
        headImage.setImageURI(data.headUrl)

        val tv_name = holder.bind(R.id.tv_name) as TextView
        tv_name.text = data.nickname

        holder.setText(R.id.tv_location, data.department)

        val iv_cancel = holder.bind(R.id.iv_cancel) as ImageView
        // The listener gets the cancel ImageView and the position captured at this bind; if no
        // listener is set, the tap does nothing.
        iv_cancel.onClick {
            mOnItemClickListener?.onItemClick(iv_cancel, position)
        }

        // Only sex 1 gets R.mipmap.man. Every other value, including 0 or an unknown code, gets
        // R.mipmap.woman, drawn at the end of the name.
        when(data.sex){
            1 -> tv_name.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(context, R.mipmap.man),null)
            else -> tv_name.setCompoundDrawablesWithIntrinsicBounds(null,null, ContextCompat.getDrawable(context, R.mipmap.woman),null)
        }

    }

}
