/*
 * Lists the posts of the user whose id is stored as "userID2" in the arguments, with paging, likes
 * and comments. mData is the list the adapter draws from, and every network callback changes it
 * and then calls notifyDataSetChanged. pageIndex is the shared paging state: a refresh sets it to
 * 1, load-more raises it, and an empty or failed later page lowers it again. A comment goes
 * through two steps: the clicked row index is kept in pos, CommentActivity returns the text, and
 * addEvaluate posts it for mData[pos] and then reloads from page 1.
 */
package com.zalnetra.hxlsdx.ui.pycircle.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.pycircle.activity.EvaluateDetailActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.UserHomeActivity
import com.zalnetra.hxlsdx.ui.pycircle.adapter.PyCircleAdapter
import com.zalnetra.hxlsdx.ui.pycircle.model.PycircleModel
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.getUserId

import java.net.URLEncoder

import org.jetbrains.anko.dip
import org.jetbrains.anko.toast
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 他人主页，盆友圈
 */
class OtherPyCircleFragment : RecyclerFragment() {
    /**
     * The adapter is built on this same list, so it is changed in place and never replaced.
     */
    private var mData = arrayListOf<PycircleModel>()
    private lateinit var adapter: PyCircleAdapter

    /**
     * 页面索引
     */
    var pageIndex = 1
    /**
     * Index of the last clicked row, or -1 if no row has been clicked yet; addEvaluate uses it to
     * find the target post once CommentActivity returns.
     */
    var pos = -1

    /**
     * Falls back to 0 when the fragment has no arguments.
     */
    private val userID2 by lazy { if (arguments != null) arguments!!.getInt("userID2") else 0 }

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        getCommunityList()//获取盆友圈列表
    }

    /**
     * Reloads page 1 on every resume, for example after coming back from a detail or user page.
     */
    override fun onResume() {
        super.onResume()
        pullDownRefresh()//请求数据
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getCommunityList()
    }

    /**
     * The page number is raised before the request. If page 3 comes back empty or fails, it drops
     * back to 2, so the next load-more asks for page 3 again.
     */
    override fun loadMore() {
        super.loadMore()
        pageIndex++
        getCommunityList()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = PyCircleAdapter(mData, false)
        addItemDecoration(activity.dip(15), R.color.transparent)
        // The action depends on which child view was tapped; a tap anywhere else opens the post
        // detail.
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                pos = position
                val model = mData[position]
                when (view?.id) {
                    R.id.rl_info -> startActivity<UserHomeActivity>("otherUserId" to model.userID)
                    // The target post is not passed to CommentActivity; it is found again through
                    // pos when the result arrives.
                    R.id.tv_comment_num -> startActivityForResult<CommentActivity>(Const.RequestCode.ADD_COMMENT)
                    // isLike 0 means the post is not liked yet, so true asks for a like. The same
                    // endpoint is called in both cases, and the flag only decides the local
                    // update.
                    R.id.tv_like -> userLike(model, model.isLike == 0)
                    R.id.tv_more_comment -> startActivity<EvaluateDetailActivity>("data" to model, "isSeeComment" to true)
                    else -> startActivity<EvaluateDetailActivity>("data" to model)
                }
            }
        })
        return adapter
    }

    /**
     * 接口：盆友圈列表
     * */
    private fun getCommunityList() {
        HttpManager.getCommunityList(getUserId(context), pageIndex, userID2)
                .subscribe(object : ResultDataSubscriber<ArrayList<PycircleModel>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<PycircleModel>?) {
                        // Page 1 replaces the whole list, while later pages are appended.
                        if (pageIndex == 1) mData.clear()
                        if (data!!.isEmpty()) {
                            // An empty page 1 simply leaves the list cleared; only an empty later
                            // page rolls the index back and shows the no-more text.
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1) pageIndex = 1
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else mData.addAll(data)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more steps back, so the next one asks for the same page again.
                        if (pageIndex > 1) pageIndex--
                    }

                    override fun onComplete() {
                        super.onComplete()
                        setRefreshing(false)
                    }
                })
    }

    //点赞/取消点赞
    private fun userLike(model: PycircleModel, isLike: Boolean) {
        // The like flag and count change only after the server reports success, and no reload
        // follows.
        HttpManager.userLike(getUserId(context), model.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        if (isLike) {
                            model.isLike = 1
                            model.likeTotal++
                        } else {
                            model.isLike = 0
                            model.likeTotal--
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    Const.RequestCode.ADD_COMMENT -> {
                        // The comment text is URL-encoded as UTF-8 before it is sent.
                        val content = URLEncoder.encode(data.getStringExtra("content"), "utf-8")
                        addEvaluate(content)
                    }
                }
            }
        }
    }

    /**
     * 接口：发表评论
     * */
    private fun addEvaluate(content: String) {
        // Nothing is sent while pos is -1. After a successful post the list goes back to page 1,
        // which drops any pages loaded beyond it.
        if (pos != -1) {
            val model = mData[pos]
            HttpManager.addEvaluate(getUserId(context), content, model.id)
                    .doOnSubscribe { showDialog() }
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            activity.toast(msg ?: "")
                            pullDownRefresh()
                        }
                    })
        }
    }

    companion object {
        /**
         * 创建实例，用户ID放入arguments
         */
        fun instance(userID2: Int): OtherPyCircleFragment {
            val fragment = OtherPyCircleFragment()
            val bundle = Bundle()
            bundle.putInt("userID2", userID2)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }


}
