/*
 * Binds one post model into a feed row with avatar, nickname, department, relative time,
 * emoji-rendered text, a nested photo grid, counters, like state and up to two comment previews.
 * Every clickable view reports to mOnItemClickListener with the row position, so the host tells
 * actions apart by the view it receives. The inner PhotoAdapter reuses the outer imgWidth, so grid
 * cells and the grid width come from one calculation. isShowHead and isShowDelete are fixed at
 * construction and control the author header, the delete icon and the empty-comments placeholder.
 */
package com.zalnetra.hxlsdx.ui.pycircle.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.HFRecyclerAdapter
import cn.sinata.xldutils_kotlin.adapter.util.ViewHolder
import cn.sinata.xldutils_kotlin.utils.screenWidth
import cn.sinata.xldutils_kotlin.utils.SpanBuilder
import cn.sinata.xldutils_kotlin.utils.interval
import cn.sinata.xldutils_kotlin.utils.visible
import cn.sinata.xldutils_kotlin.utils.gone

import com.facebook.drawee.view.SimpleDraweeView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.DividerGridItemDecoration
import com.zalnetra.hxlsdx.custom.MyRecyclerView
import com.zalnetra.hxlsdx.ui.pycircle.model.ImageList
import com.zalnetra.hxlsdx.ui.pycircle.model.PycircleModel
import com.zalnetra.hxlsdx.utils.extend.dip2px
import com.zalnetra.hxlsdx.utils.extend.getSmaileText
import com.hyphenate.easeui.utils.EaseSmileUtils

import java.net.URLDecoder

import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk25.coroutines.onClick

class PyCircleAdapter(mData: ArrayList<PycircleModel>,val isShowHead:Boolean = true,val isShowDelete:Boolean = false) :
        HFRecyclerAdapter<PycircleModel>(mData, R.layout.item_pycircle) {
    /**
     * One grid cell's side in pixels: screen width minus 20, 24 and 15 dp of margins and gaps,
     * split into three. For example, a 1080 px screen at density 3 gives (1080 - 60 - 72 - 45) / 3
     * = 301 px. It is computed once, on first use.
     */
    private val imgWidth by lazy {
        (screenWidth(context) - dip2px(context, 20f) - dip2px(context, 24f) - dip2px(context, 15f)) / 3
    }
    /**
     * A single decoration instance is shared by the nested grid of every row.
     */
    private val decoration by lazy {
        DividerGridItemDecoration(context)
    }

    override fun onBind(holder: ViewHolder, position: Int, data: PycircleModel) {
        //头像
        with(holder.bind(R.id.headImg) as SimpleDraweeView) {
            setImageURI(data.headUrl)
        }
        //昵称
        holder.setText(R.id.tv_nickname, data.nickname)
        //部门
        holder.setText(R.id.tv_department, data.department)
        //时间
        holder.setText(R.id.tv_time, data.addTime.interval())
        //内容
        holder.setText(R.id.tv_content, EaseSmileUtils.getSmiledText(context, data.content))
        //图片
        with(holder.bind(R.id.rv_img) as MyRecyclerView) {
            // Four photos get a 2x2 grid two cells wide plus a 10 dp gap (2*301+30 = 632 px in the
            // example above). Any other count uses three columns across the full content width,
            // which is the screen minus 44 dp.
            val spanCount: Int
            if (data.imgList.size == 4) {
                spanCount = 2
                layoutParams.width = imgWidth * 2 + dip2px(context, 10f)
            } else {
                spanCount = 3
                layoutParams.width = screenWidth(context) - dip2px(context, 20f) - dip2px(context, 24f)
            }
            val manager = GridLayoutManager(context, spanCount)
            // Removing before adding means a recycled row that already holds this decoration never
            // ends up with it added twice, which would draw the dividers twice.
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
            layoutManager = manager
            // Each bind creates a fresh PhotoAdapter over this post's image list.
            adapter = PhotoAdapter(data.imgList)
        }
        //浏览量
        holder.setText(R.id.tv_reads, data.browse.toString())
        //评论量
        val tv_comment_num = holder.bind(R.id.tv_comment_num) as TextView
        //赞量
        val tv_like = holder.bind(R.id.tv_like) as TextView
        //查看更多
        val tv_more_comment = holder.bind(R.id.tv_more_comment) as TextView
        tv_comment_num.text = data.evaluateTotal.toString()
        tv_like.text = data.likeTotal.toString()
        // Only the value 1 counts as liked. Any other value shows the plain icon and the gray text
        // color.
        if (data.isLike == 1) {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.ico_liked),
                    null, null, null)
            tv_like.textColor = ContextCompat.getColor(context, R.color.color_text_like)
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.mipmap.ico_like),
                    null, null, null)
            tv_like.textColor = ContextCompat.getColor(context, R.color.color_button_gray)
        }
        // The click lambdas capture the position passed to this bind, so they report the index the
        // row had when it was last bound.
        tv_comment_num.onClick {
            mOnItemClickListener?.onItemClick(tv_comment_num, position)
        }
        tv_like.onClick {
            mOnItemClickListener?.onItemClick(tv_like, position)
        }
        tv_more_comment.onClick {
            mOnItemClickListener?.onItemClick(tv_more_comment, position)
        }
        //根据评论数展示或隐藏内容
        val line = holder.bind<View>(R.id.line)
        val iv_arrow_up = holder.bind(R.id.iv_arrow_up) as ImageView
        val tv_content1 = holder.bind(R.id.tv_content1) as TextView
        val tv_content2 = holder.bind(R.id.tv_content2) as TextView
        val moreComment = holder.bind(R.id.tv_more_comment) as TextView
        // Comment previews depend on list size. One comment fills the first line. Two fill both
        // lines. More than two also show the "more" link. An empty list is handled in the else
        // branch below.
        if (data.evaluateList.size == 1) {
            visible(context, tv_content1, line, iv_arrow_up)
            gone(context, tv_content2, moreComment)
            // The preview text is the commenter's name, a full-width colon and the URL-decoded
            // content. The color span runs from 0 to name length + 1, so it covers the name and
            // the colon; a name "Li" colors "Li：", indices 0 to 3.
            val comment1 = data.evaluateList[0].evaluateName + "：" + URLDecoder.decode(data.evaluateList[0].content,
                    "utf-8")
            tv_content1.text = getSmaileText(SpanBuilder(comment1).color(context, 0, data.evaluateList[0].evaluateName.length + 1, R.color.textColor22)
                    .build(), context)
        } else if (data.evaluateList.size == 2) {
            visible(context, tv_content1, tv_content2, line, iv_arrow_up)
            gone(context, moreComment)
            val comment1 = data.evaluateList[0].evaluateName + "：" + URLDecoder.decode(data.evaluateList[0].content,
                    "utf-8")
            val comment2 = data.evaluateList[1].evaluateName + "：" + URLDecoder.decode(data.evaluateList[1].content,
                    "utf-8")
            tv_content1.text = getSmaileText(SpanBuilder(comment1).color(context, 0, data.evaluateList[0].evaluateName.length + 1, R.color.textColor22)
                    .build(), context)
            tv_content2.text = getSmaileText(SpanBuilder(comment2).color(context, 0, data.evaluateList[1].evaluateName.length + 1, R.color.textColor22)
                    .build(), context)
        } else if (data.evaluateList.size > 2) {
            // moreComment is bound to the same view id as tv_more_comment, so this shows the link
            // whose click is wired above.
            visible(context, tv_content1, tv_content2, moreComment, line, iv_arrow_up)
            val comment1 = data.evaluateList[0].evaluateName + "：" + URLDecoder.decode(data.evaluateList[0].content,
                    "utf-8")
            val comment2 = data.evaluateList[1].evaluateName + "：" + URLDecoder.decode(data.evaluateList[1].content,
                    "utf-8")
            tv_content1.text = getSmaileText(SpanBuilder(comment1).color(context, 0, data.evaluateList[0].evaluateName.length + 1, R.color.textColor22)
                    .build(), context)
            tv_content2.text = getSmaileText(SpanBuilder(comment2).color(context, 0, data.evaluateList[1].evaluateName.length + 1, R.color.textColor22)
                    .build(), context)
        } else {
            // With no comments, the preview area is hidden in the normal feed. When delete mode is
            // on, the first line shows a placeholder instead.
            if(!isShowDelete){
                gone(context, tv_content1, tv_content2, moreComment, line, iv_arrow_up)
            }else{
                visible(context,tv_content1,line,iv_arrow_up)
                gone(context,tv_content2,moreComment)
                tv_content1.text="暂无评论"
            }
        }
        //个人信息
        val rl_info=holder.bind(R.id.rl_info) as RelativeLayout
        // The author header is shown or hidden only by the constructor flag. Its click still
        // forwards the row position either way.
        if(isShowHead){
            visible(context,rl_info)
        }else{
            gone(context,rl_info)
        }
        rl_info.onClick {
            mOnItemClickListener?.onItemClick(rl_info,position)
        }

        //删除按钮
        val iv_delete=holder.bind(R.id.iv_delete) as ImageView
        // The delete icon is visible only when isShowDelete is true, and it reports the row
        // position on click.
        if(isShowDelete){
            visible(context,iv_delete)
        }else{
            gone(context,iv_delete)
        }
        iv_delete.onClick {
            mOnItemClickListener?.onItemClick(iv_delete,position)
        }
    }

    /**
     * Sizes each photo as a square. A lone image gets double the cell side (602 px in the
     * example), while any other count uses one cell per photo.
     */
    private inner class PhotoAdapter(val imgList:ArrayList<ImageList>) : BaseRecyclerAdapter<ImageList>(imgList, R.layout.item_pycircle_photo) {
        override fun onBind(holder: ViewHolder, position: Int, data: ImageList) {
            val ivPhoto = holder.bind(R.id.iv_photo) as SimpleDraweeView
            if(imgList.size==1){
                ivPhoto.layoutParams.width = imgWidth*2
                ivPhoto.layoutParams.height = imgWidth*2
            }else{
                ivPhoto.layoutParams.width = imgWidth
                ivPhoto.layoutParams.height = imgWidth
            }
            ivPhoto.setImageURI(data.imgUrl)
        }
    }
}
