/*
 * An exception carrying a server result code, which stays -1 when the exception is built without
 * one.
 */
package cn.sinata.xldutils_kotlin.rxutils

/**
 * Http请求服务器返回错误异常
 */

class ResultException : Exception {
    var code = -1

    constructor(code: Int, msg: String?) : super(msg) {
        this.code = code
    }

    constructor(code: Int, throwable: Throwable) : super(throwable) {
        this.code = code
    }

    constructor(msg: String?) : super(msg) {

    }

    constructor(throwable: Throwable) : super(throwable) {

    }
}
