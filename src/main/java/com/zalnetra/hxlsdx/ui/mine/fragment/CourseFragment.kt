/*
 * Lists the signed-in user's courses for one list type in a paged, pull-to-refresh recycler. Each
 * row has two buttons, and their actions depend on that type and on the course's auditState or
 * applyState. Pages from HttpManager.getMyCourse fill mData, which the adapter shares;
 * pullDownRefresh resets pageIndex to 1 and loadMore raises it before the same fetch. Row actions
 * confirm through a MessageDialog, then call the server (delete, sign in, sign out, cancel
 * enrolment, enter live) or open the chat or evaluation screen. A successful sign or delete call
 * changes the course in mData and redraws the list instead of reloading it.
 */
package com.zalnetra.hxlsdx.ui.mine.fragment

import android.Manifest
import android.app.Activity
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
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.MessageDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.chat.ChatActivity
import com.zalnetra.hxlsdx.ui.live.VideoLiveActivity
import com.zalnetra.hxlsdx.ui.mine.activity.ImmediateEvaActivity
import com.zalnetra.hxlsdx.ui.mine.adapter.MyCourseAdapter
import com.zalnetra.hxlsdx.ui.mine.model.Course
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.GaodeLocationUtil
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.zalnetra.hxlsdx.utils.extend.getRole
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast

class CourseFragment : RecyclerFragment() {
    companion object {
        /**
         * Builds a fragment whose list type travels in the arguments under "type"; the click
         * handling below reacts only to types 1, 2 and 3.
         */
        fun instance(type: Int): CourseFragment {
            val fragment = CourseFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }

    /**
     * Created in setAdapter over mData, so every list change made here ends with
     * notifyDataSetChanged on it.
     */
    lateinit var adapter: MyCourseAdapter
    /**
     * Holds the most recently shown confirmation dialog; each tap replaces it, and the callbacks
     * dismiss whatever this field holds at that moment.
     */
    lateinit var dialog: MessageDialog
    var mData: ArrayList<Course> = ArrayList()
    /**
     * Page requested by the next getMyCourse call, starting at 1.
     */
    var pageIndex = 1
    /**
     * Read once from SPUtils on first use and sent with every request in this fragment.
     */
    val userId by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }
    /**
     * Falls back to 0 when no arguments were set, and with 0 no button branch in the click
     * listener does anything.
     */
    val type by lazy { arguments?.getInt("type") ?: 0 }

    /**
     * The first fetch happens only when the fragment first becomes visible, with the refresh
     * indicator turned on until onComplete turns it off.
     */
    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        setRefreshing(true)
        getMyCourse()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to 1 makes getMyCourse clear mData before adding the new page.
        pageIndex = 1
        getMyCourse()
    }

    override fun loadMore() {
        super.loadMore()
        // Raised before the fetch; getMyCourse lowers it again if that page comes back empty or
        // fails.
        pageIndex++
        getMyCourse()
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = MyCourseAdapter(mData, type)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position indexes mData directly, so it must match the list the adapter was
                // built over.
                val course = mData[position]
                val auditState = course.auditState
                val applyState = course.applyState
                // Left button. Type 1 always offers delete. Type 2 opens chat when auditState is 3
                // and offers delete when it is 4. Type 3 offers to cancel enrolment when
                // applyState is 1 and to delete when it is 5 or 6.
                if (view?.id == R.id.tv_left) {
                    if (type == 1) {
                        dialog = MessageDialog("你确定要删除吗？", "确定", "取消")
                        dialog.show(childFragmentManager, "MessageDialog")
                        dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                            override fun confirmOnClick() {
                                dialog.dismiss()
                                deleteCourse(course)
                            }

                            override fun cancelOnClick() {
                                dialog.dismiss()
                            }
                        })
                    } else if (type == 2) {
                        if (auditState == 3) {
                            enterChatRoom(course.userID)
                        } else if (auditState == 4) {
                            dialog = MessageDialog("你确定要删除吗？", "确定", "取消")
                            dialog.show(childFragmentManager, "MessageDialog")
                            dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                override fun confirmOnClick() {
                                    dialog.dismiss()
                                    deleteCourse(course)
                                }

                                override fun cancelOnClick() {
                                    dialog.dismiss()
                                }
                            })
                        }
                    } else if (type == 3) {
                        when (applyState) {
                            1 -> {
                                dialog = MessageDialog("你确定要取消报名吗？", "确定", "取消")
                                dialog.show(childFragmentManager, "MessageDialog")
                                dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                    override fun confirmOnClick() {
                                        dialog.dismiss()
                                        signLearn(course, 3) //取消报名
                                    }

                                    override fun cancelOnClick() {
                                        dialog.dismiss()
                                    }
                                })
                            }
                            5, 6 -> {
                                dialog = MessageDialog("你确定要删除吗？", "确定", "取消")
                                dialog.show(childFragmentManager, "MessageDialog")
                                dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                    override fun confirmOnClick() {
                                        dialog.dismiss()
                                        deleteCourse(course)
                                    }

                                    override fun cancelOnClick() {
                                        dialog.dismiss()
                                    }
                                })
                            }
                        }
                    }
                } else if (view?.id == R.id.tv_right) {
                    if (type == 1) {
                        enterChatRoom(course.userID)
                    } else if (type == 2) {
                        when (auditState) {
                            2 -> enterChatRoom(course.userID)
                            3 -> enterLive(course.id)
                            4 -> enterChatRoom(course.userID)
                        }
                    } else if (type == 3) {
                        when (applyState) {
                            1 -> {
                                dialog = MessageDialog("必须在指定上课地址附近才能成功签到，你确定现在要进行签到吗？", "确定", "取消")
                                dialog.show(childFragmentManager, "MessageDialog")
                                dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                    override fun confirmOnClick() {
                                        dialog.dismiss()
                                        signIn(course)
                                    }

                                    override fun cancelOnClick() {
                                        dialog.dismiss()
                                    }
                                })
                            }
                            2 -> enterChatRoom(course.userID)
                            3 -> {
                                // Sign-out is allowed only once auditState reaches 4; while it is
                                // 3 the user just gets a toast, and other values do nothing.
                                if (auditState == 3) {
                                    context.toast("课程尚未结束，不能签退！")
                                } else if (auditState == 4) {
                                    dialog = MessageDialog("必须在指定上课地址附近才能成功签退，你确定现在要进行签退吗？", "确定", "取消")
                                    dialog.show(childFragmentManager, "MessageDialog")
                                    dialog.setMessageDialogAction(object : MessageDialog.MessageDialogAction {
                                        override fun confirmOnClick() {
                                            dialog.dismiss()
                                            signOut(course)
                                        }

                                        override fun cancelOnClick() {
                                            dialog.dismiss()
                                        }
                                    })
                                }
                            }
                            4 -> {
                                // Any RESULT_OK coming back to onActivityResult reloads the list
                                // from page 1, so a finished evaluation shows its new state.
                                startActivityForResult<ImmediateEvaActivity>(0, "lecturerID" to course.userID, "courseID" to course.id)

                            }
                        }
                    }
                }
            }
        })
        // Adds 15 dp of transparent spacing between rows.
        addItemDecoration(activity.dip(15), R.color.transparent)
        return adapter
    }

    //签退
    fun signOut(course: Course) {
        // If every location permission is granted, the real position is fetched. If not, the
        // sign-out request still goes out with 0.0, 0.0 as coordinates. A failed location lookup
        // ends in the error toast and sends nothing.
        RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .flatMap { if (it) getLocation() else Observable.just(LatLng(0.0, 0.0)) }
                .subscribe({
                    signLearn(course, 2, it.latitude, it.longitude)
                }, { activity?.toast("定位失败,请检查定位设置") })
    }

    //签到
    fun signIn(course: Course) {
        // Same flow as signOut, but it sends action 1, so success moves applyState from 1 to 2.
        RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .flatMap { if (it) getLocation() else Observable.just(LatLng(0.0, 0.0)) }
                .subscribe({
                    signLearn(course, 1, it.latitude, it.longitude)
                }, { activity?.toast("定位失败,请检查定位设置") })
    }

    //进入聊天室
    fun enterChatRoom(lecturerID: Int) {
        // The lecturer's user ID goes through HuaxiUtils.getChatID to get the chat target, and
        // chatType 1 is passed with it.
        activity.startActivity<ChatActivity>("chatType" to 1,"userId" to HuaxiUtils.getChatID(lecturerID))
    }

    //获取我的课程
    private fun getMyCourse() {
        HttpManager.getMyCourse(userId, pageIndex, type).subscribe(object : ResultDataSubscriber<ArrayList<Course>>(this) {
            override fun onSuccess(msg: String?, data: ArrayList<Course>?) {
                // Clearing only on page 1 lets later pages append. It happens before the null
                // check, so a null first page leaves an empty list.
                if (pageIndex == 1) mData.clear()
                data ?: return adapter.notifyDataSetChanged()
                if (data.isEmpty()) {
                    // Example: loadMore raises pageIndex from 2 to 3, page 3 comes back empty,
                    // pageIndex drops back to 2 and the footer shows "no more". The next loadMore
                    // then asks for page 3 again.
                    if (pageIndex > 1) {
                        pageIndex--
                        if (pageIndex < 1) pageIndex = 1
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                } else {
                    // Rows are appended in server order, and duplicates are not filtered.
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
                // Stops the refresh indicator that onFirstVisibleToUser or a pull turned on.
                setRefreshing(false)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores the request code, so any child activity that returns RESULT_OK triggers a full
        // reload.
        if (resultCode == Activity.RESULT_OK) {
            pullDownRefresh()
        }
    }

    /**
     * 删除课程
     */
    fun deleteCourse(course: Course) {
        // Only a successful response removes the row; on failure the list is left as it was.
        HttpManager.deleteCourse(userId, course.id)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Removes the course object captured when the row was tapped, not the item
                        // at a position, so a reload between tap and reply does not shift the
                        // target.
                        mData.remove(course)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * 参与学习，1表示签到，2表示签退, 3取消报名，4立即评估
     * @param course
     * @param type 1签到，2签退
     * @param lat 纬度
     * @param lon 经度
     * @param content 评估内容
     */
    private fun signLearn(course: Course, type: Int, lat: Double = 0.0, lon: Double = 0.0, content: String = "") {
        // Inside this method, type means the action parameter, not the fragment's list type.
        // Coordinates default to 0.0 and content defaults to empty for actions that send no
        // location.
        HttpManager.signLearn(userId, course.id, type, lat, lon, content)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        activity.toast(msg ?: "")
                        // Success moves the course straight to its next applyState without a
                        // reload: action 1 gives 2, 2 gives 4, 3 gives 6 and 4 gives 5. The right
                        // and left buttons then offer the actions for that new state.
                        when (type) {
                            1 -> {
                                course.applyState = 2
                            }
                            2 -> {
                                course.applyState = 4
                            }
                            3 -> {
                                course.applyState = 6
                            }
                            4 -> {
                                course.applyState = 5
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    //获取坐标
    private fun getLocation(): Observable<LatLng> {
        // Emits a single LatLng and completes. A null AMapLocation becomes 0.0, 0.0, and a
        // location error code becomes a Throwable that reaches the caller's error handler.
        return Observable.create { emitter ->
            GaodeLocationUtil.getInstance(context).startLocation(object : GaodeLocationUtil.AMapLocationSuccessListener {
                override fun locationResult(amapLocation: AMapLocation?) {
                    emitter.onNext(LatLng(amapLocation?.latitude ?: 0.0, amapLocation?.longitude ?: 0.0))
                    emitter.onComplete()
                }

                override fun onError(errorCode: Int) {
                    emitter.onError(Throwable(errorCode.toString()))
                }
            })
        }
    }

    /**
     * 进入直播室观看直播
     * @param courseID 课程ID
     */
    fun enterLive(courseID: Int) {
        // The user's role from getRole is sent with the request, and the reply must carry
        // httpPullUrl for the room to open.
        HttpManager.enterLive(userId, courseID, getRole(context))
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Missing fields become empty strings. An empty pull URL stops here with a
                        // toast, while an empty roomId is still passed on.
                        val pullUrl = data?.get("httpPullUrl")?.asString ?: ""
                        val roomId = data?.get("roomId")?.asString ?: ""
                        if (!TextUtils.isEmpty(pullUrl)) {
                            enterLiveRoom(pullUrl, roomId)
                        } else {
                            activity.toast("直播地址获取失败")
                        }
                    }
                })
    }

    /**
     * 进入直播间
     * @param pullUrl 直播地址
     * @param chatroomId 聊天室ID
     */
    private fun enterLiveRoom(pullUrl: String, chatroomId: String) {
        // RxPermissions emits a single true only when all four permissions are granted. Otherwise
        // nothing opens and no message is shown.
        RxPermissions(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
                .subscribe {
                    if (it) {
                        val intent = Intent()
                        intent.setClass(context, VideoLiveActivity::class.java)
                        // Opens the player as a viewer of a live stream with software decoding.
                        // The server's pull URL goes under extra_url and the chat room ID under
                        // chatroomId.
                        intent.putExtra("is_audience", true)
                        intent.putExtra("ROOM_ID", "10")
                        intent.putExtra("is_live", true)
                        intent.putExtra("is_soft_decode", true)
                        intent.putExtra("extra_url", pullUrl)
                        intent.putExtra("chatroomId", chatroomId)
                        context.startActivity(intent)
                    }
                }
    }
}
