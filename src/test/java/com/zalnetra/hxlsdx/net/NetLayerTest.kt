/*
 * Checks two parts of the network layer without any screen. HttpManager.ParamsBuilder builds query
 * text and encrypts it with DES. JsonConverterFactory decodes a JSON reply into
 * ResultData<UserInfo>. BackendServer is started before each test.
 */
package com.zalnetra.hxlsdx.net

import cn.sinata.util.DES
import cn.sinata.xldutils_kotlin.data.ResultData
import com.google.gson.reflect.TypeToken
import com.zalnetra.hxlsdx.net.json.JsonConverterFactory
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import okhttp3.MediaType
import okhttp3.ResponseBody
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetLayerTest {

    @Before
    fun start() {
        BackendServer.start()
    }

    @Test
    fun paramsKeepOrderSkipOtherTypesAndEncryptWithDes() {
        val builder = HttpManager.ParamsBuilder.create()
                .append("server" to API.LOGIN, "phone" to "13800000000", "list" to listOf(1), "page" to 2, "on" to true)
        // The expected text is plain. The list entry is dropped, and the String, Int and Boolean
        // entries stay in append order.
        assertEquals("server=/app/user/login&phone=13800000000&page=2&on=true", builder.build(HttpManager.decodeDes))
        // build() with its default argument must give text that DES.decryptDES turns back into
        // exactly what build(false) returns, so the default path is the encrypted one.
        assertEquals(builder.build(false), DES.decryptDES(builder.build()))
    }

    @Test
    fun replyParsesIntoResultDataOfUserInfo() {
        val type = object : TypeToken<ResultData<UserInfo>>() {}.type
        val converter = JsonConverterFactory.create()
                .responseBodyConverter(type, arrayOf(), Retrofit.Builder().baseUrl("http://127.0.0.1/").build())
        val body = ResponseBody.create(MediaType.parse("application/json"),
                """{"code":0,"msg":null,"data":{"id":7,"nickname":"Li","role":2,"isCredit":2}}""")
        @Suppress("UNCHECKED_CAST")
        val result = converter!!.convert(body) as ResultData<UserInfo>
        assertEquals(0, result.code)
        // A JSON null msg is expected to come out as an empty string, not null.
        assertEquals("", result.msg)
        assertEquals(7, result.data!!.id)
        assertEquals(2, result.data!!.role)
        assertEquals(2, result.data!!.isCredit)
    }
}
