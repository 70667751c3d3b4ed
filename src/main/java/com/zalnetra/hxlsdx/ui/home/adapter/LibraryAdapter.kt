/*
 * Binds each library entry's cover image, title, author and publisher into a row, with no click
 * handling of its own.
 */
package com.zalnetra.hxlsdx.ui.home.adapter

import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.LibraryModel
import java.util.ArrayList

class LibraryAdapter(mData: ArrayList<LibraryModel>) : HFRecyclerAdapter<LibraryModel>(mData, R.layout.item_library) {
    override fun onBind(holder: ViewHolder, position: Int, data: LibraryModel) {
        // Fresco's SimpleDraweeView fetches and displays the image from the URI, so this adapter
        // does no loading itself.
        holder.bind<SimpleDraweeView>(R.id.bookImg).setImageURI(data.imgUrl)
        holder.setText(R.id.tv_title, data.name)
        holder.setText(R.id.tv_author, data.writer)
        holder.setText(R.id.tv_publishing, data.publisher)
    }

}
