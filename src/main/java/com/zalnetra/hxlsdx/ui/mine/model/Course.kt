/*
 * Holds one course record and turns two of its integer state codes into display labels.
 */
package com.zalnetra.hxlsdx.ui.mine.model

data class Course(
    val id: Int,
    val name: String,
    val imgUrl: String,
    val type: Int,
    val addTime: Long,
    val classHour: Int,
    val beginTime: Long,
    val endTime: Long,
    val num: Int,
    val classifyName: String,
    val phone: String,
    val liveUrl: String,
    val userID: Int,
    val isBegin: Int,
    val auditState: Int,
    var applyState: Int
){
    /**
     * Recomputed on each read, so it follows later changes to applyState; codes 1 to 6 map to
     * labels, any other value gives an empty string.
     */
    val applySateString: String
        get() {
            return when (applyState) {
                1 -> "待参加"
                2 -> "待培训"
                3 -> "培训中"
                4 -> "待评价"
                5 -> "已参加"
                6 -> "已取消"
                else -> ""
            }
        }

    /**
     * Reads auditState: codes 2 to 4 give a label, and any other code gives an empty string.
     */
    val liveString: String
    get() {
        return when (auditState) {
            2 -> "待开始"
            3 -> "直播中"
            4 -> "已结束"
            else -> ""
        }
    }
}
