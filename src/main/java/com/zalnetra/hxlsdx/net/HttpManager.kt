/*
 * Builds and sends the app's API requests and file transfers, each returning an RxJava Flowable.
 * Most methods collect key=value pairs in a ParamsBuilder, starting with a server entry taken from
 * an API constant. They encrypt the joined string with DES.encryptDES through build() and pass
 * that single string to an ApiService method obtained from RRetrofit.instance(), then apply the
 * library's defaultScheduler() to the result. Many methods first print the unencrypted string to
 * standard error by calling build(decodeDes); build only reads its buffer, so both calls see the
 * same pairs. Uploads and downloads go through FileService, and address lookup goes through
 * create_gaode with plain arguments instead.
 */
package com.zalnetra.hxlsdx.net

import android.text.TextUtils

import cn.sinata.util.DES
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.defaultScheduler
import cn.sinata.xldutils_kotlin.rxutils.ResultException
import cn.sinata.xldutils_kotlin.xldUtils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.net.json.ProgressListener
import com.zalnetra.hxlsdx.net.json.UploadFileRequestBody
import com.zalnetra.hxlsdx.ui.exam.model.ExamQuestion
import com.zalnetra.hxlsdx.ui.home.model.CourseInfo
import com.zalnetra.hxlsdx.ui.home.model.CourseModel
import com.zalnetra.hxlsdx.ui.home.model.ExamModel
import com.zalnetra.hxlsdx.ui.home.model.HomeInfo
import com.zalnetra.hxlsdx.ui.home.model.LecturerDetail
import com.zalnetra.hxlsdx.ui.home.model.LibraryModel
import com.zalnetra.hxlsdx.ui.home.model.OtherUser
import com.zalnetra.hxlsdx.ui.home.model.Teacher
import com.zalnetra.hxlsdx.ui.home.model.TeacherInfo
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.ui.message.model.Notice
import com.zalnetra.hxlsdx.ui.message.model.SysMessage
import com.zalnetra.hxlsdx.ui.mine.model.Attention
import com.zalnetra.hxlsdx.ui.mine.model.Classify
import com.zalnetra.hxlsdx.ui.mine.model.Course
import com.zalnetra.hxlsdx.ui.mine.model.LecturerCourse
import com.zalnetra.hxlsdx.ui.mine.model.Score
import com.zalnetra.hxlsdx.ui.mine.model.Student
import com.zalnetra.hxlsdx.ui.mine.model.UserExam
import com.zalnetra.hxlsdx.ui.pycircle.model.CommunityInfo
import com.zalnetra.hxlsdx.ui.pycircle.model.Evaluate
import com.zalnetra.hxlsdx.ui.pycircle.model.PycircleModel

import com.zalnetra.hxlsdx.utils.FileUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object HttpManager {

    //加密参数
    const val encodeDes = true
    //非加密参数
    const val decodeDes = false

    /**
     * Sent as pageSize on every paged list request below; callers only choose pageNum, so changing
     * this value changes how many rows every list asks for at once.
     */
    const val PAGE_SIZE = 15

    //上传文件
    fun uploadFile(file: File): Flowable<ResultData<JsonObject>> {
        // Passes null where the overload below passes its ProgressListener; otherwise the two
        // single-file uploads build identical requests.
        val fileBody = UploadFileRequestBody(file, null)
        // Both single-file uploads and the batch upload use the same form field name, images, and
        // the part's filename is the file's own name, not its full path.
        val part = MultipartBody.Part.createFormData("images", file.name, fileBody)
        // uploadFilesWithPart sends this one part, and the reply comes back as a ResultData
        // wrapping a JsonObject, like the other untyped calls in this object.
        return RRetrofit.instance().create(FileService::class.java)
                .uploadFilesWithPart(part)
                .defaultScheduler()

    }

    //上传文件 监听进度
    fun uploadFile(file: File, listener: ProgressListener): Flowable<ResultData<JsonObject>> {
        // Same request as the overload above, but the body is given the caller's listener.
        val fileBody = UploadFileRequestBody(file, listener)
        val part = MultipartBody.Part.createFormData("images", file.name, fileBody)
        return RRetrofit.instance().create(FileService::class.java)
                .uploadFilesWithPart(part)
                .defaultScheduler()

    }

    //批量上传文件
    fun uploadFiles(files: List<File>): Flowable<ResultData<JsonObject>> {
        // Each file becomes its own part under the same field name, in list order; an empty list
        // gives an empty parts list, which is passed through unchanged.
        val parts = ArrayList<MultipartBody.Part>()
        files.forEach { file ->
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val part = MultipartBody.Part.createFormData("images", file.name, requestFile)
            parts.add(part)
        }
        return RRetrofit.instance().create(FileService::class.java)
                .uploadFilesWithParts(parts)
                .defaultScheduler()
    }

    //下载文件
    /**
     * 下载图片
     *
     * @param url    网址
     */
    fun downLoadFile(url: String): Flowable<String> {
        // The cache key is only the URL's hashCode in decimal, with no extension added; for
        // example, a hash of -1234 gives the file name -1234 inside xldUtils.PICDIR. Two URLs with
        // equal hash codes resolve to the same path, and the later call then returns the earlier
        // file from the existence check.
        val fileName = url.hashCode().toString()
        val filePath = File(xldUtils.PICDIR, fileName).absolutePath
        return downLoadFile(url, filePath)
    }

    /**
     * Emits filePath once the file is on disk. The exists check runs when this method is called,
     * not when the Flowable is subscribed, so the choice between returning the cached file and
     * downloading is fixed when the Flowable is built.
     */
    fun downLoadFile(url: String, filePath: String): Flowable<String> {
        val file = File(filePath)
        // Cache hit: no request is made, and the path is delivered on the main thread.
        if (file.exists()) {
            return Flowable.just(filePath)
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            // The flatMap sits before the final observeOn, so the disk write runs on the thread
            // that delivers the response rather than on the main thread.
            return RRetrofit.instance()
                    .create(FileService::class.java)
                    .downloadFileWithDynamicUrlAsync(url)//发送异步请求
                    .subscribeOn(Schedulers.io())
                    .flatMap { responseBody ->
                        val written = FileUtils.writeToDisk(responseBody.byteStream(), filePath)
                        // The boolean from writeToDisk picks the outcome. True emits the path;
                        // false becomes an error that reaches the subscriber's onError. The outer
                        // observeOn still applies, so either result arrives on the main thread.
                        if (written) Flowable.just(filePath)
                                .observeOn(AndroidSchedulers.mainThread())
                        else Flowable.error(ResultException("下载文件失败"))
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /*
    * 拼接参数
    * */
    class ParamsBuilder {
        /**
         * Accumulates the query string across append calls and is never cleared. One builder
         * therefore describes one request, and build can be called any number of times over the
         * same contents.
         */
        private val sb = StringBuilder()

        companion object {
            // Pair separator and key/value separator; the result has the form key=value&key=value.
            val AND = "&"
            val SPLIT = "="

            // Same as calling the constructor; it lets call sites start a chain.
            fun create(): ParamsBuilder {
                return ParamsBuilder()
            }
        }

        /**
         * Appends pairs in argument order. Only Int, Long, CharSequence, String, Float, Double,
         * Char, Short and Boolean values are written; any other value, such as a list or a model
         * object, is skipped without error. For example, append("a" to 1, "b" to listOf(2), "c" to
         * "x") yields a=1&c=x. The builder mutates itself, so callers may ignore the returned
         * this.
         */
        fun append(vararg params: Pair<String, Any>): ParamsBuilder {
            for (param in params) {
                when (param.second) {
                    is Int, is Long, is CharSequence, is String, is Float, is Double, is Char, is Short, is Boolean -> {
                        append_(param.first, param.second)
                    }
                }
            }
            return this
        }


        /**
         * Writes the & only when the buffer already has content, so the first pair has no leading
         * separator. The value is written in its toString form without escaping, so 2.5f appears
         * as 2.5 and true as true.
         */
        private fun append_(key: String, value: Any) {
            if (sb.isNotEmpty())
                sb.append(AND)
            sb.append(key).append(SPLIT).append(value)
        }

        /**
         * 参数加密
         */
        fun build(des: Boolean = true): String {
            // With des true (the default), the whole joined string goes through DES.encryptDES and
            // that result is returned; with false, the plain string is returned. In both cases sb
            // is only read, never reset.
            return if (des) {
                DES.encryptDES(sb.toString())//生成加密
            } else {
                sb.toString()
            }
        }
    }

    /**
     * 发送验证码
     */
    fun sendSmsCode(phone: String, smsType: Int): Flowable<ResultData<JsonObject>> {
        // Two append calls on one builder produce server=…&phone=…&smsType=…, in that order,
        // because append_ adds the & across calls as well as within one.
        val builder = ParamsBuilder.create()
                .append("server" to API.SEND_SMS_CODE, "phone" to phone)
                .append("smsType" to smsType)
        // build(decodeDes) returns the plain string for this print. The request below calls
        // build() again, which encrypts the same unchanged contents.
        System.err.println(builder.build(decodeDes))

        // baseJsonObject is the shared endpoint used whenever the reply is just a JsonObject;
        // calls with typed replies use dedicated ApiService methods such as login.
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 登录
     */
    fun login(phone: String, jobNo: String, password: String): Flowable<ResultData<UserInfo>> {
        // No emptiness checks are made, so phone, jobNo and password are each sent even when
        // empty. This method prints nothing to standard error, unlike most of its neighbours.
        val builder = ParamsBuilder.create()
                .append("server" to API.LOGIN)
                .append("phone" to phone)
                .append("jobNo" to jobNo)
                .append("password" to password)

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .login(builder.build())
                .defaultScheduler()

    }

    /**
     * 用户详情
     */
    fun getUserInfo(userID: Int): Flowable<ResultData<UserInfo>> {
        // The reply is typed as ResultData<UserInfo>, the same type that login, forgetPassword and
        // updateUser use.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_USER_INFO)
                .append("userID" to userID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getUserInfo(builder.build())
                .defaultScheduler()

    }

    /**
     * 获取app信息
     */
    fun getAppPage(): Flowable<ResultData<JsonObject>> {
        // Only the server entry is sent, so the query string is a single pair with no &.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_APP_PAGE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 忘记密码
     */
    fun forgetPassword(phone: String, password: String, smsCode: String): Flowable<ResultData<UserInfo>> {
        // All three values are sent unconditionally, and the reply is typed as UserInfo, not as a
        // bare JsonObject.
        val builder = ParamsBuilder.create()
                .append("server" to API.FORGET_PASSWORD)
                .append("phone" to phone)
                .append("password" to password)
                .append("smsCode" to smsCode)
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .forgetPassword(builder.build())
                .defaultScheduler()

    }

    /**
     * 编辑信息
     */
    fun updateUser(userID: Int, nickname: String = "", headUrl: String = "", signature: String = ""
                   , isName: Int = 0, isDepartment: Int = 0, isDuty: Int = 0, isCredit: Int = 0): Flowable<ResultData<UserInfo>> {
        // userID is always sent, and each optional field follows only when it differs from its
        // default, so the defaults mean "not sent". As a result, this method cannot send an empty
        // nickname or a flag of 0. For example, updateUser(7, nickname = "A", isDuty = 1) yields
        // server=…&userID=7&nickname=A&isDuty=1.
        val builder = ParamsBuilder.create()
                .append("server" to API.UPDATE_USER)
                .append("userID" to userID)
        // TextUtils.isEmpty is true for null or zero length. A string of only spaces counts as
        // non-empty and is sent.
        if (!TextUtils.isEmpty(nickname)) {
            builder.append("nickname" to nickname)
        }

        if (!TextUtils.isEmpty(headUrl)) {
            builder.append("headUrl" to headUrl)
        }

        if (!TextUtils.isEmpty(signature)) {
            builder.append("signature" to signature)
        }
        // The four is* flags are compared only with 0, so any other value, negative ones included,
        // is appended.
        if (isName != 0) {
            builder.append("isName" to isName)
        }

        if (isDepartment != 0) {
            builder.append("isDepartment" to isDepartment)
        }

        if (isDuty != 0) {
            builder.append("isDuty" to isDuty)
        }

        if (isCredit != 0) {
            builder.append("isCredit" to isCredit)
        }


        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .updateUser(builder.build())
                .defaultScheduler()

    }

    /**
     * 反馈
     */
    fun addFeedback(userID: Int, content: String): Flowable<ResultData<JsonObject>> {
        // content is sent as given, with no emptiness check.
        val builder = ParamsBuilder.create()
                .append("server" to API.ADD_FEEDBACK)
                .append("userID" to userID)
                .append("content" to content)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 更新密码
     */
    fun updatePassword(userID: Int, oldPassword: String, newPassword: String): Flowable<ResultData<JsonObject>> {
        // Both passwords travel inside the single encrypted parameter string; nothing here checks
        // that they differ or are non-empty.
        val builder = ParamsBuilder.create()
                .append("server" to API.UPDATE_PASSWORD)
                .append("userID" to userID)
                .append("oldPassword" to oldPassword)
                .append("newPassword" to newPassword)

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 更换手机号
     */
    fun bindingPhone(userID: Int, oldPhone: String, newPhone: String, smsCode: String): Flowable<ResultData<JsonObject>> {
        // The old phone, new phone and SMS code are sent together in one request, in that order,
        // after userID.
        val builder = ParamsBuilder.create()
                .append("server" to API.BINDING_PHONE)
                .append("userID" to userID)
                .append("oldPhone" to oldPhone)
                .append("newPhone" to newPhone)
                .append("smsCode" to smsCode)
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 关注列表
     */
    fun getFollowing(userID: Int, pageNum: Int, role: Int): Flowable<ResultData<ArrayList<Attention>>> {
        // role is forwarded unchanged, and pageSize is appended last, after role.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_FOLLOWING)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("role" to role)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getFollowing(builder.build())
                .defaultScheduler()

    }

    /**
     * 我的学考测
     */
    fun getUserExamList(userID: Int, pageNum: Int): Flowable<ResultData<ArrayList<UserExam>>> {
        // A paged list with only userID as a filter; pageNum is passed through as the caller gives
        // it.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_USER_EXAMLIST)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getUserExamList(builder.build())
                .defaultScheduler()

    }

    /**
     * 删除我的学考测
     */
    fun deleteUserExam(userID: Int, id: Int): Flowable<ResultData<JsonObject>> {
        // The reply is read only as a JsonObject through baseJsonObject.
        val builder = ParamsBuilder.create()
                .append("server" to API.DELETE_USER_EXAM)
                .append("userID" to userID)
                .append("id" to id)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 关注 取消关注
     */
    fun userFollowing(userID: Int, userID2: Int): Flowable<ResultData<JsonObject>> {
        // The same request serves both follow and unfollow; it carries only the two user ids and
        // no flag saying which action is meant.
        val builder = ParamsBuilder.create()
                .append("server" to API.USER_FOLLOWING)
                .append("userID" to userID)
                .append("userID2" to userID2)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 我学的课程列表
     */
    fun getMyCourse(userID: Int, pageNum: Int, type: Int): Flowable<ResultData<ArrayList<Course>>> {
        // type is appended after pageSize here, so its position in the string differs from its
        // position in the parameter list.
        val builder = ParamsBuilder.create()
                .append("server" to API.MY_COURSE)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
                .append("type" to type)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getMyCourse(builder.build())
                .defaultScheduler()

    }

    /**
     * 删除用户课程
     */
    fun deleteCourse(userID: Int, courseID: Int): Flowable<ResultData<JsonObject>> {
        // Sends the user and course ids only; the reply is a bare JsonObject.
        val builder = ParamsBuilder.create()
                .append("server" to API.DELETE_COURSE)
                .append("userID" to userID)
                .append("courseID" to courseID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 学习签到（微课 线上）
     */
    fun signLearn(userID: Int, courseID: Int, type: Int,
                  lat: Double = 0.0, lon: Double = 0.0, content: String = ""): Flowable<ResultData<JsonObject>> {
        // lat and lon are checked separately against 0.0, so a coordinate exactly equal to 0.0 is
        // dropped and a call can send one without the other. content is sent only when non-empty.
        // For example, signLearn(1, 2, 3, lat = 30.5) sends …&type=3&lat=30.5 with no lon and no
        // content.
        val builder = ParamsBuilder.create()
                .append("server" to API.SIGN_LEARN)
                .append("userID" to userID)
                .append("courseID" to courseID)
                .append("type" to type)
        if (lat != 0.0) {
            builder.append("lat" to lat)
        }
        if (lon != 0.0) {
            builder.append("lon" to lon)
        }
        if (!TextUtils.isEmpty(content)) {
            builder.append("content" to content)
        }
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 用户收藏的课程
     */
    fun getCollect(userID: Int, pageNum: Int): Flowable<ResultData<ArrayList<CourseModel>>> {
        // The reply is a list of CourseModel, the same element type that getCourseList returns.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_COLLECT)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getCollect(builder.build())
                .defaultScheduler()

    }

    /**
     * 学分榜首页
     */
    fun getMyCredit(userID: Int, pageNum: Int): Flowable<ResultData<Score>> {
        // The call is paged like the lists, yet the reply is a single Score object rather than an
        // ArrayList.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_MY_CREDIT)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getMyCredit(builder.build())
                .defaultScheduler()

    }

    /**
     * 讲师我的课程
     */
    fun getMyLecturer(userID: Int, pageNum: Int, auditState: Int = 0): Flowable<ResultData<ArrayList<LecturerCourse>>> {
        // An auditState of 0, the default, leaves the parameter out entirely, so 0 cannot be sent
        // as a filter value.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_MY_LECTURER)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        if (auditState != 0) {
            builder.append("auditState" to auditState)
        }
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getMyLecturer(builder.build())
                .defaultScheduler()

    }

    /**
     * 公共课程审核
     */
    fun updateCourser(userID: Int, courseID: Int, type: Int): Flowable<ResultData<JsonObject>> {
        // type is forwarded as given alongside the course id; no values are checked locally.
        val builder = ParamsBuilder.create()
                .append("server" to API.UPDATE_COURSER)
                .append("userID" to userID)
                .append("courseID" to courseID)
                .append("type" to type)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 删除讲师课程和直播
     */
    fun deleteRelease(userID: Int, type: Int, id: Int): Flowable<ResultData<JsonObject>> {
        // id is appended before type, the reverse of the parameter order, so the query string
        // reads …&id=…&type=….
        val builder = ParamsBuilder.create()
                .append("server" to API.DELETE_RELEASE)
                .append("userID" to userID)
                .append("id" to id)
                .append("type" to type)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 获取分类
     */
    fun getClassify(userID: Int): Flowable<ResultData<ArrayList<Classify>>> {
        // userID is the only filter; the reply is a list of Classify entries.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_CLASSIFY)
                .append("userID" to userID)
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getClassify(builder.build())
                .defaultScheduler()

    }

    /**
     * 提示输入地址
     */
    fun getInputAddress(code: String = "", keywords: String): Flowable<JsonObject> {
        // Skips ParamsBuilder and encryption. code and keywords go to getInputAddress as separate
        // arguments through the service from create_gaode, and the reply is a bare JsonObject
        // rather than a ResultData. code defaults to an empty string and is passed through as is.
        return RRetrofit.instance()
                .create_gaode(ApiService::class.java)
                .getInputAddress(code, keywords)
                .defaultScheduler()

    }

    /**
     * 发起课程
     */
    fun releaseCourse(userID: Int, type: Int, name: String, imgUrl: String, intro: String, classifyID: Int, sTime: String
                      , eTime: String, site: String = "", floor: String = "", awards: Int = 0, location: String): Flowable<ResultData<JsonObject>> {
        // The nine core fields are always sent. site, floor and location are added only when type
        // is 3 and the string is non-empty, so for any other type they are dropped even if given.
        // For example, type 2 with site "A" sends no site, and type 3 with floor "" sends no
        // floor.
        val builder = ParamsBuilder.create()
                .append("server" to API.RELEASE_COURSE)
                .append("userID" to userID)
                .append("type" to type)
                .append("name" to name)
                .append("imgUrl" to imgUrl)
                .append("intro" to intro)
                .append("classifyID" to classifyID)
                .append("sTime" to sTime)
                .append("eTime" to eTime)
        if (!TextUtils.isEmpty(site) && type == 3) {
            builder.append("site" to site)
        }
        if (!TextUtils.isEmpty(floor) && type == 3) {
            builder.append("floor" to floor)
        }
        if (!TextUtils.isEmpty(location) && type == 3) {
            builder.append("location" to location)
        }
        // The check is > 0 rather than != 0, so negative awards are dropped as well as zero.
        if (awards > 0) {
            builder.append("awards" to awards)
        }
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 开始直播
     */
    fun startLive(userID: Int, courseID: Int): Flowable<ResultData<JsonObject>> {
        // The server value comes from API.STRT_LIVE; the request carries only the user and course
        // ids.
        val builder = ParamsBuilder.create()
                .append("server" to API.STRT_LIVE)
                .append("userID" to userID)
                .append("courseID" to courseID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 结束直播
     */
    fun endLive(userID: Int, courseID: Int): Flowable<ResultData<JsonObject>> {
        // Mirrors startLive with API.END_LIVE as the server value.
        val builder = ParamsBuilder.create()
                .append("server" to API.END_LIVE)
                .append("userID" to userID)
                .append("courseID" to courseID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 进入直播 返回在线人
     */
    fun enterLive(userID: Int, courseID: Int, role: Int): Flowable<ResultData<JsonObject>> {
        // Adds role to the ids sent by startLive and endLive; the reply is read as a bare
        // JsonObject.
        val builder = ParamsBuilder.create()
                .append("server" to API.ENTER_LIVE)
                .append("userID" to userID)
                .append("courseID" to courseID)
                .append("role" to role)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 首页
     */
    fun getIndex(userID: Int, pageNum: Int): Flowable<ResultData<HomeInfo>> {
        // A paged request whose reply is a single HomeInfo object.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_INDEX)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getIndex(builder.build())
                .defaultScheduler()

    }

    /**
     * 课程列表
     */
    fun getCourseList(userID: Int, type: Int, classifyID: Int, pageNum: Int): Flowable<ResultData<ArrayList<CourseModel>>> {
        // classifyID is appended last and only when nonzero, so 0 means no classification filter
        // is sent.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_COURSE_LIST)
                .append("userID" to userID)
                .append("type" to type)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        if (classifyID != 0) {
            builder.append("classifyID" to classifyID)
        }
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getCourseList(builder.build())
                .defaultScheduler()

    }

    /**
     * 书籍列表
     */
    fun getBookList(userID: Int, classifyID: Int = 0, pageNum: Int): Flowable<ResultData<ArrayList<LibraryModel>>> {
        // classifyID has a default but comes before pageNum, so a caller that omits it must pass
        // pageNum by name, e.g. getBookList(1, pageNum = 2). A value of 0 leaves the filter out.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_BOOK_LIST)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        if (classifyID != 0) {
            builder.append("classifyID" to classifyID)
        }
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getBookList(builder.build())
                .defaultScheduler()

    }

    /**
     * 课程详情
     */
    fun getCourseInfo(userID: Int, type: Int, courseID: Int): Flowable<ResultData<CourseInfo>> {
        // type, courseID and userID are all sent unconditionally; the reply is a CourseInfo.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_COURSE_INFO)
                .append("userID" to userID)
                .append("type" to type)
                .append("courseID" to courseID)
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getCourseInfo(builder.build())
                .defaultScheduler()

    }

    /**
     * 讲师详情
     */
    fun getLecturerInfo(userID: Int, lecturerID: Int): Flowable<ResultData<TeacherInfo>> {
        // Not paged, and the reply is a TeacherInfo; getLecturerDetail below takes the same ids
        // plus paging and returns a LecturerDetail.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_LECTURER_INFO)
                .append("userID" to userID)
                .append("lecturerID" to lecturerID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getLecturerInfo(builder.build())
                .defaultScheduler()

    }

    /**
     * 收藏课程
     */
    fun collectCourse(userID: Int, courseID: Int): Flowable<ResultData<JsonObject>> {
        // The same request shape as deleteCourse, with a different server value.
        val builder = ParamsBuilder.create()
                .append("server" to API.COLLECT_COURSE)
                .append("userID" to userID)
                .append("courseID" to courseID)
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 课程社区列表
     */
    fun getCommunityList(userID: Int, pageNum: Int, userID2: Int = 0): Flowable<ResultData<ArrayList<PycircleModel>>> {
        // userID2 is appended only when nonzero, so the default 0 sends no second user.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_COMMUNITY_LIST)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        if (userID2 != 0) {
            builder.append("userID2" to userID2)
        }
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getCommunityList(builder.build())
                .defaultScheduler()

    }

    /**
     * 点赞和取消点赞
     */
    fun userLike(userID: Int, communityID: Int): Flowable<ResultData<JsonObject>> {
        // The same request is used to like and to remove a like; no flag tells them apart.
        val builder = ParamsBuilder.create()
                .append("server" to API.USER_LIKE)
                .append("userID" to userID)
                .append("communityID" to communityID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 增加评论
     */
    fun addEvaluate(userID: Int, content: String, communityID: Int): Flowable<ResultData<JsonObject>> {
        // communityID is appended before content, the reverse of the parameter order.
        val builder = ParamsBuilder.create()
                .append("server" to API.ADD_EVALUATE)
                .append("userID" to userID)
                .append("communityID" to communityID)
                .append("content" to content)
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 社区课程详情
     */
    fun getCommunityInfo(userID: Int, userID2: Int, communityID: Int, pageNum: Int): Flowable<ResultData<CommunityInfo>> {
        // Unlike getCommunityList, userID2 is always sent here, including a value of 0.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_COMMUNITY_INFO)
                .append("userID" to userID)
                .append("userID2" to userID2)
                .append("communityID" to communityID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getCommunityInfo(builder.build())
                .defaultScheduler()

    }

    /**
     * 用户社区发布
     */
    fun releaseCommunity(userID: Int, content: String, imgs: String): Flowable<ResultData<JsonObject>> {

        // imgs is one string sent as is, with no emptiness check. An empty imgs still produces the
        // pair, e.g. …&imgs=&content=hi.
        val builder = ParamsBuilder.create()
                .append("server" to API.RELEASE_COMMUNITY)
                .append("userID" to userID)
                .append("imgs" to imgs)
                .append("content" to content)
        System.err.println(builder.build(decodeDes))
        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 进入我的主页
     */
    fun getOtherUser(userID: Int, userID2: Int, pageNum: Int): Flowable<ResultData<OtherUser>> {
        // userID2 and the paging values are always sent; the reply is a single OtherUser.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_OTHER_USER)
                .append("userID" to userID)
                .append("userID2" to userID2)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getOtherUser(builder.build())
                .defaultScheduler()

    }

    /**
     * 举报回复
     */
    fun addReport(userID: Int, passivityID: Int, cause: String): Flowable<ResultData<JsonObject>> {

        // cause is sent without an emptiness check, after passivityID.
        val builder = ParamsBuilder.create()
                .append("server" to API.ADD_REPORT)
                .append("userID" to userID)
                .append("passivityID" to passivityID)
                .append("cause" to cause)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 讲师榜首页
     */
    fun getLecturerList(userID: Int, pageNum: Int): Flowable<ResultData<ArrayList<Teacher>>> {
        // A paged list keyed only by userID.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_LECTURER_LIST)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getLecturerList(builder.build())
                .defaultScheduler()

    }

    /**
     * 讲师详情
     */
    fun getLecturerDetail(userID: Int, lecturerID: Int, pageNum: Int): Flowable<ResultData<LecturerDetail>> {
        // The paged counterpart to getLecturerInfo, carrying lecturerID plus pageNum and
        // PAGE_SIZE.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_LECTURER_DETAIL)
                .append("userID" to userID)
                .append("lecturerID" to lecturerID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getLecturerDetail(builder.build())
                .defaultScheduler()

    }

    /**
     * 讲师评论
     */
    fun getLecturerEvaluate(userID: Int, lecturerID: Int, pageNum: Int): Flowable<ResultData<ArrayList<Evaluate>>> {
        // Uses the same parameters as getLecturerDetail but a different server value, and returns
        // a list of Evaluate.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_LECTURER_EVALUATE)
                .append("userID" to userID)
                .append("lecturerID" to lecturerID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getLecturerEvaluate(builder.build())
                .defaultScheduler()

    }

    /**
     * 评价讲师
     */
    fun evaluateLecturer(userID: Int, lecturerID: Int, courseID: Int, content: String, nei: Float, fang: Float, xiao: Float): Flowable<ResultData<JsonObject>> {
        // The three ratings arrive as Float and are truncated toward zero by toInt before being
        // appended, so 4.5f is sent as 4 and 0.9f as 0.
        val builder = ParamsBuilder.create()
                .append("server" to API.EVALUATE_LECTURER)
                .append("userID" to userID)
                .append("lecturerID" to lecturerID)
                .append("courseID" to courseID)
                .append("content" to content)
                .append("nei" to nei.toInt())
                .append("fang" to fang.toInt())
                .append("xiao" to xiao.toInt())
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 学考测
     */
    fun getExamList(userID: Int, pageNum: Int): Flowable<ResultData<ArrayList<ExamModel>>> {
        // A paged list keyed only by userID, returning ExamModel entries.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_EXAM_LIST)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getExamList(builder.build())
                .defaultScheduler()

    }

    /**
     * 课程用户列表
     */
    fun getUsers(ids: String): Flowable<ResultData<JsonArray>> {
        // The reply goes through baseJsonArray, so the data is a JsonArray rather than a
        // JsonObject. ids is sent as one string, exactly as the caller formats it.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_USERS)
                .append("ids" to ids)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonArray(builder.build())
                .defaultScheduler()

    }

    /**
     * 公告
     */
    fun getNotice(role: Int, userID: Int, pageNum: Int): Flowable<ResultData<ArrayList<Notice>>> {
        // role is appended before userID, unlike most calls, where userID comes directly after
        // server.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_NOTICE)
                .append("role" to role)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getNotice(builder.build())
                .defaultScheduler()

    }

    /**
     * 消息
     */
    fun getSysMessage(userID: Int, pageNum: Int): Flowable<ResultData<ArrayList<SysMessage>>> {
        // A paged list keyed only by userID, returning SysMessage entries.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_SYS_MESSAGE)
                .append("userID" to userID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getSysMessage(builder.build())
                .defaultScheduler()

    }

    /**
     * 课程试题
     */
    fun getExamQuestion(userID: Int, examID: Int): Flowable<ResultData<ExamQuestion>> {
        // examID is appended before userID, the reverse of the parameter order.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_EXAM_QUESTION)
                .append("examID" to examID)
                .append("userID" to userID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getExamQuestion(builder.build())
                .defaultScheduler()

    }

    /**
     * 提交作业
     */
    fun submitAssignment(userID: Int, examID: Int, gainCredit: Float, isPass: Int, userAnswer: String = ""): Flowable<ResultData<JsonObject>> {
        // gainCredit is a Float appended in its toString form, so 2.5f is sent as 2.5 without
        // truncation, unlike the ratings in evaluateLecturer. userAnswer is sent only when
        // non-empty.
        val builder = ParamsBuilder.create()
                .append("server" to API.SUBMIT_ASSIGNMENT)
                .append("userID" to userID)
                .append("examID" to examID)
                .append("gainCredit" to gainCredit)
                .append("isPass" to isPass)
        if (!TextUtils.isEmpty(userAnswer)) {
            builder.append("userAnswer" to userAnswer)
        }
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }


    /**
     * 查看学考测
     */
    fun lookExam(userID: Int, examID: Int): Flowable<ResultData<ExamQuestion>> {
        // The same request shape and ExamQuestion reply type as getExamQuestion, but with
        // API.LOOK_EXAM as the server value.
        val builder = ParamsBuilder.create()
                .append("server" to API.LOOK_EXAM)
                .append("examID" to examID)
                .append("userID" to userID)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .lookExam(builder.build())
                .defaultScheduler()

    }


    /**
     * 学习课程
     */
    fun learnCourse(userID: Int, courseID: Int, catalogueID: Int, isEnd: Int): Flowable<ResultData<JsonObject>> {
        // isEnd is an Int sent as given, including 0, since no condition guards it.
        val builder = ParamsBuilder.create()
                .append("server" to API.LEARN_COURSE)
                .append("userID" to userID)
                .append("courseID" to courseID)
                .append("catalogueID" to catalogueID)
                .append("isEnd" to isEnd)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .baseJsonObject(builder.build())
                .defaultScheduler()

    }

    /**
     * 报名用户列表
     */
    fun getApplyUser(userID: Int, courseID: Int, pageNum: Int): Flowable<ResultData<ArrayList<Student>>> {
        // A paged list of Student entries for one course; all five pairs are always sent.
        val builder = ParamsBuilder.create()
                .append("server" to API.GET_APPLY_USER)
                .append("userID" to userID)
                .append("courseID" to courseID)
                .append("pageNum" to pageNum)
                .append("pageSize" to PAGE_SIZE)
        System.err.println(builder.build(decodeDes))

        return RRetrofit.instance()
                .create(ApiService::class.java)
                .getApplyUser(builder.build())
                .defaultScheduler()

    }

}
