/*
 * Fills each item_score_record row from a Record with its event name, signed score change and add
 * time formatted by toShortTime.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toShortTime
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.Record

class MyScoreAdapter(mData:ArrayList<Record>):HFRecyclerAdapter<Record>(mData,R.layout.item_score_record){
    override fun onBind(holder: ViewHolder, position: Int, data: Record) =
        holder.run {
            setText(R.id.tv_name,data.event)
            // Gains get a plus sign (num 5 reads "+5.0分"); losses keep their minus sign.
            setText(R.id.tv_score,"${if (data.num >= 0) "+" else ""}${data.num}分")
            setText(R.id.tv_time,data.addTime.toShortTime())
        }

}
