/*
 * Shows feature tiles with an icon and a name, sizing each tile to a third of the screen width.
 */
package com.zalnetra.hxlsdx.ui.home.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.screenWidth
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.FeaturesModel
import java.util.ArrayList

class FeaturesAdapter(mData: ArrayList<FeaturesModel>) : HFRecyclerAdapter<FeaturesModel>(mData, R.layout.item_feature) {
    private var itemWidth = 0
    override fun onBind(holder: ViewHolder, position: Int, data: FeaturesModel) {
        // Integer division, so a 1080px screen gives 360px tiles and a 1081px screen drops the
        // leftover pixel. It is recomputed on every bind.
        itemWidth = context.screenWidth() / 3
        val mConvertView = holder.mConvertView
        // Editing the existing params keeps the layout's height and margins, and reassigning them
        // makes the view request a new layout.
        mConvertView.layoutParams = mConvertView.layoutParams.apply { width = itemWidth }
        val iv_img = holder.bind<ImageView>(R.id.iv_img)
        val tv_name = holder.bind<TextView>(R.id.tv_name)
        iv_img.setImageResource(data.resId)
        tv_name.text = data.name

    }

}
