/*
 * Binds each search-result row of item_seach_address to a SeachAddress, filling two text views
 * from its address and district.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.SeachAddress

class SeachAddressAdapter(mData: ArrayList<SeachAddress>) : HFRecyclerAdapter<SeachAddress>(mData, R.layout.item_seach_address){

    override fun onBind(holder: ViewHolder, position: Int, data: SeachAddress) {
        // Only these two fields are shown; no other SeachAddress field is bound.
        holder.setText(R.id.tv_address, data.address)
        holder.setText(R.id.tv_detail, data.district)
    }
}
