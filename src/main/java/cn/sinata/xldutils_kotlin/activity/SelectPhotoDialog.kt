/*
 * Bottom-anchored dialog with camera, gallery and cancel buttons. Each source is launched only if
 * some app handles it. The answer is copied or saved into a new local file, and its path is
 * returned under PATH. A failed read shows a toast and keeps the dialog open, and a cancelled pick
 * leaves it open too.
 */
package cn.sinata.xldutils_kotlin.activity

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.Toast
import cn.sinata.xldutils_kotlin.R

/**
 * 选择一张图片: 拍照或从相册选择; 结果为图片文件路径 (extra PATH)。
 */
class SelectPhotoDialog : DialogActivity() {

    companion object {
        const val PATH = "path"
        private const val CAMERA = 1
        private const val GALLERY = 2
    }

    /**
     * Media entry made for the camera to write into; it is read back when no thumbnail bitmap
     * comes in the answer.
     */
    private var cameraUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xld_dialog_select_photo)
        window.setGravity(Gravity.BOTTOM)
        findViewById<View>(R.id.xld_photo_camera).setOnClickListener { takePhoto() }
        findViewById<View>(R.id.xld_photo_gallery).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            start(intent, GALLERY)
        }
        findViewById<View>(R.id.xld_photo_cancel).setOnClickListener { finish() }
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera writes the full picture into a new media entry; without one it hands back a thumbnail.
        cameraUri = try {
            // An insert failure leaves cameraUri null, and the camera is started without
            // EXTRA_OUTPUT.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } catch (e: Exception) {
            null
        }
        cameraUri?.let { intent.putExtra(MediaStore.EXTRA_OUTPUT, it) }
        start(intent, CAMERA)
    }

    private fun start(intent: Intent, requestCode: Int) {
        if (intent.resolveActivity(packageManager) == null) {
            Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show()
            // The dialog stays open, so the other source can still be chosen.
            return
        }
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        val path = when (requestCode) {
            // A bitmap in the extras is used first; otherwise the picture is read from cameraUri,
            // e.g. when EXTRA_OUTPUT was honoured and no data came back.
            CAMERA -> (data?.extras?.get("data") as? Bitmap)?.let { saveBitmapToPicFile(this, it) }
                    ?: cameraUri?.let { copyToPicFile(this, it) }
            GALLERY -> data?.data?.let { copyToPicFile(this, it) }
            else -> null
        }
        if (path == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(PATH, path))
        finish()
    }
}
