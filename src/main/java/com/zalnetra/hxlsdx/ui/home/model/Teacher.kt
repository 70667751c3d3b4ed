/*
 * Holds one entry of the lecturer list. getGradeString maps grade 1, 2 or 3 to a title, and any
 * other grade gives an empty string.
 */
package com.zalnetra.hxlsdx.ui.home.model

/**
 * description：讲师列表数据模型
 */

data class Teacher(
    val id: Int,
    var isFollowing: Int,
    val sex: Int,
    val grade: Int, //等级 1-初级，2-中级，3-高级
    val headUrl: String, //头像
    val name: String //姓名
) {
    /** 根据等级返回讲师等级描述 */
    fun getGradeString() = when (grade) {
        1 -> "初级讲师"
        2 -> "中级讲师"
        3 -> "高级讲师"
        else -> ""
    }
}
