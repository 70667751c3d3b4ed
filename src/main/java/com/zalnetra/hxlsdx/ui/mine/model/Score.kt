package com.zalnetra.hxlsdx.ui.mine.model

import java.util.ArrayList

/**
 * 积分所有
 */
data class Score(
    val difference: Int,//距离上次积分更新，新增积分的数量
    val credit: Float,//当前积分
    val record: ArrayList<Record>
)
