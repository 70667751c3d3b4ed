/*
 * Holds the app's network addresses as constants. There are two base URLs, each read from a JVM
 * system property with a built-in default. A few full URLs are built by appending to those bases,
 * and the rest are relative endpoint paths grouped by feature. Every value is computed when the
 * object is first accessed, so a base URL can only be overridden through its system property if
 * the property is set before any member of API is read.
 */
package com.zalnetra.hxlsdx.net

import com.zalnetra.hxlsdx.utils.Const

object API {

    /**
     * Falls back to the default only when the hxlsdx.baseUrl property is unset. The trailing slash
     * matters because the next two URLs are built by plain string concatenation.
     */
    val BASE_URL = System.getProperty("hxlsdx.baseUrl", "http://203.0.113.10:82/huaxi/")

    /**
     * Callers append the type value directly, so a type of 1 yields BASE_URL followed by
     * app/system/getHtml?type=1. Nothing here URL-encodes the appended value.
     */
    val HTML_URL = BASE_URL + "app/system/getHtml?type="

    /**
     * Follows the same pattern as HTML_URL, with the notice id appended as the last query value.
     */
    val NOTICE_DETAIL_URL = BASE_URL + "app/system/getNoticeInfo?id="

    /**
     * Independent of BASE_URL and separately overridable through the hxlsdx.mapUrl property.
     */
    val GAODE_URL = System.getProperty("hxlsdx.mapUrl", "http://restapi.amap.com/v3/")

    /**
     * Already carries the web key as its first query parameter, so any further parameters must be
     * appended with an ampersand rather than a question mark.
     */
    val GET_STATIC_MAP = GAODE_URL + "staticmap?key=${Const.GAODE_WEB_KEY}"

    /*登录注册*/
    val SEND_SMS_CODE = "/app/sms/sendSmsCode"    //发送验证码

    /**
     * Each path constant in this object is a plain string with a leading slash, and none is joined
     * to BASE_URL inside this object.
     */
    val LOGIN = "/app/user/login"    //登录

    val GET_USER_INFO = "/app/user/getUserInfo"   //获取用户信息

    val GET_APP_PAGE = "/app/system/getAppPage"  //app页面资源

    val FORGET_PASSWORD = "/app/user/forgetPassword"  //忘记密码

    val UPDATE_USER = "/app/user/updateUser"  //修改用户信息

    val ADD_FEEDBACK = "/app/system/addFeedback"   //意见反馈

    val UPDATE_PASSWORD = "/app/user/updatePassword"   //修改密码

    val BINDING_PHONE = "/app/user/bindingPhone"   //绑定手机号码


    /*我的*/
    val GET_FOLLOWING = "/app/user/getFollowing"     //我的关注

    val GET_USER_EXAMLIST = "/app/exam/getUserExamList"   //我的考试列表

    val DELETE_USER_EXAM = "/app/exam/deleteUserExam"      //删除我的考试

    val USER_FOLLOWING = "/app/community/userFollowing"   //取消关注

    val MY_COURSE = "/app/course/myCourse"   //我的课程

    val DELETE_COURSE = "/app/course/deleteCourse"   //删除我的课程

    val SIGN_LEARN = "/app/course/signLearn"   //签到学习

    val GET_COLLECT = "/app/user/getCollect"  //我的收藏

    val GET_MY_CREDIT = "/app/user/myCredit"  //查询我的学分

    val GET_MY_LECTURER = "/app/user/myLecturer"  //我的讲师

    val UPDATE_COURSER = "/app/user/updateCourser"

    val DELETE_RELEASE = "/app/user/deleteRelease"  //删除我发布的课程

    val GET_CLASSIFY = "/app/user/getClassify"   //获取分类

    val RELEASE_COURSE = "/app/course/releaseCourse"  //我的发布

    val STRT_LIVE = "/app/course/strtLive"    //开始直播

    val END_LIVE = "/app/course/endLive"    //结束直播

    val ENTER_LIVE = "/app/course/enterLive"     //进入直播


    /*课程*/
    val GET_INDEX = "/app/user/getIndex"  //首页

    val GET_COURSE_LIST = "/app/course/getCourseList"   //课程列表

    val GET_BOOK_LIST = "/app/course/getBookList"    //图书列表

    val GET_COURSE_INFO = "/app/course/getCourseInfo"   //课程详情

    val GET_LECTURER_INFO = "/app/course/getLecturerInfo"   //课程所属讲师

    val COLLECT_COURSE = "/app/course/collectCourse"   //课程收藏


    /*评阳圈*/
    val GET_COMMUNITY_LIST = "/app/community/getCommunityList"    //评阳圈列表

    val USER_LIKE = "/app/community/userLike"   //点赞

    val ADD_EVALUATE = "/app/community/addEvaluate"   //评论

    val GET_COMMUNITY_INFO = "/app/community/getCommunityInfo"   //评阳圈详情

    val RELEASE_COMMUNITY = "/app/community/releaseCommunity"    //发布评阳圈

    val GET_OTHER_USER = "/app/community/getOtherUser"    //他人作品展示


    val ADD_REPORT = "/app/system/addReport"    //上报

    val GET_LECTURER_LIST = "/app/user/getLecturerList"   //讲师列表

    val GET_LECTURER_DETAIL = "/app/course/getLecturerDetail"   //讲师详情

    val GET_LECTURER_EVALUATE = "/app/course/getLecturerEvaluate"   //讲师评论

    val EVALUATE_LECTURER = "/app/course/evaluateLecturer"    //评论讲师


    /*考试*/
    val GET_EXAM_LIST = "/app/exam/getExamList"   //考试列表

    val GET_USERS = "/app/user/getUsers"       //其他用户

    val GET_NOTICE = "/app/system/getNotice"   //公告

    val GET_SYS_MESSAGE = "/app/system/getSysMessage"    //系统消息

    val GET_EXAM_QUESTION = "/app/exam/getExamQuestion"   //考试题目

    val SUBMIT_ASSIGNMENT = "/app/exam/submitAssignment"   //提交试卷

    val LOOK_EXAM = "/app/exam/lookExam"    //查看试卷

    val LEARN_COURSE = "/app/exam/learnCourse"    //正在学习课程场所

    val GET_APPLY_USER = "/app/course/getApplyUser"    //该课程参加的人

}
