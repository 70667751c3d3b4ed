package com.zalnetra.hxlsdx.ui.home.model

/**
 * description：图书
 */

data class LibraryModel(
    val id: Int,
    val name: String, //图书名称
    val classifyID: Int,
    val imgUrl: String, //图书封面
    val fileUrl: String, //文件地址
    val writer: String, //作者
    val publisher: String, //出版社
    val state: Int,
    val addTime: Long //添加时间
)
