/*
 * Fills each course row from a CourseModel. The cover image, name and category are always set,
 * then the course type chooses the icon and decides which of the count, time and study-number
 * labels show and what they read. The two constructor flags then change every row in the same way
 * whatever its type: isAll hides the type icon, and isHome gives the row full width with side
 * margins. Rows are recycled, so each type branch shows or hides both the count label and the time
 * label itself instead of relying on the layout defaults.
 */
package com.zalnetra.hxlsdx.ui.home.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.home.model.CourseModel
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.ArrayList

class CourseAdapter(mData: ArrayList<CourseModel>, private var isHome: Boolean = false, private var isAll: Boolean = false) :
        HFRecyclerAdapter<CourseModel>(mData, R.layout.item_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: CourseModel) {
        data.run {
            val type = data.type
            holder.bind<SimpleDraweeView>(R.id.course_image).setImageURI(data.imgUrl)
            holder.setText(R.id.tv_course_name, data.name)
            holder.setText(R.id.tv_style, data.classifyName)
            val iv_style = holder.bind<ImageView>(R.id.iv_style)
            val tv_times = holder.bind<TextView>(R.id.tv_times)
            val tv_course_num = holder.bind<TextView>(R.id.tv_course_num)
            val tv_study_num = holder.bind<TextView>(R.id.tv_study_num)
            // 1: video course, 2: live course, 3: training
            when (type) {
                1 -> {
                    var drawable = ContextCompat.getDrawable(context, R.mipmap.ico_video)
                    iv_style.setImageDrawable(drawable)
                    visible(context, tv_course_num)
                    gone(context, tv_times)
                    // Video rows show the class-hour count and learner count, e.g. classHour 12
                    // and num 300 give "12课程" and "300人学习".
                    tv_course_num.text = "${data.classHour}课程"
                    tv_study_num.text = "${data.num}人学习"
                }
                2 -> {
                    // Live rows need neither the count nor the time label, because the start time
                    // goes into the study-number label instead.
                    gone(context, tv_course_num, tv_times)
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.ico_live)
                    iv_style.setImageDrawable(drawable)
                    tv_study_num.text = "${data.beginTime.toShortTime()}开始"
                }
                3 -> {
                    visible(context, tv_times)
                    gone(context, tv_course_num)
                    var drawable = ContextCompat.getDrawable(context, R.mipmap.ico_train)
                    iv_style.setImageDrawable(drawable)
                    // Training rows put the start time in tv_times and the sign-up count in
                    // tv_study_num, e.g. num 45 gives "45人报名".
                    tv_times.text = "${data.beginTime.toShortTime()}开始"
                    tv_study_num.text = "${data.num}人报名"
                }
            }
            // This runs after the type branch, so when isAll is set the icon is hidden on every
            // row whatever its type.
            if (!isAll)
                visible(context, iv_style)
            else
                gone(context, iv_style)
            if (isHome) {
                // A new LayoutParams replaces the params the item layout declared, with full
                // width, content height and side margins of 10dp converted to pixels. When isHome
                // is false the row keeps its inflated params.
                holder.mConvertView.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent).apply {
                    leftMargin = context.dip(10)
                    rightMargin = context.dip(10)
                }
            }
        }

    }

}
