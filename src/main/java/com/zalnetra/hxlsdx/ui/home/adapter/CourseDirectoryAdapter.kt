/*
 * Lists a course's catalogue entries and highlights the row whose position equals selectItem with
 * the theme colour and a green play icon, drawing every other row grey.
 */
package com.zalnetra.hxlsdx.ui.home.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.Catalogue
import org.jetbrains.anko.textColor
import java.util.ArrayList

class CourseDirectoryAdapter(mData: ArrayList<Catalogue>) : HFRecyclerAdapter<Catalogue>(mData, R.layout.item_course_directory) {

    /**
     * Compared with the position passed to onBind. Changing it does not redraw anything by itself,
     * so the caller must rebind the old and new rows before the highlight moves.
     */
    var selectItem = 0 // 当前播放的是哪一个，默认为 0

    override fun onBind(holder: ViewHolder, position: Int, data: Catalogue) {
        val iv_paly = holder.bind<ImageView>(R.id.iv_paly)
        val tv_name = holder.bind<TextView>(R.id.tv_name)
        val tv_time = holder.bind<TextView>(R.id.tv_time)
        tv_name.text = "${data.intro} ${data.name}"
        tv_time.text = data.videoMinute

        // Both branches set both colours and the icon, so a recycled row that was highlighted is
        // reset to grey.
        if (selectItem == position) {
            tv_name.textColor = ContextCompat.getColor(context, R.color.color_theme)
            tv_time.textColor = ContextCompat.getColor(context, R.color.color_theme)
            iv_paly.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_play_green))
        } else {
            tv_name.textColor = ContextCompat.getColor(context, R.color.textColor66)
            tv_time.textColor = ContextCompat.getColor(context, R.color.textColor66)
            iv_paly.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ico_play_gray))
        }
    }
}
