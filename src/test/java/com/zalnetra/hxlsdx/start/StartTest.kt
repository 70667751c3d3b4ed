package com.zalnetra.hxlsdx.start

import backend.BackendServer
import cn.sinata.xldutils_kotlin.utils.SPUtils
import cn.sinata.xldutils_kotlin.xldUtils
import com.hyphenate.easeui.controller.EaseUI
import com.zalnetra.hxlsdx.base.HApplication
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A1: the manifest's application starts. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun start() {
        BackendServer.start()
        SPUtils.instance().clear().apply()
    }

    @Test
    fun applicationInitialises() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, HApplication.app)
        assertSame(app, xldUtils.application)
        assertNotNull(EaseUI.getInstance().userProfileProvider)
    }
}
