/*
 * Opens the system content picker for several images and, on success, copies each picked item into
 * a new local file. The paths are appended to the list passed in until the MAX count (default 9)
 * is reached. The result carries the combined list; cancelling finishes with no result.
 */
package cn.sinata.xldutils_kotlin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

/**
 * 多选图片: extras MAX (最多张数) 与 SELECT_LIST (已选图片路径); 打开系统相册选择,
 * 结果 "selectList" 为已选加新选的图片文件路径, 最多 MAX 张。
 */
class SelectPhotoActivity : BaseActivity() {

    companion object {
        const val MAX = "max"
        const val SELECT_LIST = "selectList"
        private const val PICK = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the picker is already open, so it is not launched again.
        if (savedInstanceState != null) return
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        if (intent.resolveActivity(packageManager) == null) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        startActivityForResult(intent, PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK) return
        if (resultCode == Activity.RESULT_OK && data != null) {
            val list = ArrayList<String>(intent.getStringArrayListExtra(SELECT_LIST) ?: ArrayList())
            val clip = data.clipData
            // Multi-select answers come in clipData; a single pick may only set data.
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
            val max = intent.getIntExtra(MAX, 9)
            for (uri in uris) {
                if (list.size >= max) break
                // Items that can't be read are skipped and don't count toward max.
                copyToPicFile(this, uri)?.let { list.add(it) }
            }
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(SELECT_LIST, list))
        }
        finish()
    }
}
