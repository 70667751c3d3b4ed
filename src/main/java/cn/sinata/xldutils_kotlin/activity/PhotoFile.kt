package cn.sinata.xldutils_kotlin.activity

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import cn.sinata.xldutils_kotlin.xldUtils
import java.io.File
import java.io.FileOutputStream

/**
 * The pictures the pickers hand back are files of their own in the picture folder.
 */
internal fun newPicFile(context: Context, suffix: String = ".jpg"): File {
    val dir = File(if (xldUtils.PICDIR.isEmpty()) context.cacheDir.path else xldUtils.PICDIR)
    dir.mkdirs()
    return File.createTempFile("img_", suffix, dir)
}

/**
 * Copies picked content (a content:// or file:// uri) into a new file; null when it can't be read.
 */
internal fun copyToPicFile(context: Context, uri: Uri): String? {
    val input = try {
        context.contentResolver.openInputStream(uri)
    } catch (e: Exception) {
        null
    } ?: return null
    val file = newPicFile(context)
    input.use { i -> FileOutputStream(file).use { i.copyTo(it) } }
    return file.absolutePath
}

internal fun saveBitmapToPicFile(context: Context, bitmap: Bitmap): String {
    val file = newPicFile(context)
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file.absolutePath
}
