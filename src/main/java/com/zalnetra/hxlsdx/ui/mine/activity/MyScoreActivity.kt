/*
 * Shows the user's credit total and a paged list of credit records in a refreshable list with a
 * header. The header is built when the adapter is created. It holds the views that each response
 * writes the total and shortfall into, plus a link that opens a web page about credits. Pull-down
 * refresh and load-more both move pageIndex and then call getMyCredit. Its response clears the
 * list on page 1, appends records on later pages, and steps pageIndex back when a later page comes
 * back empty or fails.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.WebViewActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.utils.SpanBuilder

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.RecyclerActivity
import com.zalnetra.hxlsdx.net.API
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.mine.adapter.MyScoreAdapter
import com.zalnetra.hxlsdx.ui.mine.model.Record
import com.zalnetra.hxlsdx.ui.mine.model.Score
import com.zalnetra.hxlsdx.utils.Const

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 我的学分
 */
class MyScoreActivity : RecyclerActivity(){
    /**
     * Passed to the adapter once in adapter(); getMyCredit only clears and appends to it and never
     * reassigns it.
     */
    private var mData = ArrayList<Record>()
    lateinit var adapter: MyScoreAdapter

    /**
     * Assigned in getHeaderView; initUI writes to tv_score and tv_difference, so the header must
     * exist before the first successful response.
     */
    lateinit var tv_score: TextView
    lateinit var tv_difference: TextView
    lateinit var tv_more: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "我的学分"
        setRefresh(true)
        getMyCredit()
    }

    override fun adapter(): RecyclerView.Adapter<*> {
        adapter = MyScoreAdapter(mData)
        adapter.headerView = getHeaderView()
        addItemDecoration(R.color.dividing_line_color,1)
        return adapter
    }

    /**
     * 下拉刷新 - 重置pageIndex
     */
    override fun pullDownRefresh() {
        super.pullDownRefresh()
        pageIndex = 1
        getMyCredit()
    }

    override fun loadMore() {
        super.loadMore()
        pageIndex++
        getMyCredit()
    }
    
    /**
     * 1-based page number sent with every request; refresh and load-more set it before the call,
     * and getMyCredit moves it back when a later page is empty or fails.
     */
    var pageIndex = 1

    private fun getHeaderView(): View {
        val view = View.inflate(this, R.layout.header_my_score,null)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of its own content.
        val params = RecyclerView.LayoutParams(-1, -2)
        params.bottomMargin = dip(15)
        view.layoutParams = params

        tv_score = view.findViewById(R.id.tv_score) as TextView
        tv_difference = view.findViewById(R.id.tv_difference) as TextView
        tv_more = view.findViewById(R.id.tv_more) as TextView

        tv_more.onClick {
            // The URL is API.HTML_URL with "3" appended as plain text.
            startActivity<WebViewActivity>("title" to "了解学分", "url" to (API.HTML_URL + "3"))
        }

        return view
    }

    private fun getMyCredit() {
        HttpManager.getMyCredit(userId, pageIndex).subscribe(object :ResultDataSubscriber<Score>(this){
            override fun onSuccess(msg: String?, data: Score?) {
                // data!! throws if success arrives with no body; the header is refreshed from
                // every page, not just the first.
                initUI(data!!)
                // A refresh replaces the list, so old records are dropped before the new page goes
                // in.
                if (pageIndex == 1){
                    mData.clear()
                }
                if(data.record.isEmpty()){
                    // An empty later page means the list has ended, and pageIndex goes back so the
                    // next load-more asks for the same page again; for example, an empty page 4
                    // leaves pageIndex at 3.
                    if(pageIndex>1){
                        pageIndex--
                        if(pageIndex<1){
                            pageIndex = 1
                        }
                        mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                    }
                }else{
                    mData.addAll(data.record)
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                // A failed load-more steps back, so the next one asks for the same page again.
                if (pageIndex > 1) pageIndex--
            }

            // Stops the refresh indicator once the request has finished.
            override fun onComplete() {
                super.onComplete()
                setRefresh(false)
            }

        })
    }

    /**
     * 更新ui
     * @param score
     */
    private fun initUI(score: Score) {
        // Example: credit 12 gives "12分" of length 3, so the span covers all but the last
        // character, sizing the digits at 50 and leaving the unit character at normal size.
        val scoreString = "${score.credit}分"
        tv_score.text = SpanBuilder(scoreString).size(0,scoreString.length-1,50).build()
        tv_difference.text = "还差${score.difference}学分即可修满本年度学分"
    }
}
