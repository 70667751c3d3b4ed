/*
 * The home screen. Its header holds a banner carousel or a video view, plus a grid of six feature
 * shortcuts, and a paged course list sits below the header. getIndex loads the page held in
 * pageIndex: page 1 replaces the banners and the list, and later pages are appended to the list.
 * Banner and course clicks go through getCourseInfo, which fetches the course's details and then
 * opens a detail screen chosen by course type. When a play URL is stored, the header plays it.
 * Completion, a player error, pausing or hiding all release the player, show the banner, and
 * reload page 1 so the banner starts cycling.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.Manifest
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View

import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible
import cn.sinata.xldutils_kotlin.view.TitleBar

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.CenterImageSpan
import com.zalnetra.hxlsdx.custom.CustomBanner
import com.zalnetra.hxlsdx.custom.FrescoImageLoader
import com.zalnetra.hxlsdx.custom.FullyGridLayoutManager
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.ui.home.activity.AllCourseActivity
import com.zalnetra.hxlsdx.ui.home.activity.GoodTeacherActivity
import com.zalnetra.hxlsdx.ui.home.activity.LiveOfflineCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.activity.OnlineExamActivity
import com.zalnetra.hxlsdx.ui.home.activity.VideoCourseDetailActivity
import com.zalnetra.hxlsdx.ui.home.adapter.CourseAdapter
import com.zalnetra.hxlsdx.ui.home.adapter.FeaturesAdapter
import com.zalnetra.hxlsdx.ui.home.model.Banner
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.home.model.CourseModel
import com.zalnetra.hxlsdx.ui.home.model.FeaturesModel
import com.zalnetra.hxlsdx.ui.home.model.HomeInfo
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.checkUrlValidate
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.mdchuxing.user.custom.SpaceItemDecoration
import com.netease.demo.live.liveplayer.NEVideoView
import com.netease.demo.live.liveplayer.PlayerContract
import com.netease.demo.live.liveplayer.VideoPlayerController
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

/**
 * Implements PlayerContract.PlayerUi so the VideoPlayerController built in initAudienceParam can
 * report playback events back to this fragment.
 */
class HomeFragment : RecyclerFragment(), PlayerContract.PlayerUi {

    private lateinit var adapter: CourseAdapter
    private lateinit var banner : CustomBanner
    lateinit var mVideoView: NEVideoView  //视频画布
    private lateinit var featureAdapter: FeaturesAdapter
    private lateinit var rv_features: RecyclerView

    /**
     * Stays null when no URL is stored or the URL fails validation, so every teardown call through
     * ?. then does nothing.
     */
    var mediaPlayController: VideoPlayerController? = null

    /**
     * mData backs the course adapter. bannerList holds the banner image URLs in the same order as
     * banners, so the index passed to the banner click listener also indexes banners.
     */
    private var mData = arrayListOf<CourseModel>()
    private var bannerList = arrayListOf<String>()
    private var banners = arrayListOf<Banner>()

    /**
     * One-based page number. It is reset to 1 on refresh, pause and hide, and stepped back after
     * an empty or failed load-more.
     */
    private var pageIndex = 1

    /**
     * The grid click handler matches by position, so reordering this list changes what each tile
     * opens. For example, position 3 opens AllCourseActivity with courseType 4.
     */
    private var featuresList = arrayListOf(
            FeaturesModel("视频课程", R.mipmap.video),
            FeaturesModel("直播课程", R.mipmap.live),
            FeaturesModel("线下培训", R.mipmap.line_down),
            FeaturesModel("图书馆", R.mipmap.library),
            FeaturesModel("精选讲师", R.mipmap.teacher),
            FeaturesModel("在线考试", R.mipmap.online_test)
    )

    var playUrl: String = ""

    override fun contentViewId(): Int = R.layout.fragment_home

    /**
     * name is empty, so the text is just "icon", and the span covers characters 0 to 4, drawing
     * the title image in place of those four letters. A three-letter name would move the span to 3
     * to 7.
     */
    override fun onFirstVisibleToUser() {
        val name = ""
        val imgSpan = CenterImageSpan(activity, R.mipmap.icon_title)
        var spanString = SpannableString("${name}icon")
        spanString.setSpan(imgSpan, name.length, name.length + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TitleBar>(R.id.titleBar).titleView.text = spanString

        gone(view!!.findViewById<TitleBar>(R.id.titleBar).leftView)
        // The refresh indicator turned on here is turned off again in getIndex's onComplete.
        setRefreshing(true)
        getIndex()
    }


    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getIndex()
    }

    /**
     * The page is raised before the request. getIndex lowers it again if that page comes back
     * empty or fails.
     */
    override fun loadMore() {
        super.loadMore()
        pageIndex++
        getIndex()
    }

    /**
     * adapter, banner and rv_features are lateinit and first assigned through this method, so
     * initEvent and getIndex touch them only after it has run.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> {
        adapter = CourseAdapter(mData, true)
        adapter.setHeaderView(getHeaderView())
        addItemDecoration(activity.dip(15), R.color.transparent)
        return adapter
    }

    private fun getHeaderView(): View {
        val view: View = View.inflate(context, R.layout.header_home, null)
        banner = view.findViewById(R.id.banner)
        rv_features = view.findViewById(R.id.rv_features)

        banner.setImageLoader(FrescoImageLoader(resources.getDrawable(R.mipmap.default_course)))
        // Three columns, so the six features fill two rows.
        val layoutManager = FullyGridLayoutManager(context, 3)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        rv_features.layoutManager = layoutManager
        featureAdapter =  FeaturesAdapter(featuresList)
        rv_features.adapter = featureAdapter
        rv_features.setHasFixedSize(true)
        val itemDecoration = SpaceItemDecoration(0, 30)
        rv_features.addItemDecoration(itemDecoration)

        featureAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                when(position) {
                    0 -> context.startActivity<AllCourseActivity>("courseType" to 1)
                    1 -> context.startActivity<AllCourseActivity>("courseType" to 2)
                    2 -> context.startActivity<AllCourseActivity>("courseType" to 3)
                    3 -> context.startActivity<AllCourseActivity>("courseType" to 4)
                    4 -> context.startActivity<GoodTeacherActivity>()
                    5 -> context.startActivity<OnlineExamActivity>()
                }
            }
        })

        mVideoView = view.findViewById(R.id.video_view)
        playUrl = SPUtils.instance().getString(Const.User.PLAY_URL)

        // With a stored URL, the header tries to play it, and getIndex from onFirstVisibleToUser
        // sets the banner images without starting the carousel. Without a URL, the video view is
        // hidden and the banner is shown and loaded with isStart set, so it starts cycling.
        if (!TextUtils.isEmpty(playUrl)) {
            initAudienceParam(playUrl)
        } else {
            context.gone(mVideoView)
            mediaPlayController?.onActivityDestroy()
            context.visible(banner)
            getIndex(true)
        }

        return view
    }

    private fun initAudienceParam(playUrl: String) {
        // If validation fails, no controller is created and no playback starts.
        if (checkUrlValidate(context, playUrl)) { //验证URL是否合法
            mediaPlayController = VideoPlayerController(context as MainActivity, this, mVideoView, null, playUrl, 1, false, false)
            mediaPlayController?.initVideo()
        }
    }


    override fun initEvent() {
        super.initEvent()
        // it is the clicked banner's index into banners. For type 3 the url field carries the
        // course id as a number in text.
        banner.setOnBannerListener {
            val item = banners[it]
            when(item.type) {
                // 1 and 2 open the link in a web page, 3 opens the course
                1, 2 -> context.startActivity<WebViewActivity>("title" to "详情", "url" to item.url)
                3 -> getCourseInfo(item.courseType, item.url.toInt())
            }
        }


        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Each course row's own type and id choose the detail request, just as a banner's
                // courseType and parsed url do.
                val type = mData[position].type
                val id = mData[position].id
                getCourseInfo(type, id)
            }
        })
    }


    /**
     * isStart matters only on page 1 with a non-empty banner list, where it starts the carousel
     * after new images are set.
     */
    private fun getIndex(isStart: Boolean = false) {
        HttpManager.getIndex(getUserId(context), pageIndex)
                .subscribe(object : ResultDataSubscriber<HomeInfo>(this) {
                    override fun onSuccess(msg: String?, data: HomeInfo?) {
                        if (pageIndex == 1) {
                            mData.clear()
                            bannerList.clear()
                            val newBanners = data?.banner
                            // An empty banner list keeps the old banners and images, so the
                            // carousel is not wiped by an empty response.
                            if (newBanners!!.isNotEmpty()) {
                                banners.clear()
                                banners.addAll(newBanners)
                                newBanners.forEach {
                                    bannerList.add(it.img)
                                }

                                banner.setImages(bannerList)
                                if (isStart) {
                                    banner.start()
                                }

                            }
                        }
                        // An empty page after page 1 steps the index back and shows the
                        // end-of-list text. For example, if page 3 is empty, pageIndex returns to
                        // 2 and the next load-more asks for page 3 again.
                        if (data!!.course.isEmpty()) {
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1) pageIndex = 1
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else {
                            mData.addAll(data.course)
                        }
                        // The whole list is redrawn, since page 1 replaces the data and later
                        // pages append to it.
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

    /**
     * The dialog shown on subscribe covers the detail request. Type 1 opens the video course
     * screen, and type 2 opens the live/offline screen directly. Type 3 opens the same screen only
     * after all five permissions are granted. Any other type does nothing.
     */
    private fun getCourseInfo(type: Int, courseID: Int) {
        HttpManager.getCourseInfo(getUserId(context), type, courseID)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<CourseInfo>(this) {
                    override fun onSuccess(msg: String?, data: CourseInfo?) {
                        when(type) {
                            // data is non-null asserted, so a success without a body throws here
                            // instead of opening the screen.
                            1 -> startActivity<VideoCourseDetailActivity>("data" to data!!)
                            2 -> startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                            3 -> RxPermissions(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                                if (it) {
                                    startActivity<LiveOfflineCourseDetailActivity>("data" to data!!, "type" to type)
                                }
                            }
                        }
                    }
                })

    }


    /**
     * Buffering, seek, file-name and audio-animation events from the player are accepted and
     * ignored.
     */
    override fun onBufferingUpdate() {

    }

    override fun onSeekComplete() {
    }

    /**
     * Playback finished, so the header switches back from the video to the cycling banner. Only
     * the page data is left as it was.
     */
    override fun onCompletion(): Boolean {
        context.gone(mVideoView)
        mediaPlayController?.onActivityDestroy()
        context.visible(banner)
        banner.start()
        return true
    }

    /**
     * Same switch back to the banner as onCompletion, after showing the player's message as a
     * toast, or an empty toast when the message is null.
     */
    override fun onError(errorInfo: String?): Boolean {
        activity.toast(errorInfo ?: "")
        context.gone(mVideoView)
        mediaPlayController?.onActivityDestroy()
        context.visible(banner)
        banner.start()
        return true
    }

    override fun setFileName(name: String?) {
    }

    /**
     * The player's loading state is mirrored by the fragment's progress dialog.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            showDialog("加载中...")
        } else {
            dismissDialog()
        }
    }

    override fun showAudioAnimate(b: Boolean) {
    }

    /**
     * Only hiding triggers this. The player is released, the banner is shown, and page 1 is
     * refetched with the carousel started. Becoming visible again takes no action here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            context.gone(mVideoView)
            mediaPlayController?.onActivityDestroy()
            context.visible(banner)
            pageIndex = 1
            getIndex(true)
        }
    }

    /**
     * Every pause stops playback for good and reloads the first page, so the list and banners are
     * refreshed each time the screen is left.
     */
    override fun onPause() {
        super.onPause()
        context.gone(mVideoView)
        mediaPlayController?.onActivityDestroy()
        context.visible(banner)
        pageIndex = 1
        getIndex(true)
    }

    /**
     * The player is released before the base class tears the fragment down.
     */
    override fun onDestroy() {
        mediaPlayController?.onActivityDestroy()
        super.onDestroy()
    }


}
