/*
 * Immutable record pairing an id and course name with an addTime value.
 */
package com.zalnetra.hxlsdx.ui.mine.model

data class Classify(
    val id: Int,
    val courseName: String,
    val addTime: Long
)
