/*
 * Supplies Retrofit with JSON converters for request and response bodies, both built around one
 * Gson instance.
 */
package com.zalnetra.hxlsdx.net.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class JsonConverterFactory private constructor(private val gson: Gson):Converter.Factory(){

    /**
     * Returns a converter for every type: it looks up Gson's TypeAdapter for the declared type and
     * hands it to JsonResponseBodyConverter.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>?{
        val adapter=gson.getAdapter(TypeToken.get(type))
        return JsonResponseBodyConverter(gson,adapter)
    }

    /**
     * Returns a JsonRequestBodyConverter for every body type, passing along gson and the adapter
     * for that type.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return JsonRequestBodyConverter(gson,adapter)
    }

    companion object {
        fun create():JsonConverterFactory{
             // With serializeNulls, this Gson writes null fields as JSON null instead of dropping
             // them.
             val builder=GsonBuilder().serializeNulls()
            return create(builder.create())
        }

        fun create(gson: Gson): JsonConverterFactory {
            return JsonConverterFactory(gson)
        }
    }

}
