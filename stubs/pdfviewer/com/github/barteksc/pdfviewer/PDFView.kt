// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer.PDFView): renders no pages; load() counts the
// file's pages and reports load completion and the current (default) page.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    var pageCount = 0
        private set
    var currentPage = 0
        private set

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun fromFile(file: File) = Configurator(file)

    inner class Configurator(private val file: File) {
        private var defaultPage = 0
        private var pageChange: OnPageChangeListener? = null
        private var onLoad: OnLoadCompleteListener? = null
        private var scrollHandle: ScrollHandle? = null

        fun defaultPage(page: Int) = apply { defaultPage = page }
        fun onPageChange(listener: OnPageChangeListener) = apply { pageChange = listener }
        // The flag is ignored here, since this stub draws no pages.
        fun enableAnnotationRendering(enable: Boolean) = this
        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }
        fun scrollHandle(handle: ScrollHandle) = apply { scrollHandle = handle }
        fun swipeHorizontal(horizontal: Boolean) = this

        // Counts the pages and fires the callbacks at once on the calling thread. The library
        // decodes the file in the background and calls them later.
        fun load() {
            pageCount = countPages(file.readBytes())
            currentPage = defaultPage.coerceAtMost(pageCount - 1).coerceAtLeast(0)
            scrollHandle?.setupLayout(this@PDFView)
            onLoad?.loadComplete(pageCount)
            scrollHandle?.setPageNum(currentPage + 1)
            pageChange?.onPageChanged(currentPage, pageCount)
        }
    }

    private companion object {
        /** Page objects are dictionaries with `/Type /Page` (the page tree nodes say `/Pages`). */
        val PAGE = Regex("/Type\\s*/Page(?![A-Za-z])")

        fun countPages(bytes: ByteArray) = PAGE.findAll(String(bytes, Charsets.ISO_8859_1)).count()
    }
}
