/*
 * Plays a list of course catalogue videos in order and reports learning progress for each one.
 * onCreate reads the list and start index from the intent and builds a VideoPlayerController for
 * that entry. It also listens on RxBus for String events, and each event moves to the next entry
 * or closes the screen after the last one. The controller calls back through
 * PlayerContract.PlayerUi. When a video ends, learnCourse reports it and then either opens an exam
 * or posts to RxBus to start the next video. The shared position field links all of these steps.
 */
package com.zalnetra.hxlsdx.ui.live

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rxutils.ResultException
import cn.sinata.xldutils_kotlin.rxutils.RxBus
import cn.sinata.xldutils_kotlin.sysErr

import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.exam.activity.StartExamActivity
import com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion
import com.zalnetra.hxlsdx.ui.home.model.Catalogue
import com.zalnetra.hxlsdx.utils.extend.checkUrlValidate
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.netease.demo.live.liveplayer.NEVideoControlLayout
import com.netease.demo.live.liveplayer.NEVideoView
import com.netease.demo.live.liveplayer.PlayerContract
import com.netease.demo.live.liveplayer.VideoPlayerController
import com.netease.demo.live.util.VcloudFileUtils

import io.reactivex.Flowable

import org.jetbrains.anko.startActivity

class VideoActivity : BaseActivity(), PlayerContract.PlayerUi{

    /**
     * Stays null when the starting entry's URL fails checkUrlValidate, so every lifecycle call and
     * the switch to the next video use safe calls.
     */
    var mediaPlayController: VideoPlayerController? = null

    lateinit var mPlayToolbar: RelativeLayout

    lateinit var mLoadingView: View

    lateinit var mVideoView: NEVideoView

    lateinit var mBackView: View

    lateinit var tv_title: TextView

    lateinit var controlLayout: NEVideoControlLayout

    lateinit var data: ArrayList<Catalogue>

    /**
     * Index into data of the entry now playing, read by setFileName, onCompletion and the RxBus
     * handler.
     */
    var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audience_activity)
        val view_status_bar = findViewById<View>(R.id.view_status_bar)
        initStatusBar(view_status_bar)
        // bindView must run before clickView and initAudienceParam, because both use the views it
        // assigns.
        bindView()
        clickView()
        // data must be set before initAudienceParam, because it indexes the list with the intent's
        // position.
        data = intent.getParcelableArrayListExtra("data")
        position = intent.getIntExtra("position", 0)
        initAudienceParam(position)
        VcloudFileUtils.getInstance(applicationContext).init()
        mPlayToolbar.visibility = View.INVISIBLE
        //播放完毕
        val subscription = RxBus.get().toFlowable(String::class.java).subscribe {
            if (position!=data.size-1) {
                //播放下一个
                ++position
                val mUrl = data[position].playUrl
                if (checkUrlValidate(this@VideoActivity, mUrl)) {
                    mediaPlayController?.switchContentUrl(mUrl)
                    // The argument is ignored because setFileName reads the title from
                    // data[position].
                    setFileName("")
                    // An isEnd of 1 reports that this entry has started.
                    learnCourse(data[position].courseID,data[position].id,1)
                }
            } else {
                finish()
            }

        }
        // Adding the subscription to compositeDisposable ties its lifetime to this activity.
        compositeDisposable.add(subscription)
    }

    private fun bindView() {
        mVideoView = findViewById<NEVideoView>(R.id.video_view)
        mPlayToolbar = findViewById<RelativeLayout>(R.id.play_toolbar)
        mLoadingView = findViewById(R.id.buffering_prompt)
        mBackView = findViewById(R.id.player_exit)
        tv_title = findViewById(R.id.file_name)
        // The control layout is built in code rather than found in the layout, and it is later
        // handed to the controller.
        controlLayout = NEVideoControlLayout(this, true)
    }

    private fun clickView() {
        mBackView.setOnClickListener {
            finish()
        }
        // Shows and hides the top toolbar in step with the player's control overlay.
        controlLayout.setChangeVisibleListener(object : NEVideoControlLayout.ChangeVisibleListener {
            override fun onShown() {
                mPlayToolbar.visibility = View.VISIBLE
                mPlayToolbar.requestLayout()
                mVideoView.invalidate()
                mPlayToolbar.postInvalidate()

            }

            override fun onHidden() {
                mPlayToolbar.visibility = View.INVISIBLE

            }
        })
    }

    /**
     * 初始化播放参数
     */
    private fun initAudienceParam(position: Int) {
        val mUrl = data[position].playUrl
        if (checkUrlValidate(this, mUrl)) {
            //活动页面传递播放参数
            mediaPlayController = VideoPlayerController(this, this, mVideoView, controlLayout, mUrl, 1, false, false)
            mediaPlayController?.initVideo()
            learnCourse(data[position].courseID,data[position].id,1)
        }
    }

    override fun onResume() {
        // The controller resumes before super.onResume, while on pause and destroy it is notified
        // after super or before it in the order shown.
        mediaPlayController?.onActivityResume()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        mediaPlayController?.onActivityPause()
    }

    override fun onDestroy() {
        mediaPlayController?.onActivityDestroy()
        super.onDestroy()
    }

    override fun onBufferingUpdate() {
    }

    override fun onSeekComplete() {
    }

    override fun onCompletion(): Boolean {
        // An isEnd of 2 reports the current entry as finished, which starts the exam lookup in
        // learnCourse.
        learnCourse(data[position].courseID,data[position].id,2)
        return true
    }

    override fun onError(errorInfo: String?): Boolean {
        try {
            // The dialog cannot be cancelled, so the only way out is OK, which finishes the
            // activity.
            runOnUiThread {
                val builder =  AlertDialog.Builder(this)
                builder.setTitle(R.string.tip)
                builder.setMessage(errorInfo)
                builder.setPositiveButton(R.string.ok, { _: DialogInterface, _: Int -> finish() })
                builder.setCancelable(false)
                builder.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }


    override fun setFileName(name: String?) {
        //更新视频文件名称
        tv_title.text = data[position].name
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            mLoadingView.visibility = View.VISIBLE
        } else {
            mLoadingView.visibility = View.GONE
        }
    }

    override fun showAudioAnimate(b: Boolean) {
    }

    /**
     * isEnd 1 only logs the server message. Any other value chains an exam fetch, and if there is
     * no exam the stream fails with code 2. That onError then posts to RxBus, which advances to
     * the next video.
     */
    private fun learnCourse(courseID:Int,catalogueID:Int,isEnd:Int){
        if (isEnd==1){
            HttpManager.learnCourse(getUserId(this),courseID,catalogueID,isEnd).subscribe(object : ResultDataSubscriber<JsonObject>(this){
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    sysErr(msg ?: "")
                }
            })
        } else {
            HttpManager.learnCourse(getUserId(this),courseID,catalogueID,isEnd)
                    .flatMap {
                        // A missing or null examID counts as 0, so {"examID":0} and {} both lead
                        // to the code 2 error.
                        var examID = it.data?.get("examID")?.asInt?:0
                        if (examID!=0){
                            HttpManager.getExamQuestion(getUserId(this),examID)
                        } else Flowable.error(ResultException(2,"没有试题"))
                    }.subscribe(object : ResultDataSubscriber<ExamQuestion>(this){
                        override fun onSuccess(msg: String?, data: ExamQuestion?) {
                            // With questions returned, the exam screen opens, and the next video
                            // starts only when something later posts to RxBus.
                            data?.let { startActivity<StartExamActivity>("data" to data) }
                        }
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            if (code==2) RxBus.get().post("")
                        }
                    })
        }
    }
}
