/*
 * Fills each row of item_my_course from a Course, choosing the row's texts and which action
 * buttons show from the constructor's type and then from a per-row state field. Fields shared by
 * every mode are set first, then one branch per type fills the state label, the time line and the
 * two buttons. Both buttons report clicks through mOnItemClickListener, so the caller decides the
 * action from the clicked view, the position and the same type and state.
 */
package com.zalnetra.hxlsdx.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.toHHMMTime
import cn.sinata.xldutils_kotlin.utils.toMDHmtTime
import cn.sinata.xldutils_kotlin.utils.toShortTime
import cn.sinata.xldutils_kotlin.utils.visible
import cn.sinata.xldutils_kotlin.utils.gone
import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.model.Course
import java.util.Locale
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 我的课程adapter
 * type：1、我的课程
 * type：2、线上公开课
 * type：3、我的讲座
 */
class MyCourseAdapter(mData: ArrayList<Course>, val type: Int) : HFRecyclerAdapter<Course>(mData, R.layout.item_my_course) {
    /**
     * Runs per row: the common fields (add time, image, name, classify name) are written before
     * the type branch, so every mode shows them.
     */
    override fun onBind(holder: ViewHolder, position: Int, data: Course) = holder.run {
        setText(R.id.tv_time, data.addTime.toShortTime())
        val img = bind<SimpleDraweeView>(R.id.courseImg)
        img.setImageURI(data.imgUrl)

        setText(R.id.tv_name, data.name)
        setText(R.id.tv_type, data.classifyName)
        val tvState: TextView = bind(R.id.tv_state)
        val tvStartTime: TextView = bind(R.id.tv_start_time)
        // The click handler is set again on each bind and captures this row's position; tvLeft and
        // tvRight report the same position, so only the view argument tells them apart.
        val tvLeft: TextView = bind<TextView>(R.id.tv_left).apply {
            onClick {
                mOnItemClickListener?.onItemClick(this@apply, position)
            }
        }
        val tvRight: TextView = bind<TextView>(R.id.tv_right).apply {

            onClick {
                mOnItemClickListener?.onItemClick(this@apply, position)
            }
        }
        // A type outside 1–3 matches no branch, so the state label and buttons get no
        // mode-specific text or visibility.
        if (type == 1) {
            //我的课程
            tvStartTime.text = String.format(Locale.CHINA, "%d课程", data.classHour)
            tvLeft.text = "删除记录"
            tvRight.text = "联系讲师"
            visible(context, tvLeft, tvRight)
        } else if(type == 2){
            //线上公开课
            tvState.text = data.liveString
            // The range joins beginTime formatted by toMDHmtTime with only endTime's toHHMMTime
            // part, so the end is read as falling within the start's day.
            tvStartTime.text = "${data.beginTime.toMDHmtTime()}-${data.endTime.toHHMMTime()}"//时间
            // Each handled auditState sets the visibility of both buttons, and only state 2 hides
            // tvLeft, leaving "联系讲师" on the right.
            when (data.auditState) {
                2 -> {//未开始
                    visible(context, tvState, tvRight)
                    gone(context, tvLeft)
                    tvRight.text = "联系讲师"
                }
                3 -> {//进行中
                    tvLeft.text = "联系讲师"
                    tvRight.text = "进入直播"
                    visible(context, tvState, tvLeft, tvRight)
                }
                4 -> {//已结束
                    tvLeft.text = "删除记录"
                    tvRight.text = "联系讲师"

                    visible(context, tvState, tvLeft, tvRight)
                }
            }
        }else if(type == 3){
            //我的讲座
            visible(context,tvState)
            // The label text comes from applySateString, while the buttons below are chosen by
            // applyState.
            tvState.text = data.applySateString
            tvStartTime.text = "${data.beginTime.toMDHmtTime()}-${data.endTime.toHHMMTime()}"
            // States 1 to 4 always show tvRight, and only state 1 also shows tvLeft with a cancel
            // action; each state sets its own button text.
            when(data.applyState){
                1 -> {//已报名
                    visible(context,tvLeft,tvRight)
                    tvLeft.text = "取消报名"
                    tvRight.text = "签到学习"
                }
                2 -> {//已签到
                    visible(context,tvRight)
                    gone(context,tvLeft)
                    tvRight.text = "联系讲师"
                }
                3 -> {//学习中
                    visible(context,tvRight)
                    gone(context,tvLeft)
                    tvRight.text = "学完签退"
                }
                4 -> {//已学习
                    visible(context,tvRight)
                    gone(context,tvLeft)
                    tvRight.text = "立即评价"
                }
                // Cancelled and absent share one branch: only the left button stays, offering to
                // delete the record.
                5,6 -> {//取消报名、旷课
                    visible(context,tvLeft)
                    gone(context,tvRight)
                    tvLeft.text = "删除记录"
                }
            }
        }

    }
}
