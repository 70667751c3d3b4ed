package com.zalnetra.hxlsdx.ui.home.model

import java.util.ArrayList

/**
 * getScore is the plain mean of nei, xiao and fang: 4.0, 5.0 and 3.0 give 4.0.
 */
data class LecturerDetail(
    var id: Int, //讲师ID
    var isFollowing: Int,//是否已关注此讲师
    val sex: Int,//性别
    val xiao: Double,//评分项
    val headUrl: String,//头像
    val nei: Double,//评分项
    val phone: String,//电话
    val courseNum: Int,//课程数量
    val grade: Int,//等级 1-初级，2-中级，3-高级
    val intro: String,//简介
    val name: String,//姓名
    val fang: Double,//评分项
    val studentNum: Int,//学生数量
    val courseList: ArrayList<CourseModel>
) {
    /** 根据等级返回讲师等级描述 */
    fun getGradeString() = when (grade) {
        // Grades outside 1–3 map to an empty string, not an error.
        1 -> "初级讲师"
        2 -> "中级讲师"
        3 -> "高级讲师"
        else -> ""
    }

    /** 讲师评分 */
    fun getScore() = (nei + xiao + fang) / 3
}
