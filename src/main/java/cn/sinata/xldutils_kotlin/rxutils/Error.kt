/*
 * Fixed messages shown for request, parsing, network and server failures.
 */
package cn.sinata.xldutils_kotlin.rxutils

/**
 * 请求失败时提示的文字
 */
object Error {
    const val REQUEST_ERROR = "请求失败，请稍后重试"
    const val PARSER_ERROR = "数据解析错误"
    const val NET_ERROR = "网络连接失败，请检查网络"
    const val SERVER_ERROR = "服务器错误"
}
