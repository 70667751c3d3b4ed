/*
 * Bundles another user's profile with their course list and a mutable following flag.
 */
package com.zalnetra.hxlsdx.ui.home.model

import java.util.ArrayList

data class OtherUser(
    val userInfo: UserInfo,
    val courseList: ArrayList<CourseModel>,
    var isFollowing: Int
)
