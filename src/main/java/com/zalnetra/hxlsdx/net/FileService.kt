/*
 * Declares the Retrofit endpoints for uploading images as multipart parts and for downloading a
 * file, each returned as an RxJava Flowable.
 */
package com.zalnetra.hxlsdx.net

import cn.sinata.xldutils_kotlin.data.ResultData
import com.google.gson.JsonObject
import io.reactivex.Flowable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileService {

    /**
     * 上传文件（多张照片）
     */
    @Multipart
    @POST("app/system/uploadImages")
    fun uploadFilesWithParts(@Part parts: MutableList<MultipartBody.Part>):Flowable<ResultData<JsonObject>>

    /**
     * 上传文件（单张照片）
     */
    @Multipart
    @POST("app/system/uploadImages")
    fun uploadFilesWithPart(@Part part: MultipartBody.Part):Flowable<ResultData<JsonObject>>

    /**
     * 文件下载
     */
    @GET
    @Streaming
    fun downloadFileWithDynamicUrlAsync(@Url fileUrl: String): Flowable<ResponseBody>

}
