package com.zalnetra.hxlsdx.utils

import java.io.File
import java.io.InputStream

object FileUtils {

    /**
     * 写入文件: copies [input] to [path], creating its folder; false when it can't be written.
     */
    @JvmStatic
    fun writeToDisk(input: InputStream, path: String): Boolean {
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            input.use { i -> file.outputStream().use { i.copyTo(it) } }
            true
        } catch (e: Exception) {
            File(path).delete()
            false
        }
    }
}
