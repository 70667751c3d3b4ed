/*
 * Shows a paged list of posts loaded through HttpManager inside a RecyclerFragment: the signed-in
 * user's own feed, or another user's posts when otherUserId is positive. pageIndex drives paging.
 * A pull-down refresh resets it to 1, and a successful page-1 response clears mData, while
 * load-more advances it and appends the new page. An empty or failed page steps it back. Item
 * clicks are routed by view id to liking, deleting after a confirmation, a profile, a detail
 * screen or a comment screen, and pos remembers the clicked row so the returned comment is posted
 * against it. Each successful change edits mData or reloads, then notifies the adapter.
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
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.view.TitleBar
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.pycircle.activity.EvaluateDetailActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.ReleaseDynamicActivity
import com.zalnetra.hxlsdx.ui.pycircle.activity.UserHomeActivity
import com.zalnetra.hxlsdx.ui.pycircle.adapter.PyCircleAdapter
import com.zalnetra.hxlsdx.ui.pycircle.model.PycircleModel
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.getUserId
import java.net.URLEncoder
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.toast

class PyCircleFragment : RecyclerFragment() {
    companion object {
        /**
         * Stores otherUserId in the arguments so the lazy otherUserId can read it back after the
         * fragment is recreated, and marks the fragment visible up front.
         */
        fun instance(otherUserId: Int): PyCircleFragment {
            val fragment = PyCircleFragment()

            val bundle = Bundle()
            bundle.putInt("otherUserId", otherUserId)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_py_circle
    }

    /**
     * Sets up the title bar, then hides it entirely when another user's posts are shown, so the
     * release button only stays reachable when otherUserId is 0 or negative.
     */
    override fun onFirstVisibleToUser() {
        view!!.find<TitleBar>(R.id.titleBar).apply {
            setTitle("朋友圈")
            showLeft(false)
            addRightButton(null, R.mipmap.ico_release, View.OnClickListener {
                startActivity<ReleaseDynamicActivity>()
            })
        }

        addEmptyView("暂无内容")

        if (otherUserId > 0) {
            gone(view!!.find<TitleBar>(R.id.titleBar))
        }

        // The spinner is turned off again in the list request's onComplete.
        setRefreshing(true)
        getCommunityList()
    }

    /**
     * Reloads page 1 every time the fragment resumes, so posts released, deleted or commented on
     * in other screens show up.
     */
    override fun onResume() {
        super.onResume()
        pullDownRefresh()
    }

    /**
     * 下拉刷新
     */
    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getCommunityList()
    }

    /**
     * 上拉加载更多
     */
    override fun loadMore() {
        super.loadMore()
        // Increments before requesting, so the request asks for the next page, and the response
        // handlers decrement on an empty or failed result.
        pageIndex++
        getCommunityList()
    }

    private lateinit var adapter: PyCircleAdapter

    private var mData = ArrayList<PycircleModel>()

    /**
     * Falls back to 0 when no arguments were set, which the rest of the code treats as not
     * filtering by another user.
     */
    val otherUserId by lazy { arguments?.getInt("otherUserId") ?: 0 }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        // The two flags are complementary: the first is true when the list belongs to someone
        // other than the signed-in user, and the second is true when it is their own.
        adapter = PyCircleAdapter(mData, getUserId(context) != otherUserId, getUserId(context) == otherUserId)

        addItemDecoration(activity.dip(15), R.color.transparent)

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Remembered for the comment round trip, since onActivityResult only receives the
                // typed text and not the row it belongs to.
                pos = position

                val model = mData[position]

                when (view?.id) {
                    R.id.tv_comment_num -> startActivityForResult<CommentActivity>(Const.RequestCode.ADD_COMMENT)
                    // Passes the opposite of the current state, so the same button toggles: isLike
                    // 0 asks to like and isLike 1 asks to unlike.
                    R.id.tv_like -> userLike(model, model.isLike == 0)
                    R.id.tv_more_comment -> startActivity<EvaluateDetailActivity>("data" to model, "isSeeComment" to true)
                    R.id.rl_info -> startActivity<UserHomeActivity>("otherUserId" to model.userID)
                    R.id.iv_delete -> {
                        val dialog = MessageDialog("您确定要删除这条朋友圈", "确定", "取消")
                        dialog.show(childFragmentManager, "MessageDialog")
                        dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                            override fun confirmOnClick() {
                                dialog.dismiss()
                                deleteRelease(model)
                            }

                            override fun cancelOnClick() {
                                dialog.dismiss()
                            }
                        })
                    }
                    else -> startActivity<EvaluateDetailActivity>("data" to model)
                }
            }
        })

        return adapter
    }

    /**
     * On success, removes the model object itself from mData, not by index, so the right row goes
     * even if positions have shifted since the click.
     */
    fun deleteRelease(model: PycircleModel) {
        HttpManager
                .deleteRelease(getUserId(context), 2, model.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@PyCircleFragment) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        mData.remove(model)

                        adapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * 1-based page number shared by refresh, load-more and the response handlers.
     */
    var pageIndex = 1

    /**
     * 获取朋友圈列表
     */
    private fun getCommunityList() {
        HttpManager
                .getCommunityList(getUserId(context), pageIndex, otherUserId)
                .subscribe(object : ResultDataSubscriber<ArrayList<PycircleModel>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<PycircleModel>?) {
                        // Clearing happens only once a page-1 response arrives, so the old rows
                        // stay on screen while a refresh is in flight.
                        if (pageIndex == 1) {
                            mData.clear()
                        }

                        // A null body still notifies the adapter, which matters after a page-1
                        // clear.
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            // Example: on page 2, loadMore moves pageIndex to 3 and an empty reply
                            // moves it back to 2, so the next load-more asks for page 3 again. The
                            // footer then reports that there is nothing more.
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1) {
                                    pageIndex = 1
                                }
                                mSwipeRefreshLayout.loadMoreText = "没有更多了"
                            }
                        } else {
                            mData.addAll(data)
                        }

                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more steps back, so the next one asks for the same page again.
                        if (pageIndex > 1) pageIndex--
                    }

                    // Runs after both success and error, so the refresh indicator never stays on.
                    override fun onComplete() {
                        super.onComplete()
                        setRefreshing(false)
                    }
                })
    }

    fun userLike(model: PycircleModel, isLike: Boolean) {
        HttpManager.userLike(getUserId(context), model.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Updates the local counts only after the server accepts the request.
                        // Example: isLike 0 and likeTotal 5 become isLike 1 and likeTotal 6.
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

    /**
     * -1 means no row has been clicked yet, and addEvaluate then does nothing.
     */
    var pos = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled screens or results without data are ignored.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Const.RequestCode.ADD_COMMENT -> {//添加评论
                    //评论用utf-8
                    val content = URLEncoder.encode(data.getStringExtra("content"), "utf-8")
                    addEvaluate(content)
                }
            }
        }
    }

    private fun addEvaluate(content: String) {
        // pos indexes mData as it was at click time.
        if (pos != -1) {
            val model = mData[pos]

            HttpManager
                    .addEvaluate(getUserId(context), content, model.id)
                    .doOnSubscribe { showDialog() }
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            toast(msg ?: "")
                            // Reloads from page 1 instead of patching the model, so the new
                            // comment comes from the server's copy.
                            pullDownRefresh()
                        }
                    })
        }
    }
}
