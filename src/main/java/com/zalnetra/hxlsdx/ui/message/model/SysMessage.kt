package com.zalnetra.hxlsdx.ui.message.model

/**
 * 系统消息 (getSysMessage).
 */
data class SysMessage(
    val title: String,
    val content: String,
    val addTime: Long
)
