/*
 * Shows a paged list of one kind of lecturer course, loaded by user id, page and the type passed
 * to instance, and lets the lecturer act on each row. Every load goes through getMyLecturer, which
 * clears mData on page 1 and appends on later pages, while refresh, load-more, showing and errors
 * move pageIndex. Row clicks branch on the course's own type and auditState, often behind a
 * MessageDialog confirmation. Server calls then patch auditState in place or drop the course
 * instead of reloading. Both live paths end in the four-argument enterLive, which requests
 * permissions and opens VideoLiveActivity.
 */
package com.zalnetra.hxlsdx.ui.mine.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.ui.mine.activity.SignUpStudentActivity
import com.zalnetra.hxlsdx.ui.mine.adapter.LecturerCourseAdapter
import com.zalnetra.hxlsdx.ui.mine.model.LecturerCourse
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.getRole
import com.netease.demo.live.liveStreaming.PublishParam
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 讲师课程并讲座列表
 */
class LecturerCourseFragment : RecyclerFragment() {

    companion object {
        /**
         * Stores type under the "type" argument key, which the lazy type property reads back, and
         * sets the user-visible hint before returning the fragment.
         */
        fun instance(type: Int): LecturerCourseFragment {
            val fragment = LecturerCourseFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            fragment.setUserVisibleHint(true)
            return fragment
        }
    }

    /**
     * Read from SPUtils once on first access and then reused, so every request in this fragment
     * sends the same id even if the stored value changes later.
     */
    val userId by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }
    /**
     * Falls back to 0 when the fragment has no arguments, as when it is created without instance.
     */
    val type by lazy { arguments?.getInt("type") ?: 0 }
    lateinit var adapter: LecturerCourseAdapter
    /**
     * Holds whichever confirmation dialog was shown last; each confirm and cancel handler
     * dismisses through this field, so it is assigned before the dialog is shown.
     */
    lateinit var dialog: MessageDialog
    /**
     * Backing list handed to the adapter; it is cleared and filled in place and never reassigned,
     * so the adapter keeps reading the same list.
     */
    var mData = arrayListOf<LecturerCourse>()

    /**
     * 1-based page number sent with each list request.
     */
    var pageIndex = 1

    /**
     * The first show adds the empty-state text and starts the refresh spinner, which onComplete of
     * the list request stops.
     */
    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        setRefreshing(true)
        getMyLecturer()
    }

    /**
     * Each show reloads from page 1, which clears the list.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        pageIndex = 1
        getMyLecturer()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Pull-to-refresh restarts at page 1, so the next success clears mData before adding.
        pageIndex = 1
        getMyLecturer()
    }

    override fun loadMore() {
        super.loadMore()
        // Advances before the request; the list callbacks step it back when the page comes back
        // empty or fails.
        pageIndex++
        getMyLecturer()
    }


    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = LecturerCourseAdapter(mData)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // position indexes mData directly, so it relies on the adapter showing mData in
                // the same order.
                val course = mData[position]
                val type = course.type
                val auditState = course.auditState
                // Only types 2 and 3 with the states listed below do anything; any other
                // combination of button, type and auditState is ignored.
                when (view?.id) {
                    R.id.tv_left -> {
                        if (type == 2) {
                            // For type 2, state 1 cancels through updateCourser with 1, state 3
                            // ends the live session and states 4 to 6 delete the course, each only
                            // after the user confirms.
                            when (auditState) {
                                1 -> {
                                    dialog = MessageDialog("您确定要取消吗？", "确定", "取消")
                                    dialog.show(childFragmentManager, "MessageDialog")
                                    dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                        override fun confirmOnClick() {
                                            dialog.dismiss()
                                            updateCourser(course, 1)
                                        }

                                        override fun cancelOnClick() {
                                            dialog.dismiss()
                                        }
                                    })
                                }
                                3 -> {
                                    dialog = MessageDialog("您确定要结束直播？", "确定", "取消")
                                    dialog.show(childFragmentManager, "MessageDialog")
                                    dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                        override fun confirmOnClick() {
                                            dialog.dismiss()
                                            endLive(course)
                                        }

                                        override fun cancelOnClick() {
                                            dialog.dismiss()
                                        }
                                    })
                                }
                                4, 5, 6 -> {
                                    dialog = MessageDialog("您确定要删除吗？", "确定", "取消")
                                    dialog.show(childFragmentManager, "MessageDialog")
                                    dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                        override fun confirmOnClick() {
                                            dialog.dismiss()
                                            deleteRelease(course, 1)
                                        }

                                        override fun cancelOnClick() {
                                            dialog.dismiss()
                                        }
                                    })
                                }
                            }
                        } else if (type == 3) {
                            when (auditState) {
                                // Type 3 in state 1 skips the confirmation and calls updateCourser
                                // with 1 at once, which moves the row to state 5.
                                1 -> updateCourser(course, 1)
                                // States 2 and 3 open the sign-up list, passing this course's id
                                // as courseID.
                                2, 3 -> activity!!.startActivity<SignUpStudentActivity>("courseID" to course.id)
                                4, 5, 6 -> {
                                    dialog = MessageDialog("您确定要删除吗？", "确定", "取消")
                                    dialog.show(childFragmentManager, "MessageDialog")
                                    dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                        override fun confirmOnClick() {
                                            dialog.dismiss()
                                            deleteRelease(course, 1)
                                        }

                                        override fun cancelOnClick() {
                                            dialog.dismiss()
                                        }
                                    })
                                }
                            }
                        }
                    }
                    R.id.tv_right -> {
                        if (type == 2) {
                            when (auditState) {
                                // Type 2 in state 2 asks the server to start a live session, and
                                // in state 3 asks to enter one; both reach the four-argument
                                // enterLive only when a push URL comes back.
                                2 -> startLive(course.id, course.classifyName)
                                3 -> enterLive(course.id, course.classifyName)
                            }
                        } else if (type == 3) {
                            when (auditState) {
                                // For type 3, state 2 sends 2, turning the row to state 3, and
                                // state 3 sends 3, turning it to state 4.
                                2 -> updateCourser(course, 2)
                                3 -> updateCourser(course, 3)
                            }
                        }
                    }
                }
            }
        })
        // Passes 15dp, converted to pixels with the activity's screen density, and a transparent
        // color to the list decoration.
        addItemDecoration(activity!!.dip(15), R.color.transparent)
        return adapter
    }


    private fun getMyLecturer() {
        HttpManager.getMyLecturer(userId, pageIndex, type)
                .subscribe(object : ResultDataSubscriber<ArrayList<LecturerCourse>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<LecturerCourse>?) {
                        // The clear happens before the null and empty checks, so a null or empty
                        // page 1 leaves the list empty.
                        if (pageIndex == 1)
                            mData.clear()
                        if (data==null) {
                            return adapter.notifyDataSetChanged()
                        }
                        if (data.isEmpty()) {
                            // An empty later page is treated as the end: if page 3 comes back
                            // empty, pageIndex drops back to 2 and the footer shows the no-more
                            // text, so the next load-more asks for page 3 again.
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1)
                                    pageIndex = 1
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else
                            mData.addAll(data)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more steps back, so the next one asks for the same page again.
                        if (pageIndex > 1) pageIndex--
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Stops the refresh spinner once the request completes.
                        setRefreshing(false)
                    }
                })
    }

    /**
     * type is the action code sent to the server; on success the row's auditState is patched
     * locally (1 becomes 5, 2 becomes 3, 3 becomes 4) and the list redrawn, so the row changes
     * without another list request.
     */
    fun updateCourser(course: LecturerCourse, type: Int) {
        HttpManager.updateCourser(userId, course.id, type)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        when (type) {
                            1 -> course.auditState = 5
                            2 -> course.auditState = 3
                            3 -> course.auditState = 4
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    fun deleteRelease(course: LecturerCourse, type: Int) {
        HttpManager.deleteRelease(userId, type, course.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Removes this same LecturerCourse object, so the rows after it shift up
                        // one position.
                        mData.remove(course)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    /* 开始直播 */
    fun startLive(courseID: Int, classifyName: String?) {
        HttpManager.startLive(userId, courseID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // A missing field or null data becomes an empty string; only a non-empty
                        // push URL opens the live screen, while roomId may still be empty.
                        val pushUrl = data?.get("pushUrl")?.asString ?: ""
                        val roomId = data?.get("roomId")?.asString ?: ""
                        if (!TextUtils.isEmpty(pushUrl)) {
                            enterLive(pushUrl, roomId, courseID, classifyName)
                        } else
                            activity!!.toast("直播地址获取失败")
                    }
                })
    }

    /* 进入直播 */
    fun enterLive(courseID: Int, classifyName: String?) {
        // Unlike startLive, this call also sends the role read from the context; the response is
        // handled the same way.
        HttpManager.enterLive(userId, courseID, context!!.getRole())
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        val pushUrl = data?.get("pushUrl")?.asString ?: ""
                        val roomId = data?.get("roomId")?.asString ?: ""
                        if (!TextUtils.isEmpty(pushUrl)) {
                            enterLive(pushUrl, roomId, courseID, classifyName)
                        } else
                            activity!!.toast("直播地址获取失败")
                    }
                })
    }

    fun endLive(course: LecturerCourse) {
        HttpManager.endLive(userId, course.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Setting state 4 makes the left button offer deletion and leaves the
                        // right button with nothing to do for this row.
                        course.auditState = 4
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    fun enterLive(pushUrl: String, chatroomId: String, courseID: Int, classifyName: String?) {
        // The overload that opens the live screen; both the startLive and the two-argument
        // enterLive responses end here.
        RxPermissions(activity!!)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
                .subscribe {
                    // For a multi-permission request it is true only when all four are granted;
                    // otherwise nothing opens and no message is shown.
                    if (it) {
                        val publishParam = PublishParam()
                        publishParam.pushUrl = pushUrl
                        // Publishing always uses HD definition with the filter on; only the push
                        // URL comes from the server.
                        publishParam.definition = "HD"
                        publishParam.useFilter = true
                        val intent = Intent(context, VideoLiveActivity::class.java)
                        // The screen opens with is_audience false; the server's roomId travels as
                        // chatroomId, apart from the ROOM_ID extra.
                        intent.putExtra("is_audience", false)
                        intent.putExtra("ROOM_ID", "10")
                        intent.putExtra("extra_params", publishParam)
                        intent.putExtra("chatroomId", chatroomId)
                        intent.putExtra("courseID", courseID)
                        intent.putExtra("classifyName", classifyName)
                        context!!.startActivity(intent)
                    }
                }
    }
}
