/*
 * Keeps the inflated view across view recreation, runs initEvent once, and decides visibility from
 * four flags: the view is ready, the fragment is resumed, userVisibleHint is set and it isn't
 * hidden. onResume, setUserVisibleHint(true) and onHiddenChanged(false) each run the same check.
 * The first pass calls onFirstVisibleToUser, and later passes call onVisibleToUser. Subscriptions
 * are disposed in onDestroy, not when the view goes.
 */
package cn.sinata.xldutils_kotlin.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Fragment基类: 布局 contentViewId(); 视图建好后 initEvent(); 第一次对用户可见时
 * onFirstVisibleToUser(), 之后每次再可见时 onVisibleToUser() (ViewPager 的 userVisibleHint、
 * hide/show 切换与返回本页都算)。视图随 Fragment 保留, 重新 attach 时不重建。
 */
abstract class BaseFragment : Fragment() {

    val compositeDisposable = CompositeDisposable()
    private var rootView: View? = null
    private var viewReady = false
    private var resumed = false
    private var firstVisible = true

    abstract fun contentViewId(): Int

    abstract fun onFirstVisibleToUser()

    open fun onVisibleToUser() {
    }

    open fun initEvent() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The cached root is detached from its old container before being returned, as a view can
        // have only one parent.
        rootView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            return it
        }
        return inflater.inflate(contentViewId(), container, false).also { rootView = it }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewReady stays true for the fragment's life, so initEvent isn't repeated when the view
        // is reused.
        if (!viewReady) {
            viewReady = true
            initEvent()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        checkVisible()
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) checkVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) checkVisible()
    }

    private fun checkVisible() {
        // E.g. a ViewPager page marked visible before onActivityCreated is skipped here and
        // handled later by onResume.
        if (!viewReady || !resumed || !userVisibleHint || isHidden) return
        if (firstVisible) {
            firstVisible = false
            onFirstVisibleToUser()
        } else {
            onVisibleToUser()
        }
    }

    fun showDialog(msg: String = "加载中...", cancelable: Boolean = true) {
        (activity as? BaseActivity)?.showDialog(msg, cancelable)
    }

    fun dismissDialog() {
        (activity as? BaseActivity)?.dismissDialog()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
