/*
 * Fills each item_sys_message row from a SysMessage with its title, content and shortened add
 * time. Unlike the notice list, these rows have no image.
 */
package com.zalnetra.hxlsdx.ui.message.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toShortTime

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.message.model.SysMessage

import java.util.ArrayList

class SysMessageAdapter(mData: ArrayList<SysMessage>) : HFRecyclerAdapter<SysMessage>(mData, R.layout.item_sys_message) {
    override fun onBind(holder: ViewHolder, position: Int, data: SysMessage) {
        with(holder, {
            setText(R.id.tv_title, data.title)
            setText(R.id.tv_content, data.content)
            // The time goes through the same toShortTime conversion as the notice list, so both
            // lists show times alike.
            setText(R.id.tv_time, data.addTime.toShortTime())
        })
    }
}
