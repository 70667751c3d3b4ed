/*
 * Immutable record of one person: nickname, head image URL, sex, department and grade.
 */
package com.zalnetra.hxlsdx.ui.mine.model

data class Attention(
    val id: Int,
    val nickname: String,
    val headUrl: String,
    val sex: Int,
    val department: String,
    val grade: Int
)
