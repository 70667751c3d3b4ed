/*
 * Fills each item_location_adaptive row from an AddressModel, showing only its name and district
 * as text.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.AddressModel

class AddressAdapter(mData: ArrayList<AddressModel>) : HFRecyclerAdapter<AddressModel>(mData, itemResId = R.layout.item_location_adaptive) {

    /**
     * The base adapter calls this with each row's model; position is not used here.
     */
    override fun onBind(holder: ViewHolder, position: Int, data: AddressModel) {

        holder.setText(R.id.tv_location_1, data.name)
        holder.setText(R.id.tv_location_2, data.district)

    }

}
