package com.zalnetra.hxlsdx.ui.mine.model

/**
 * 积分记录
 */
data class Record(
    val id: Int,//积分记录ID
    val userID: Int,//用户ID
    val event: String,//事件描述
    val num: Float,//获得积分数量   负数代表失去积分
    val addTime: Long//积分记录时间
)
