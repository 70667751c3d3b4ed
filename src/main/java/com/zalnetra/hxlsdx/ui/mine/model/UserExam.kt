package com.zalnetra.hxlsdx.ui.mine.model

/**
 * 用户考试
 */
data class UserExam(
    val imgUrl: String,//卷子封面
    val pass: Int,//通过阈值
    val gainCredit: Int,//此次考试获得的积分
    val name: String,//试卷名称
    val id: Int,//试卷id号
    val rule: String,//满分规则
    val recordID: Int,//考试记录ID
    val addTime: Long//考试时间
) {
    /**
     * Meeting pass exactly counts as passed: gainCredit 60 with pass 60 passes.
     */
    fun isPassString(): String {
        return if (gainCredit >= pass) "已通过" else "未通过"
    }

    val isPass: Boolean get() = gainCredit >= pass
}
