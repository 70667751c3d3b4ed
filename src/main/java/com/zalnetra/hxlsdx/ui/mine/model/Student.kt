package com.zalnetra.hxlsdx.ui.mine.model

/**
 * 课程成员
 */
data class Student(
    val id: Int,//用户id号
    val sex: Int,//性别（0：未知、1：男、2：女）
    val addTime: Long,//报名时间
    val headUrl: String,//头像地址
    val nickname: String,//用户昵称
    val department: String//部门
)
