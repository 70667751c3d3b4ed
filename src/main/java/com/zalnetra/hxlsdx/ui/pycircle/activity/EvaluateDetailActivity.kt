/*
 * Shows one post from the intent extra "data" as a list header and pages its comments below it.
 * The header holds an HTML body in a WebView plus the author's avatar, name, department, date and
 * view count. The header must be built first, because initHeadData assigns data, and the comment
 * request and the like, follow and comment calls all read it. A page-1 reply clears mData and
 * resets the follow state, and later pages append to it. Likes, follows and new comments from
 * CommentActivity go through HttpManager and then update local state, icons or the list. When the
 * intent sets "isSeeComment", both the layout callback and the page-load callback scroll position
 * 1 to the top.
 */
package com.zalnetra.hxlsdx.ui.pycircle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.toYMDTime

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.dialog.CommentActivity
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.pycircle.adapter.CommentAdapter
import com.zalnetra.hxlsdx.ui.pycircle.model.CommunityInfo
import com.zalnetra.hxlsdx.ui.pycircle.model.Evaluate
import com.zalnetra.hxlsdx.ui.pycircle.model.PycircleModel
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.extend.getUserId

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_evaluate_detail.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 详情页：头部展示正文与作者信息，下方为评论列表
 */
class EvaluateDetailActivity : RecyclerActivity(), ViewTreeObserver.OnGlobalLayoutListener {

    override fun contentViewId(): Int {
        return R.layout.activity_evaluate_detail
    }

    lateinit var adapter: CommentAdapter
    lateinit var teacherImage: SimpleDraweeView
    lateinit var tv_name: TextView
    lateinit var tv_grade: TextView
    lateinit var tv_reads: TextView
    lateinit var tv_date: TextView
    lateinit var iv_attention: ImageView
    lateinit var webView: WebView
    /**
     * Assigned from the intent in initHeadData; every request reads its id or userID, so it must
     * be set before getCommunityInfo runs.
     */
    lateinit var data: PycircleModel
    /**
     * 0 means not following and any other value means following; refreshAttention and
     * userFollowing choose the icon from it.
     */
    var isFollowing: Int = 0

    /**
     * Rows handed to CommentAdapter; getCommunityInfo empties it on page 1, appends to it for
     * later pages, then calls notifyDataSetChanged.
     */
    private var mData = arrayListOf<Evaluate>()

    /**
     * 1-based page number sent with each comment request; it is raised before a load-more and
     * lowered again when that page is empty or fails.
     */
    private var pageIndex = 1

    /**
     * Set only when the target row lies below the last visible row, so the scroll listener makes
     * one corrective scroll after the jump.
     */
    var move = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "详情"
        setRefresh(true)
        getCommunityInfo()
        // The listener stays registered until onGlobalLayout has made the jump to the comments.
        mSwipeRefreshLayout.mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val isSeeComment = intent.getBooleanExtra("isSeeComment", false)
        // childCount > 1 means at least two rows are attached, so position 1 can be reached;
        // without the extra, the check just repeats on each layout.
        if (isSeeComment && mSwipeRefreshLayout.mRecyclerView.childCount > 1) {
            scrollToPosition(1)
            mSwipeRefreshLayout.mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        //进行相关配置（是否使用JS等等）
        val settings = webView.settings
        settings.javaScriptEnabled = true//打开js交互
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.domStorageEnabled = true

        //配置WebViewClient对象（如加载完成回调）
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The header's WebView can change height once its content has loaded, so the jump
                // to position 1 is tried again here.
                val isSeeComment = intent.getBooleanExtra("isSeeComment", false)
                if (isSeeComment && mSwipeRefreshLayout.mRecyclerView.childCount > 1) {
                    scrollToPosition(1)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {

                // A null or empty url is ignored; any other link loads inside the same header
                // WebView, and returning true stops the default handling.
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url)
                }
                return true

            }
        }
    }

    override fun adapter(): RecyclerView.Adapter<*> {
        // Building the header here has a side effect: data and all header views are assigned
        // before the adapter is returned.
        adapter = CommentAdapter(mData)
        adapter.setHeaderView(getHeadView())
        addItemDecoration(leftMargin = dip(15))
        return adapter
    }


    private fun getHeadView(): View {
        val view = View.inflate(this, R.layout.head_comment_detail, null)
        // RecyclerView.LayoutParams is used because the header becomes a direct child of the
        // RecyclerView, with a 15dp gap below it.
        val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = dip(15)
        view.layoutParams = params
        teacherImage = view.findViewById<SimpleDraweeView>(R.id.teacherImage)
        tv_name = view.findViewById(R.id.tv_name)
        tv_grade = view.findViewById(R.id.tv_grade)
        tv_reads = view.findViewById(R.id.tv_reads)
        tv_date = view.findViewById(R.id.tv_date)
        iv_attention = view.findViewById<ImageView>(R.id.iv_attention)
        webView = view.findViewById<WebView>(R.id.webView)

        initWebView()
        initHeadData()
        return view
    }

    private fun initHeadData() {
        data = intent.getParcelableExtra<PycircleModel>("data")
        // Content and image URLs go through htmlEncode so they show as literal text and cannot
        // close the quoted attributes, e.g. "a<b" becomes "a&lt;b".
        var html = "<p style='font-size:16px;color:#222;margin:0px;padding:0px'>${htmlText(data.content)}</p>"
        // Images follow the text paragraph in imgList order, each at full width.
        for (image in data.imgList) {
            html += "<img width=100% src='${htmlText(image.imgUrl)}' style='margin-top:10px'/>"
        }
        // The markup is loaded as a string with a null base URL and UTF-8 encoding.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        teacherImage.setImageURI(data.headUrl)
        tv_name.text = data.nickname
        tv_grade.text = data.department
        tv_date.text = data.addTime.toYMDTime()
        tv_reads.text = data.browse.toString()
        refreshLikeNum()

        // The follow button is hidden on the user's own post; isMine compares the author id with
        // the current user id.
        iv_attention.visibility = if (isMine()) View.GONE else View.VISIBLE
        iv_attention.onClick {
            userFollowing(data.userID)
        }
    }

    fun refreshLikeNum() {
        // tv_like comes from the activity layout, not the header; isLike() == 1 shows the liked
        // icon and colour, and any other value shows the gray state.
        tv_like.text = data.likeTotal.toString()
        if (data.isLike() == 1) {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ico_liked), null, null, null)
            tv_like.textColor = ContextCompat.getColor(this, R.color.color_text_like)
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ico_like), null, null, null)
            tv_like.textColor = ContextCompat.getColor(this, R.color.color_button_gray)
        }
    }


    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // Resetting to page 1 makes onSuccess clear mData and reload the follow state.
        pageIndex = 1
        getCommunityInfo()
    }


    override fun loadMore() {
        super.loadMore()
        // The page is raised before the request; for example, 2 becomes 3, and if page 3 comes
        // back empty, onSuccess sets it back to 2.
        pageIndex++
        getCommunityInfo()
    }

    private fun getCommunityInfo() {
        // Inside onSuccess, data is the CommunityInfo parameter, which shadows the activity's data
        // field.
        HttpManager.getCommunityInfo(getUserId(this), data.userID, data.id, pageIndex)
                .subscribe(object : ResultDataSubscriber<CommunityInfo>(this) {
                    override fun onSuccess(msg: String?, data: CommunityInfo?) {
                        // Follow state is only refreshed from the first page of results.
                        if (pageIndex == 1) {
                            mData.clear()
                            isFollowing = data?.isFollowing() ?: 0
                            refreshAttention()
                        }
                        if (data?.getEvaluateList()!!.isEmpty()) {
                            // An empty later page steps back and shows the no-more text; an empty
                            // first page just leaves the list empty.
                            if (pageIndex > 1) {
                                pageIndex -= 1
                                if (pageIndex < 1) {
                                    pageIndex = 1
                                }
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else {
                            mData.addAll(data.getEvaluateList())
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
                        // The refresh indicator is turned off once the request stream completes.
                        setRefresh(false)
                    }
                })

    }

    private fun refreshAttention() {
        // 0 shows the follow icon and any other value shows the cancel-follow icon.
        if (isFollowing == 0) {
            iv_attention.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ico_attention))
        } else {
            iv_attention.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.btn_cancel_attention))
        }
    }

    override fun initEvent() {
        super.initEvent()

        tv_add_comment.onClick {
            startActivityForResult<CommentActivity>(Const.RequestCode.ADD_COMMENT)
        }

        tv_like.onClick {
            // The flag is true when the post is not yet liked, so the tap likes it; otherwise it
            // unlikes. Both cases call the same userLike endpoint.
            userLike(data,data.isLike()==0)
        }
    }

    private fun userLike(model: PycircleModel,isLike: Boolean) {
        HttpManager.userLike(getUserId(this),model.id)
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this){
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // The count is updated locally instead of re-read, e.g. likeTotal 5 and
                        // not liked becomes 6 with isLike set to 1.
                        if (isLike) {
                            model.setLike(1)
                            model.setLikeTotal(model.likeTotal + 1)
                        } else {
                            model.setLike(0)
                            model.setLikeTotal(model.likeTotal - 1)
                        }
                        refreshLikeNum()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result that carries an intent is handled; here data is the returned Intent,
        // not the post.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Const.RequestCode.ADD_COMMENT -> {
                    var content = data.getStringExtra("content")
                    // The comment text is URL-encoded as UTF-8 before sending, e.g. "a b" becomes
                    // "a+b".
                    content = URLEncoder.encode(content, "utf-8")
                    addEvaluate(content)
                }
            }
        }
    }

    private fun addEvaluate(content: String) {
        HttpManager.addEvaluate(getUserId(this), content, data.id)
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // Reloading from page 1 makes the new comment appear in the refreshed
                        // list.
                        pullDownRefresh()
                    }
                })
    }

    private fun userFollowing(authorID: Int) {
        HttpManager.userFollowing(getUserId(this), authorID)
                .doOnSubscribe {
                    showDialog()
                }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        // Flips the flag between 0 and 1 and sets the icon the same way
                        // refreshAttention does; the reply body is not read.
                        isFollowing = if (isFollowing == 0) {
                            iv_attention.setImageDrawable(ContextCompat.getDrawable(this@EvaluateDetailActivity, R.mipmap.btn_cancel_attention))
                            1
                        } else {
                            iv_attention.setImageDrawable(ContextCompat.getDrawable(this@EvaluateDetailActivity, R.mipmap.ico_attention))
                            0
                        }
                    }
                })
    }

    private fun isMine(): Boolean {
        return data.userID == getUserId(this)
    }

    private fun htmlText(value: Any?): String {
        // htmlEncode escapes the text form of the value; a null value becomes the text "null".
        return TextUtils.htmlEncode(value.toString())
    }


    /**
     * Brings position p to the top of the list, choosing one of three cases by where p sits
     * against the visible range.
     */
    private fun scrollToPosition(p: Int) {
        val manager = mSwipeRefreshLayout.mRecyclerView.layoutManager as LinearLayoutManager
        val fir = manager.findFirstVisibleItemPosition()
        val end = manager.findLastVisibleItemPosition()
        // If p is at or above the first visible row, scrollToPosition is enough; if p is already
        // visible, scrolling by its child's top lifts it up, e.g. fir=0, end=3, p=1 with child 1
        // at top 420 scrolls by 420.
        if(p <= fir){
            //当要置顶的项(p)在当前显示的第一个项(fir)前面时
            mSwipeRefreshLayout.mRecyclerView.scrollToPosition(p)
        }else if(p <= end){
            //当要置顶的项已经在屏幕上显示时
            val top = mSwipeRefreshLayout.mRecyclerView.getChildAt(p - fir).top
            mSwipeRefreshLayout.mRecyclerView.scrollBy(0, top)
        }else{
            //当要置顶的项在当前显示的最后一项的后面时
            mSwipeRefreshLayout.mRecyclerView.scrollToPosition(p)
            // A jump to a row below the screen only brings it into view, so move asks the listener
            // to finish the alignment.
            move = true
        }

        // Each call adds one more listener; a listener acts only while move is true and clears it
        // on first use.
        mSwipeRefreshLayout.mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (move) {
                    move = false
                    // n is the target's index among attached children; it is checked against
                    // childCount before getChildAt is called.
                    val n = p - manager.findFirstVisibleItemPosition()
                    if (n in 0..(mSwipeRefreshLayout.mRecyclerView.childCount - 1)) {
                        mSwipeRefreshLayout.mRecyclerView.scrollBy(0, mSwipeRefreshLayout.mRecyclerView.getChildAt(n).top)
                    }
                }
            }
        })

    }
}
