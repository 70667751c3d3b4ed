package com.zalnetra.hxlsdx.ui.home.model

import java.util.ArrayList

/**
 * description：首页banner和公开课列表数据类
 */

data class HomeInfo(
    val banner: ArrayList<Banner>, //轮播图
    val course: ArrayList<CourseModel> //公开课列表
)
