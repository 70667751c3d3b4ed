/*
 * Base for the app's activities. It keeps a static registry of live activities so closeAll can
 * finish them all, owns a CompositeDisposable that is disposed on destroy, and reuses one loading
 * dialog per activity. onCreate registers the activity, and onDestroy marks it destroyed,
 * dismisses the dialog, disposes subscriptions and unregisters it, so subclasses must call through
 * to both supers.
 */
package cn.sinata.xldutils_kotlin.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import cn.sinata.xldutils_kotlin.R
import io.reactivex.disposables.CompositeDisposable

/**
 * 所有Activity的基类: 请求的订阅管理、加载框、状态栏、键盘和关闭全部页面。
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Static list of strong references; an activity stays in it from onCreate until onDestroy.
         */
        private val openActivities = ArrayList<BaseActivity>()
    }

    val compositeDisposable = CompositeDisposable()
    private var loadingDialog: Dialog? = null
    private var destroyed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openActivities.add(this)
    }

    /**
     * 显示加载框
     */
    fun showDialog(msg: String = "加载中...", cancelable: Boolean = true) {
        // Skips finishing or destroyed activities, which can no longer host a window.
        if (isFinishing || destroyed) return
        // The dialog is built once and cached; later calls only update its text and cancel
        // settings.
        val dialog = loadingDialog ?: Dialog(this, R.style.xld_LoadingDialog).apply {
            setContentView(R.layout.xld_dialog_loading)
            loadingDialog = this
        }
        dialog.findViewById<TextView>(R.id.xld_loading_text).text = msg
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissDialog() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    fun isDestory(): Boolean = destroyed

    /**
     * 沉浸式状态栏: 页面延伸到状态栏下, view 的高度设为状态栏高度占位。
     */
    fun initStatusBar(view: View) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val params = view.layoutParams
        params.height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        view.layoutParams = params
    }

    fun hideKeyboard() {
        val view = currentFocus ?: window.decorView
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 关闭所有页面
     */
    fun closeAll() {
        // Iterates over a copy so the list can change while the activities finish.
        ArrayList(openActivities).forEach { it.finish() }
    }

    override fun onDestroy() {
        destroyed = true
        dismissDialog()
        compositeDisposable.dispose()
        openActivities.remove(this)
        super.onDestroy()
    }
}
