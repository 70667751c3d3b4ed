/*
 * Checks under Robolectric how ResultDataSubscriber turns an answer into effects on a BaseActivity
 * host. A code-0 answer reaches onSuccess with its message and data, records the answer's sys time
 * in SystemUtil, shows no toast and closes the dialog. A connection failure skips onSuccess,
 * toasts Error.NET_ERROR and also closes the dialog. Each test shows the host's dialog,
 * subscribes, then drains the main looper before asserting.
 */
package cn.sinata.xldutils_kotlin

import android.app.Application
import android.os.Looper
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.rxutils.Error
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.rxutils.SystemUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ConnectException

/**
 * How a request's answer reaches a screen: code 0 → onSuccess, any other code or a failure → the
 * message as a toast; the loading dialog is closed either way.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultDataSubscriberTest {

    /**
     * setup() takes the host through creation to resume, so it can show a dialog.
     */
    private val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    private var success: Pair<String?, String?>? = null

    private fun request(answer: Flowable<ResultData<String>>) {
        host.showDialog()
        answer.subscribe(object : ResultDataSubscriber<String>(host) {
            override fun onSuccess(msg: String?, data: String?) {
                success = msg to data
            }
        })
        // Drains the paused main looper so anything the subscriber posted there runs before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An answer as the server writes it, read the way the net layer reads it. */
    private fun answer(json: String): Flowable<ResultData<String>> =
            Flowable.just(Gson().fromJson(json, object : TypeToken<ResultData<String>>() {}.type))

    @Test
    fun codeZeroGivesTheDataAndClosesTheDialog() {
        request(answer("{code:0,data:'d',sys:1577840700000}"))
        // The JSON carries no msg, yet onSuccess receives an empty string rather than null.
        assertEquals("" to "d", success)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(ShadowToast.getLatestToast())
        assertEquals(1577840700000L, SystemUtil.getSysTime())
    }

    @Test
    fun networkFailureToastsTheNetworkError() {
        request(Flowable.error(ConnectException()))
        assertNull(success)
        assertEquals(Error.NET_ERROR, ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
