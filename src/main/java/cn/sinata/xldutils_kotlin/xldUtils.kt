/*
 * Keeps the Application for later use, creates a pic folder under the app's external files folder
 * (or under internal files when that folder is null), and starts Fresco. init must run before
 * application is read.
 */
package cn.sinata.xldutils_kotlin

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import java.io.File

/**
 * 工具库初始化: the application, the picture folder and Fresco.
 */
object xldUtils {
    lateinit var application: Application
    /**
     * 图片、下载文件存储目录
     */
    var PICDIR: String = ""

    fun init(application: Application) {
        this.application = application
        val dir = File(application.getExternalFilesDir(null) ?: application.filesDir, "pic")
        dir.mkdirs()
        PICDIR = dir.absolutePath
        Fresco.initialize(application)
    }
}
