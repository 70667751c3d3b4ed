/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Flowable. Every method
 * except the last POSTs to the same relative path, app.server, and the methods differ only in the
 * key query value the caller supplies and the type the body is parsed into. Because the path is
 * shared, the server can only tell these requests apart by key, and choosing a method only decides
 * the result type. Those responses are wrapped in ResultData. The last method instead sends a GET
 * for address input tips and returns a bare JsonObject; its key parameter defaults to
 * Const.GAODE_WEB_KEY, so Kotlin callers pass only city and keywords.
 */
package com.zalnetra.hxlsdx.net

import cn.sinata.xldutils_kotlin.data.ResultData

import com.google.gson.JsonArray
import com.google.gson.JsonObject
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
import com.zalnetra.hxlsdx.utils.Const

import io.reactivex.Flowable

import java.util.ArrayList

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation, and the relative paths resolve against whatever base URL
 * it is configured with, which this interface does not set.
 */
interface ApiService {

    /**
     * Untyped variant for responses whose data has no model class, leaving the caller to read
     * fields from the JsonObject itself.
     */
    @POST("app.server")
    fun baseJsonObject(@Query("key") key: String): Flowable<ResultData<JsonObject>>

    /**
     * Same as baseJsonObject, but for responses whose data is a JSON array.
     */
    @POST("app.server")
    fun baseJsonArray(@Query("key") key: String): Flowable<ResultData<JsonArray>>

    /**
     * updateUser, forgetPassword, login and getUserInfo all parse into UserInfo, so any change to
     * that model affects all four calls.
     */
    @POST("app.server")
    fun updateUser(@Query("key") key: String): Flowable<ResultData<UserInfo>>

    @POST("app.server")
    fun forgetPassword(@Query("key") key: String): Flowable<ResultData<UserInfo>>

    /**
     * As with every method here, no request is sent until the returned Flowable is subscribed to,
     * and each new subscription sends the request again.
     */
    @POST("app.server")
    fun login(@Query("key") key: String): Flowable<ResultData<UserInfo>>

    @POST("app.server")
    fun getUserInfo(@Query("key") key: String): Flowable<ResultData<UserInfo>>

    /**
     * getCollect and getCourseList share CourseModel as their list element type, so both lists can
     * be shown with the same item handling.
     */
    @POST("app.server")
    fun getCollect(@Query("key") key: String): Flowable<ResultData<ArrayList<CourseModel>>>

    @POST("app.server")
    fun getFollowing(@Query("key") key: String): Flowable<ResultData<ArrayList<Attention>>>

    @POST("app.server")
    fun getMyCourse(@Query("key") key: String): Flowable<ResultData<ArrayList<Course>>>

    @POST("app.server")
    fun getMyLecturer(@Query("key") key: String): Flowable<ResultData<ArrayList<LecturerCourse>>>

    /**
     * Unlike the neighbouring calls, this parses a single Score object rather than a list.
     */
    @POST("app.server")
    fun getMyCredit(@Query("key") key: String): Flowable<ResultData<Score>>

    @POST("app.server")
    fun getUserExamList(@Query("key") key: String): Flowable<ResultData<ArrayList<UserExam>>>

    @POST("app.server")
    fun getClassify(@Query("key") key: String): Flowable<ResultData<ArrayList<Classify>>>

    @POST("app.server")
    fun getIndex(@Query("key") key: String): Flowable<ResultData<HomeInfo>>

    @POST("app.server")
    fun getCourseList(@Query("key") key: String): Flowable<ResultData<ArrayList<CourseModel>>>

    @POST("app.server")
    fun getBookList(@Query("key") key: String): Flowable<ResultData<ArrayList<LibraryModel>>>

    @POST("app.server")
    fun getCommunityList(@Query("key") key: String): Flowable<ResultData<ArrayList<PycircleModel>>>

    @POST("app.server")
    fun getCourseInfo(@Query("key") key: String): Flowable<ResultData<CourseInfo>>

    @POST("app.server")
    fun getCommunityInfo(@Query("key") key: String): Flowable<ResultData<CommunityInfo>>

    @POST("app.server")
    fun getApplyUser(@Query("key") key: String): Flowable<ResultData<ArrayList<Student>>>


    @POST("app.server")
    fun getLecturerList(@Query("key") key: String): Flowable<ResultData<ArrayList<Teacher>>>

    @POST("app.server")
    fun getExamList(@Query("key") key: String): Flowable<ResultData<ArrayList<ExamModel>>>

    @POST("app.server")
    fun getNotice(@Query("key") key: String): Flowable<ResultData<ArrayList<Notice>>>

    @POST("app.server")
    fun getSysMessage(@Query("key") key: String): Flowable<ResultData<ArrayList<SysMessage>>>

    /**
     * getExamQuestion and lookExam both parse into ExamQuestion, so changing that model affects
     * both calls.
     */
    @POST("app.server")
    fun getExamQuestion(@Query("key") key: String): Flowable<ResultData<ExamQuestion>>

    @POST("app.server")
    fun lookExam(@Query("key") key: String): Flowable<ResultData<ExamQuestion>>

    @POST("app.server")
    fun getOtherUser(@Query("key") key: String): Flowable<ResultData<OtherUser>>

    /**
     * getLecturerDetail and getLecturerInfo parse into different models, LecturerDetail and
     * TeacherInfo, even though both concern a lecturer.
     */
    @POST("app.server")
    fun getLecturerDetail(@Query("key") key: String): Flowable<ResultData<LecturerDetail>>

    @POST("app.server")
    fun getLecturerInfo(@Query("key") key: String): Flowable<ResultData<TeacherInfo>>

    /**
     * Lecturer comments use the Evaluate model from the community package, so changes to that
     * model also affect this list.
     */
    @POST("app.server")
    fun getLecturerEvaluate(@Query("key") key: String): Flowable<ResultData<ArrayList<Evaluate>>>

    /*------------------------------------------输入提示------------------------------------------*/
    @GET("assistant/inputtips")
    fun getInputAddress(@Query("city") city: String,
                        @Query("keywords") keywords: String,
                        @Query("key") key: String = Const.GAODE_WEB_KEY
    ): Flowable<JsonObject>
}
