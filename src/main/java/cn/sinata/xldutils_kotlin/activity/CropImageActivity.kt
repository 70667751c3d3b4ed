/*
 * Reads the picture file named in the extras at a reduced sample size and cuts the largest centred
 * rectangle with the requested width-to-height ratio. It saves that crop through
 * saveBitmapToPicFile and returns the new file's path as the result before finishing. A missing or
 * unreadable file shows a toast and finishes with no result.
 */
package cn.sinata.xldutils_kotlin.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast

/**
 * 裁剪图片: extras "uri" (图片文件路径), "mode", "scale" (宽高比, 默认1); 居中裁剪成新文件,
 * 结果 "path" 为其路径。
 */
class CropImageActivity : BaseActivity() {

    companion object {
        /** The longer side a picture is read at, at most. */
        private const val MAX_SIDE = 2048
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getStringExtra("uri") ?: ""
        val scale = intent.getFloatExtra("scale", 1f)
        val bitmap = decode(source)
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The largest centred rectangle of width/height = scale.
        var width = bitmap.width
        // E.g. a 1000x800 bitmap with scale 2 gives 1000x500; with scale 1 the height 1000 exceeds
        // 800, so the crop becomes 800x800.
        var height = (width / scale).toInt()
        if (height > bitmap.height) {
            height = bitmap.height
            width = (height * scale).toInt()
        }
        val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2,
                Math.max(width, 1), Math.max(height, 1))
        setResult(Activity.RESULT_OK, Intent().putExtra("path", saveBitmapToPicFile(this, cropped)))
        finish()
    }

    private fun decode(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // Doubles the sample until both sides fit MAX_SIDE, e.g. 5000x3000 gives sample 4, read as
        // 1250x750.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) sample *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }
}
