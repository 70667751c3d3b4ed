/*
 * Unwraps ResultData responses. It first records the server time, then hides the host's loading
 * dialog and clears its refresh flag. Code 0 goes to onSuccess, and any other code is rethrown
 * into onError as a ResultException. onError maps the throwable to a code and message and, by
 * default, shows that message as a toast.
 */
package cn.sinata.xldutils_kotlin.rxutils

import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.activity.RecyclerActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.fragment.BaseFragment
import cn.sinata.xldutils_kotlin.fragment.RecyclerFragment
import cn.sinata.xldutils_kotlin.sysErr
import com.google.gson.JsonSyntaxException
import org.jetbrains.anko.toast
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class ResultDataSubscriber<T> : ResultSubscriber<ResultData<T>> {


    constructor(activity: BaseActivity) : super(activity)
    constructor(fragment: BaseFragment) : super(fragment)

    //http结果成功
    override fun onNext(t: ResultData<T>) {
        // sys must be non-null. It is stored before the code check, so failed results also update
        // SystemUtil.
        SystemUtil.setSysTime(t.sys!!)
        dismissDialog()
        // For example, code 3 with msg "x" becomes ResultException(3, "x") and ends in onError(3,
        // "x"). In that case the dialog is dismissed a second time inside onError.
        if (t.code == 0) {
            // A null message on success is turned into "" before onSuccess sees it.
            if (t.msg == null) t.msg = ""
            onSuccess(t.msg, t.data)
        } else {
            onError(ResultException(t.code, t.msg))
        }

    }


    //http结果失败
    override fun onError(t: Throwable) {
        super.onError(t)
        sysErr(t.message)
        dismissDialog()
        t.printStackTrace()
        // Any throwable not matched below keeps code -1 and REQUEST_ERROR. Only a ResultException
        // carries a server code and server message.
        var code = -1
        var msg = Error.REQUEST_ERROR
        if (t is JsonSyntaxException) {
            msg = Error.PARSER_ERROR
        } else if (t is ConnectException) {
            msg = Error.NET_ERROR
        } else if (t is SocketTimeoutException) {
            msg = Error.NET_ERROR
        } else if (t is HttpException) {
            msg = Error.SERVER_ERROR
        } else if (t is ResultException) {
            code = t.code
            msg = t.message!!
        }
        onError(code, msg)
    }


    /**
     * Override to handle the mapped code and message. The default only shows a toast when
     * isShowToast returns true.
     */
    open fun onError(code: Int, msg: String) {
        if (isShowToast()) _showToast(msg)
    }

    //http结果成功回调
    abstract fun onSuccess(msg: String?, data: T?)


    //封装Toast
    private fun _showToast(msg: String) {

        // Only the host given to the constructor is set, and nothing happens once it has been
        // collected.
        activities?.get()?.let {
            it.toast(msg)
        }
        fragments?.get()?.let {
            it.activity.toast(msg)
        }
    }


    //封装隐藏弹出框
    private fun dismissDialog() {
        // Resetting refresh/refreshing stops the pull-to-refresh state after both success and
        // failure.
        activities?.get()?.let {
            it.dismissDialog()
            if (it is RecyclerActivity) it.refresh = false
        }
        fragments?.get()?.let {
            it.dismissDialog()
            if (it is RecyclerFragment) it.refreshing = false
        }
    }

    //是否显示默认Toast
    open fun isShowToast(): Boolean {
        return true
    }

}
