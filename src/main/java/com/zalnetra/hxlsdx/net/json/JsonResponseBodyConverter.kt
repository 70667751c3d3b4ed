/*
 * Reads a response body as text and parses it with a Gson TypeAdapter.
 */
package com.zalnetra.hxlsdx.net.json

import cn.sinata.xldutils_kotlin.sysErr
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import retrofit2.Converter

class JsonResponseBodyConverter<T> internal constructor(private val mGson: Gson, private val adapter: TypeAdapter<T>):Converter<ResponseBody,T> {

    override fun convert(responseBody: ResponseBody): T? {
        // The whole body is read into one string so the same text can go to sysErr and then to the
        // adapter. use closes the body afterwards.
        val response=responseBody.string()
        sysErr(response)
        responseBody.use {
            return adapter.fromJson(response)
        }
    }
}
