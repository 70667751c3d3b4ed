/*
 * Shows a paged list of teachers loaded from the server and lets the user follow or unfollow a
 * teacher, or open a teacher's details. The first load, pull-down refresh and load-more each set
 * pageIndex and then call getLecturerList, whose success handler either replaces or extends mData
 * and then redraws the adapter. mData is the one list shared by the adapter and the click
 * listener, so a clicked position indexes straight into it. The lateinit adapter field is set only
 * in adapter(), so the response handlers rely on adapter() having run before any reply arrives.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.adapter.GoodTeacherAdapter
import com.zalnetra.hxlsdx.ui.home.model.Teacher
import com.zalnetra.hxlsdx.utils.extend.getUserId

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class GoodTeacherActivity : RecyclerActivity() {

    lateinit var adapter: GoodTeacherAdapter
    /**
     * The same list instance is handed to the adapter, so the rows change only when this list
     * changes and notifyDataSetChanged is called.
     */
    private var mData = ArrayList<Teacher>()

    /**
     * The page is 1-based. A refresh resets it to 1, load-more adds 1, and an empty or failed
     * later page steps it back.
     */
    var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "精选讲师"
        addEmptyView("暂无数据")
        // Raised before the first request; only onComplete of a list request lowers it again.
        refresh = true
        getLecturerList()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // With the page back at 1, onSuccess clears the list before adding, so a refresh replaces
        // rows instead of appending to them.
        pageIndex = 1
        getLecturerList()
    }

    override fun loadMore() {
        super.loadMore()
        // For example, after pages 1 and 2 are shown this asks for page 3; if page 3 comes back
        // empty or fails, the index returns to 2.
        pageIndex += 1
        getLecturerList()
    }


    override fun adapter(): RecyclerView.Adapter<*> {
        adapter = GoodTeacherAdapter(mData)
        addItemDecoration(android.R.color.transparent, dip(15))

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val teacher = mData[position]
                // The follow button toggles following; any other click opens the teacher's details
                if (view?.id == R.id.iv_attention) {
                    userFollowing(teacher)
                } else {
                    startActivity<TeacherDetailActivity>("lecturerID" to teacher.id)
                }
            }

        })

        return adapter
    }

    private fun getLecturerList() {
        HttpManager.getLecturerList(getUserId(this), pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<Teacher>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Teacher>?) {
                        // Only the first page wipes the list, and this happens before the null
                        // check, so a null reply for page 1 leaves an empty list.
                        if (pageIndex == 1) {
                            mData.clear()
                        }
                        // A null reply on a later page keeps pageIndex as it is, unlike an empty
                        // one.
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            if (pageIndex > 1) {
                                --pageIndex
                                if (pageIndex < 1) pageIndex = 1
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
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

                    override fun onComplete() {
                        super.onComplete()
                        refresh = false
                    }
                })
    }

    private fun userFollowing(teacher: Teacher) {
        // A progress dialog opens when the request is subscribed.
        HttpManager.userFollowing(getUserId(this), teacher.id).doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // The flag is flipped only after the server reports success; 1 means
                        // following, and any other value becomes 1.
                        if (teacher.isFollowing == 1) {
                            teacher.isFollowing = 0
                        } else {
                            teacher.isFollowing = 1
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

}
