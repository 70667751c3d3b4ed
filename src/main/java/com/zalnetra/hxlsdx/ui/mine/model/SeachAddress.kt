package com.zalnetra.hxlsdx.ui.mine.model

/**
 * 搜索地址列表
 */
data class SeachAddress(
	val address:String,
	val district:String,
	val lat:Double,
	val lng:Double
)
