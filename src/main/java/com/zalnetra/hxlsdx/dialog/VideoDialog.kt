/*
 * Plays the video whose URL arrives in the playUrl intent extra, inside an activity centred as a
 * dialog. onCreate binds the video view, builds the control layout and wires its shown callback.
 * It creates and starts a VideoPlayerController only if checkUrlValidate accepts the URL;
 * otherwise mediaPlayController stays null and the lifecycle forwards do nothing. The activity
 * also acts as the controller's PlayerUi, so the end of playback finishes it, errors show a toast
 * and the loading state toggles a progress dialog.
 */
package com.zalnetra.hxlsdx.dialog

import android.os.Bundle
import android.view.Gravity

import cn.sinata.xldutils_kotlin.activity.DialogActivity

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.utils.extend.checkUrlValidate
import com.netease.demo.live.liveplayer.NEVideoControlLayout
import com.netease.demo.live.liveplayer.NEVideoView
import com.netease.demo.live.liveplayer.PlayerContract
import com.netease.demo.live.liveplayer.VideoPlayerController
import com.netease.demo.live.util.VcloudFileUtils

import org.jetbrains.anko.toast

class VideoDialog : DialogActivity(), PlayerContract.PlayerUi {
    lateinit var mVideoView: NEVideoView
    lateinit var controlLayout: NEVideoControlLayout

    /**
     * Stays null when the URL fails validation, so every use goes through a safe call.
     */
    var mediaPlayController: VideoPlayerController? = null
    var playUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video)
        window.setGravity(Gravity.CENTER)
        playUrl = intent.getStringExtra("playUrl")
        // Order matters: bindView must assign mVideoView and controlLayout before clickView and
        // initAudienceParam use these lateinit fields.
        bindView()
        clickView()
        initAudienceParam()
        VcloudFileUtils.getInstance(applicationContext).init()
    }


    private fun bindView() {
        mVideoView = findViewById(R.id.video_view)
        controlLayout  = NEVideoControlLayout(this,false)
    }


    private fun clickView() {
        controlLayout.setChangeVisibleListener(object:NEVideoControlLayout.ChangeVisibleListener{
            override fun onShown() {
                // Redraws the video view each time the controls are shown.
                mVideoView.invalidate()
            }

            override fun onHidden() {

            }

        })
    }

    private fun initAudienceParam() {
        if(checkUrlValidate(this, playUrl)){
            mediaPlayController = VideoPlayerController(this, this, mVideoView, controlLayout, playUrl, 1, false, false)
            mediaPlayController?.initVideo()
        }
    }

    override fun onBufferingUpdate() {
    }

    override fun onSeekComplete() {
    }

    override fun onCompletion(): Boolean {
        finish()
        return true
    }

    override fun onError(errorInfo: String?): Boolean {
        // A null error message shows an empty toast.
        toast(errorInfo?: "")
        return true
    }

    override fun setFileName(name: String?) {
    }

    override fun showLoading(show: Boolean) {
        if(show){
            showDialog("加载中...")
        }else{
            dismissDialog()
        }
    }

    override fun showAudioAnimate(b: Boolean) {
    }

    override fun onResume() {
        // The controller is told before super.onResume and super.onDestroy but after
        // super.onPause, so its calls wrap the activity's own handling.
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
}
