package com.zalnetra.hxlsdx.net

import android.app.Application
import android.os.Looper
import backend.BackendServer
import cn.sinata.xldutils_kotlin.data.ResultData
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app's HTTP layer against the backend stand-in, called and subscribed to as the screens do. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpManagerTest {

    @Before
    fun startServer() {
        BackendServer.start()
    }

    /** Subscribes, then runs the paused main looper until the answer is delivered there. */
    private fun <T> await(call: Flowable<ResultData<T>>): ResultData<T> {
        var result: ResultData<T>? = null
        var error: Throwable? = null
        call.subscribe({ result = it }, { error = it })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        error?.let { throw it }
        return result!!
    }

    @Test
    fun loginByJobNumberOrPhone() {
        val user = await(HttpManager.login("", "E1001", "123456"))
        assertEquals(0, user.code)
        assertEquals(1, user.data!!.id)
        assertEquals(2, await(HttpManager.login("13900000003", "", "123456")).data!!.role)
    }

    @Test
    fun loginWithWrongPasswordIsRefused() {
        val answer = await(HttpManager.login("13800000001", "", "654321"))
        assertTrue(answer.code != 0)
        assertEquals("密码错误", answer.msg)
    }

    @Test
    fun feedPagesNewestFirst() {
        val first = await(HttpManager.getCommunityList(1, 1)).data!!
        assertTrue(first.size in 3..HttpManager.PAGE_SIZE)
        assertTrue(first.zipWithNext().all { (a, b) -> a.addTime >= b.addTime })
        assertEquals(0, await(HttpManager.getCommunityList(1, 2)).data!!.size)
    }

    @Test
    fun collectingACourseShowsInMyCollectionUntilUncollected() {
        assertEquals(0, await(HttpManager.collectCourse(2, 5)).code)
        assertTrue(await(HttpManager.getCollect(2, 1)).data!!.any { it.id == 5 })
        await(HttpManager.collectCourse(2, 5))
        assertTrue(await(HttpManager.getCollect(2, 1)).data!!.none { it.id == 5 })
    }

    @Test
    fun passwordResetWithTheSmsCode() {
        assertEquals(0, await(HttpManager.sendSmsCode("13800000002", 1)).code)
        val code = BackendServer.smsCode("13800000002")
        assertTrue(await(HttpManager.forgetPassword("13800000002", "abcdef", "000000x")).code != 0)
        assertEquals(0, await(HttpManager.forgetPassword("13800000002", "abcdef", code)).code)
        assertEquals(0, await(HttpManager.login("13800000002", "", "abcdef")).code)
        await(HttpManager.sendSmsCode("13800000002", 1))
        await(HttpManager.forgetPassword("13800000002", "123456", BackendServer.smsCode("13800000002")))
    }
}
