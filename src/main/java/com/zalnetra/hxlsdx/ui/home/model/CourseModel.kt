/*
 * Carries a lighter set of course fields than CourseInfo, plus a numeric type.
 */
package com.zalnetra.hxlsdx.ui.home.model

data class CourseModel(
        val id: Int,
        val name: String,
        val imgUrl: String,
        val type: Int,
        val classHour: Int,
        val beginTime: Long,
        val endTime: Long,
        val num: Int,
        val classifyName: String

)
