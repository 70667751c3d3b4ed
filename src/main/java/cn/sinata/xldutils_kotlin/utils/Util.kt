/*
 * Android helpers that read free external-storage space, resolve a content or file Uri to a
 * filesystem path, and read the app's version name. getUrlPath sorts a Uri by provider authority
 * and scheme, and builds a query target for each case. It then hands the lookup of the _data
 * column to getDataColumn, which opens and closes its own cursor. The storage and version helpers
 * query system services directly and keep no state.
 */
package cn.sinata.xldutils_kotlin.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * 获取SD卡现存容量 M 单位
 */
fun Any.getSDFreeSize(): Long {//单位M
    //取得SD卡文件路径
    val path = Environment.getExternalStorageDirectory()
    // Free space is available blocks times block size, divided twice by 1024 and truncated. For
    // example, 1,000 blocks of 4,096 bytes is 4,096,000 bytes, which reports 3 MB.
    val sf = StatFs(path.path)
    //获取单个数据块的大小(Byte)
    var blockSize = 0L
    //空闲的数据块的数量
    var freeBlocks = 0L
    // From API 18 the long getters are used; below that, the int getters are widened, so both
    // paths feed the same multiplication.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//API 18 以上
        blockSize = sf.blockSizeLong
        freeBlocks = sf.availableBlocksLong
    } else {//API 18 以下
        blockSize = sf.blockSize.toLong()
        freeBlocks = sf.availableBlocks.toLong()
    }
    //返回SD卡空闲大小
    return (freeBlocks * blockSize) / 1024 / 1024 //单位MB
}

/**
 * 专为Android4.4以上设计的从Uri获取图片路径的方法
 * 需要针对图片、照片
 * 两个方法合二为一
 */
fun Activity.getUrlPath(imageUri: Uri?): String? {
    // A null Uri returns at once. Otherwise path stays null unless one of the branches below fills
    // it.
    if (imageUri == null) return null

    var path: String? = null
    // 4.4及以上系统使用这个方法处理图片
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(this, imageUri)) {
        when {
            isExternalStorageDocument(imageUri) -> {    // ExternalStorageProvider
                val docId = DocumentsContract.getDocumentId(imageUri)
                // Example: docId "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                // giving the external storage root plus "/DCIM/a.jpg". Any volume other than
                // primary leaves the path null.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty()}.toTypedArray()
                val type = split[0]

                if ("primary".equals(type, ignoreCase = true)) {
                    path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

            }
            isDownloadsDocument(imageUri) -> {  // DownloadsProvider
                val id = DocumentsContract.getDocumentId(imageUri)
                // Only a numeric id names a row here; another (e.g. "msf:12") leaves the path null.
                if (id.toLongOrNull() != null) {
                    val contentUri =
                            ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"),
                                    java.lang.Long.valueOf(id)
                            )
                    path = getDataColumn(this, contentUri, null, null)
                }
            }
            isMediaDocument(imageUri) -> {  // MediaProvider
                val docId = DocumentsContract.getDocumentId(imageUri)
                // Example: "image:42" selects the images table and queries _id = 42. A type other
                // than image, video or audio leaves contentUri null, which getDataColumn turns
                // into a null path.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty()}.toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                path = getDataColumn(this, contentUri, selection, selectionArgs)
            }
        }
    } else if ("content".equals(imageUri.scheme, ignoreCase = true)) {// MediaStore (and general)
        // Return the remote address
        path = if (isGooglePhotosUri(imageUri)) imageUri.lastPathSegment else getDataColumn(this, imageUri, null, null)
    } else if ("file".equals(imageUri.scheme, ignoreCase = true)) {// File
        // For a file Uri, the path component is already the filesystem path.
        path = imageUri.path
    }
    return path
}

/**
 * getUrlPath answers content Uris from this authority with their last path segment instead of a
 * _data query.
 */
fun isGooglePhotosUri(uri: Uri): Boolean {
    return "com.google.android.apps.photos.content" == uri.authority
}

/**
 * This and the two checks below match provider authorities, and getUrlPath uses them to pick its
 * branch for document Uris.
 */
fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

fun isDownloadsDocument(uri: Uri): Boolean {
    return "com.android.providers.downloads.documents" == uri.authority
}

fun isMediaDocument(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.authority
}

/**
 * 获取图片路径
 */
fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                  selectionArgs: Array<String>?): String? {

    if (uri == null) return null
    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)
    try {
        // The projection asks only for _data, and only the first row is read.
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not return
        // that column.
        cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            val index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(index)
        }
    } finally {
        // The finally block closes the cursor on every exit, including the early return of the
        // first row's value.
        cursor?.close()
    }
    return null
}

/**
 * 获取版本名
 */
fun Activity.getVersionName(): String {
    var versionName: String
    try {
        val manager = this.packageManager
        val info = manager.getPackageInfo(this.packageName, 0)
        // Flag 0 asks for no extra package details, since only versionName is read.
        versionName = info.versionName // 版本号
    } catch (e: Exception) {
        e.printStackTrace()
        // Any failure, such as the package lookup throwing, is printed and reported as "--".
        versionName = "--"
    }

    return versionName
}
