/*
 * Turns a request body value into an OkHttp RequestBody sent with the JSON media type.
 */
package com.zalnetra.hxlsdx.net.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter
import java.util.HashMap

class JsonRequestBodyConverter<T> internal constructor(private val gson: Gson, private val adapter: TypeAdapter<T>):Converter<T,RequestBody>{
    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    }


    /**
     * The body text is value.toString(), so the value must already print as the JSON to send, as a
     * Gson JsonObject does. The text is sent with the UTF-8 JSON media type.
     */
    override fun convert(value: T): RequestBody {
        val mParams=value.toString()
        return RequestBody.create(MEDIA_TYPE, mParams)
    }

    /**
     * key,value 参数融合RequestBody
     */
    private fun buildPostRequest(mParams: Map<String, String>?): RequestBody {
        var mParams = mParams
        if (mParams == null) {
            mParams = HashMap()
        }
        val builder = FormBody.Builder()
        val entrys = mParams.entries
        for ((key, value) in entrys) {
            builder.add(key, value)
        }
        return builder.build()
    }
}
