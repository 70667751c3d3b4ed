// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer.scroll): the scroll handle, shown as a plain page label.
package com.github.barteksc.pdfviewer.scroll

import android.content.Context
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView

interface ScrollHandle {
    fun setupLayout(pdfView: PDFView)
    fun setPageNum(pageNum: Int)
}

class DefaultScrollHandle(context: Context) : TextView(context), ScrollHandle {
    override fun setupLayout(pdfView: PDFView) {}
    override fun setPageNum(pageNum: Int) {
        text = pageNum.toString()
    }
}
