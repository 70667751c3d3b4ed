/*
 * Binds one LecturerCourse per row of a lecturer's course list, showing the add time, cover image,
 * name, category, a begin-end time range, a type label and an audit-state label in one of two
 * colors. Two action buttons, tv_left and tv_right, get their text and visibility from the
 * course's type combined with its audit state. Both buttons report taps through the same
 * item-click listener with the row position. A listener can only tell which action was meant from
 * the view it receives and that row's type and state.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.toHHMMTime
import cn.sinata.xldutils_kotlin.utils.toMDHmtTime
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.LecturerCourse
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class LecturerCourseAdapter(mData: ArrayList<LecturerCourse>) : HFRecyclerAdapter<LecturerCourse>(mData, itemResId = R.layout.item_lecturer_course) {

    override fun onBind(holder: ViewHolder, position: Int, data: LecturerCourse) {

        holder.setText(R.id.tv_course_time, data.addTime.toShortTime())

        val tv_state: TextView = holder.bind(R.id.tv_state) as TextView

        // Audit states 1, 2 and 3 show auditStateString in the theme color. Any other code, such
        // as 4 to 6 or an unknown value, shows it in textColor99.
        when (data.auditState) {
            1,2,3 ->{
                tv_state.text = data.auditStateString
                tv_state.textColor = ContextCompat.getColor(context, R.color.color_theme)
            }
            else -> {
                tv_state.text = data.auditStateString
                tv_state.textColor = ContextCompat.getColor(context, R.color.textColor99)
            }
        }

        val courseImg = holder.bind(R.id.courseImg) as SimpleDraweeView
        courseImg.setImageURI(data.imgUrl)

        holder.setText(R.id.tv_course_name, data.name)
        holder.setText(R.id.tv_classify, data.classifyName)
        // beginTime and endTime go through different formatters and are joined with a hyphen, so
        // the two halves need not show the same fields.
        holder.setText(R.id.tv_time, "${data.beginTime.toMDHmtTime()}-${data.endTime.toHHMMTime()}")

        val tv_course_style: TextView = holder.bind(R.id.tv_class_style) as TextView
        tv_course_style.text = data.typeString


        val tv_left = holder.bind(R.id.tv_left) as TextView
        val tv_right = holder.bind(R.id.tv_right) as TextView

        // Both buttons share one listener, so the view passed in is the only way to tell left from
        // right.
        tv_left.onClick {
            mOnItemClickListener?.onItemClick(tv_left, position)
        }

        tv_right.onClick {
            mOnItemClickListener?.onItemClick(tv_right, position)
        }

        // Only type 2 (live) and type 3 (training) set the type icon and the buttons. Any other
        // type changes neither, and those views keep whatever was set on them before.
        when(data.type){

            2 ->{//直播的时候

                tv_course_style.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.live_small), null, null, null)

                // For live courses, state 1 shows only the left button as cancel-publish and state
                // 2 only the right as start-live. State 3 shows both, as end-live and enter-live.
                // States 4 to 6 show only the left as delete-record, and any other state changes
                // nothing.
                when (data.auditState) {
                    1 -> {
                        visible(context, tv_left)
                        gone(context, tv_right)
                        tv_left.text = "取消发布"
                    }

                    2 -> {
                        visible(context, tv_right)
                        gone(context, tv_left)
                        tv_right.text = "开始直播"
                    }

                    3 -> {
                        visible(context, tv_left, tv_right)
                        tv_left.text = "结束直播"
                        tv_right.text = "进入直播"
                    }

                    4, 5, 6 -> {
                        visible(context, tv_left)
                        gone(context, tv_right)
                        tv_left.text = "删除记录"
                    }

                    else -> {

                    }

                }
            }

            3 ->{//培训

                tv_course_style.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.line_down_small), null, null, null)

                // Training matches live at states 1 and 4 to 6. At states 2 and 3 both buttons
                // show: the left always lists enrolled students, and the right starts the training
                // at state 2 and ends it at state 3.
                when (data.auditState) {
                    1 -> {
                        visible(context, tv_left)
                        gone(context, tv_right)
                        tv_left.text = "取消发布"
                    }

                    2 -> {
                        visible(context, tv_left, tv_right)
                        tv_left.text = "报名学员"
                        tv_right.text = "开始培训"
                    }

                    3 -> {
                        visible(context, tv_left, tv_right)
                        tv_left.text = "报名学员"
                        tv_right.text = "结束培训"
                    }

                    4, 5, 6 -> {
                        visible(context, tv_left)
                        gone(context, tv_right)
                        tv_left.text = "删除记录"
                    }

                    else -> {

                    }

                }
            }

            else -> {

            }
        }



    }

}
