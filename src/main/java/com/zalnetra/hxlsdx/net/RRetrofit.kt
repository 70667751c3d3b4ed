/*
 * Builds two Retrofit clients that share the same JSON converter and RxJava2 call adapter but have
 * different base URLs, and turns service interfaces into implementations bound to one client or
 * the other.
 */
package com.zalnetra.hxlsdx.net

import com.zalnetra.hxlsdx.net.json.JsonConverterFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RRetrofit private constructor(){
    private val retrofit: Retrofit =Retrofit.Builder().baseUrl(API.BASE_URL)
            .addConverterFactory(JsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    fun <T> create(clazz: Class<T>): T =retrofit.create(clazz)

    val retrofit_gaode: Retrofit =Retrofit.Builder().baseUrl(API.GAODE_URL)
            .addConverterFactory(JsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    fun <T> create_gaode(clazz: Class<T>): T =retrofit_gaode.create(clazz)




    companion object{
        // Each call constructs a new RRetrofit, which builds both Retrofit clients again.
        fun instance()= RRetrofit()
    }
}
