package com.zalnetra.hxlsdx.ui.home.model

/**
 * <p>
 *
 * Banner广告Model
 */
data class Banner(
    val id: Int,
    val title: String,
    val img: String,
    val type: Int,
    val url: String,
    val sort: Int,
    val state: Int,
    val mark: String,
    val courseType: Int,
    val addTime: Long
)
