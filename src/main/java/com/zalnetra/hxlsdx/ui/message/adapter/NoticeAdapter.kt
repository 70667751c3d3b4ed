/*
 * Fills each item_notice row from a Notice. It sets the image from the notice's img URL, the
 * title, and the add time shortened by toShortTime.
 */
package com.zalnetra.hxlsdx.ui.message.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toShortTime

import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.message.model.Notice

import java.util.ArrayList

class NoticeAdapter(mData: ArrayList<Notice>) : HFRecyclerAdapter<Notice>(mData, R.layout.item_notice){
    override fun onBind(holder: ViewHolder, position: Int, data: Notice) {
        // Using with on the holder lets bind and setText be called as its own members.
        with(holder,{
            bind<SimpleDraweeView>(R.id.noticeImg).setImageURI(data.img)
            setText(R.id.tv_content,data.title)
            setText(R.id.tv_time,data.addTime.toShortTime())
        })
    }

}
