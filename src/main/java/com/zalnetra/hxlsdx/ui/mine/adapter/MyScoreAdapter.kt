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
            // The plus sign is always prefixed, so num 5 reads "+5分".
            setText(R.id.tv_score,"+${data.num}分")
            setText(R.id.tv_time,data.addTime.toShortTime())
        }

}
