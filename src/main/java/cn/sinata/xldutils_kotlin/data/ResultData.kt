/*
 * Result code with message, payload and sys value; null msg or sys read as defaults.
 */
package cn.sinata.xldutils_kotlin.data

data class ResultData<T>(var code: Int) {
    var msg: String? = ""
        get() = field ?: ""

    var data: T? = null
    val sys: Long? = 0L
        get() = field ?: 0L

    val decodeDesString: String
        get() = ""
}
