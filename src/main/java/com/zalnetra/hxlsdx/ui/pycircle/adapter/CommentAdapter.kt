/*
 * Fills each comment row with the commenter's name, the comment text, the date and the avatar,
 * taken from one Evaluate entry.
 */
package com.zalnetra.hxlsdx.ui.pycircle.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toYMDTime

import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.pycircle.model.Evaluate
import com.hyphenate.easeui.utils.EaseSmileUtils

import java.net.URLDecoder

class CommentAdapter(mData: ArrayList<Evaluate>) : HFRecyclerAdapter<Evaluate>(mData, R.layout.item_evaluate) {
    override fun onBind(holder: ViewHolder, position: Int, data: Evaluate) {
        holder.run {
            setText(R.id.tv_name, data.evaluateName)
            // The content is URL-decoded as UTF-8 before emoji conversion, so smiley codes are
            // matched in the plain text.
            setText(R.id.tv_comment, EaseSmileUtils.getSmiledText(context, URLDecoder.decode(data.content, "utf-8")))
            setText(R.id.tv_time, data.addTime.toYMDTime())
            val img = bind(R.id.peopleImage) as SimpleDraweeView
            img.setImageURI(data.headUrl)
        }
    }
}
