/*
 * Streams the file into the request sink 8 KB at a time and calls the listener after each chunk
 * with bytes written, the file length, and whether they are equal. An empty file writes nothing
 * and reports no progress.
 */
package com.zalnetra.hxlsdx.net.json

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

/**
 * A file part's body that reports the bytes written so far to [listener].
 */
class UploadFileRequestBody(private val file: File, private val listener: ProgressListener?) : RequestBody() {

    override fun contentType(): MediaType? = MediaType.parse("multipart/form-data")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val buffer = ByteArray(8192)
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                written += read
                listener?.onProgress(written, total, written == total)
            }
        }
    }
}
