/*
 * Shows the current user's book list for one category, page by page, and opens PDF books after
 * downloading them. The factory puts the category id in the arguments, and the lazy property reads
 * it, giving 0 when absent. The first visible call, pull-down refresh and load-more each set
 * pageIndex and then call getBookList. Its subscriber replaces mData on page 1, appends later
 * pages, and moves pageIndex back when a later page is empty or fails. An item click checks the
 * file extension, and downLoadFile then fetches the file and starts PdfActivity with the returned
 * path.
 */
package com.zalnetra.hxlsdx.ui.home.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.fragment.addItemDecoration
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.activity.PdfActivity
import com.zalnetra.hxlsdx.ui.home.adapter.LibraryAdapter
import com.zalnetra.hxlsdx.ui.home.model.LibraryModel
import com.zalnetra.hxlsdx.utils.extend.getUserId
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LibraryFragment : RecyclerFragment() {

    val classifyID: Int by lazy { arguments?.getInt("classifyID") ?: 0 }

    companion object {
        fun instance(classifyID: Int): LibraryFragment {
            val fragment = LibraryFragment()
            val bundle = Bundle()
            bundle.putInt("classifyID", classifyID)
            fragment.arguments = bundle
            fragment.userVisibleHint = true
            return fragment
        }
    }

    override fun onFirstVisibleToUser() {
        addEmptyView("暂无数据")
        setRefreshing(true)
        getBookList()
    }

    override fun pullDownRefresh() {
        super.pullDownRefresh()
        // A refresh always restarts at page 1, so onSuccess clears the old rows before adding new
        // ones.
        pageIndex = 1
        getBookList()
    }

    override fun loadMore() {
        super.loadMore()
        // The page number is advanced before the request. onSuccess or onError moves it back if
        // that page brings nothing.
        pageIndex++
        getBookList()
    }

    private lateinit var adapter: LibraryAdapter
    private var mData: ArrayList<LibraryModel> = ArrayList()
    /**
     * One-based number of the page to request next, shared by all three entry points and both
     * callbacks.
     */
    var pageIndex = 1

    override fun setAdapter(): RecyclerView.Adapter<*> {
        // The adapter is given mData, and later updates change mData and then call
        // notifyDataSetChanged.
        adapter = LibraryAdapter(mData)
        addItemDecoration(margin = 15)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The click position indexes mData directly.
                val model = mData[position]
                val fileUrl = model.fileUrl
                if (!TextUtils.isEmpty(fileUrl)) {
                    // The extension is the text after the last dot: "x/book.pdf" gives "pdf". With
                    // no dot, lastIndexOf returns -1, so the whole URL is compared. The check is
                    // case-sensitive, so "PDF" shows the toast.
                    val type = fileUrl.substring(fileUrl.lastIndexOf('.') + 1)
                    if (!TextUtils.equals("pdf", type))
                        activity?.toast("格式不正确")
                    else {
                        //下载后用PdfActivity打开
                        downLoadFile(fileUrl)
                    }
                }
            }
        })
        return adapter
    }

    private fun downLoadFile(fileUrl: String) {
        compositeDisposable.add(
                HttpManager
                        .downLoadFile(fileUrl)
                        .doOnSubscribe { showDialog("下载中...", false) }
                        .subscribe(Consumer<String> {
                            dismissDialog()
                            // The String emitted by the download is handed to PdfActivity as the
                            // "path" extra.
                            context.startActivity<PdfActivity>("path" to it)
                        }, Consumer<Throwable> {
                            // The dialog is dismissed on failure as well as on success.
                            dismissDialog()
                            activity?.toast("下载文件失败")
                        })
        )
    }

    private fun getBookList() {
        HttpManager
                .getBookList(getUserId(context), classifyID, pageIndex)
                .subscribe(object : ResultDataSubscriber<ArrayList<LibraryModel>>(this@LibraryFragment) {
                    override fun onSuccess(msg: String?, data: ArrayList<LibraryModel>?) {
                        // The list is cleared before the null check, so a refresh that returns
                        // null data leaves the list empty.
                        if (pageIndex == 1)
                            mData.clear()

                        // A null data list shows the list as it now stands and adds nothing.
                        data ?: return adapter.notifyDataSetChanged()
                        if (data.isEmpty()) {
                            // Only pages after the first are rolled back. If page 3 comes back
                            // empty, pageIndex returns to 2, so the next load-more asks for page 3
                            // again.
                            if (pageIndex > 1) {
                                pageIndex--
                                if (pageIndex < 1)
                                    pageIndex = 1
                                mSwipeRefreshLayout.setLoadMoreText("没有更多了")
                            }
                        } else
                            mData.addAll(data)

                        // Called after every non-null result, even when nothing was added, so a
                        // cleared page 1 is also redrawn.
                        adapter.notifyDataSetChanged()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // A failed load-more steps back, so the next one asks for the same page again.
                        if (pageIndex > 1) pageIndex--
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The refresh indicator is turned off here once the request completes.
                        setRefreshing(false)
                    }
                })
    }
}
