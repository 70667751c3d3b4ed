/*
 * Plain data holder for one exam's identity, image, question count and credit.
 */
package com.zalnetra.hxlsdx.ui.home.model

data class ExamModel(
        val examID: Int,
        val imgUrl: String,
        val courseName: String,
        val name: String,
        val questionNum: Int,
        val credit: Int

)
