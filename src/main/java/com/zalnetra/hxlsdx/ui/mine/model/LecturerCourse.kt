package com.zalnetra.hxlsdx.ui.mine.model

/**
 * Describe:  讲师课程列表
 * @param id  课程ID
 * @param name 课程名称
 * @param imgUrl  课程封面
 * @param type  课程分类：2直播课程；3线下培训
 * @param classHour  课时
 * @param beginTime  开课时间
 * @param endTime   结束时间
 * @param num   学习人数
 * @param auditState   审核状态 1待审核；2待开始；3进行中；4已完成；5已取消；6已拒绝
 * @param classifyName   课程分类名称
 */
data class LecturerCourse(
    val id: Int,
    val name: String,
    val imgUrl: String,
    val type: Int,
    val classHour: Int,
    val beginTime: Long,
    val endTime: Long,
    val num: Int,
    val addTime: Long,
    var auditState: Int,
    val classifyName: String,
) {
    /**
     * Codes outside 1 to 6 give an empty string; auditState is mutable, so the label tracks later
     * changes.
     */
    val auditStateString get() = when (auditState) {
        1 -> "待审核"
        2 -> "待开始"
        3 -> "进行中"
        4 -> "已完成"
        5 -> "已取消"
        6 -> "已拒绝"
        else -> ""
    }

    /**
     * Recomputed on each read; any type but 2 or 3 gives an empty string.
     */
    val typeString: String
        get() {
            return when (type) {
                2 -> "直播课程"
                3 -> "线下培训"
                else -> ""
            }
        }
}
