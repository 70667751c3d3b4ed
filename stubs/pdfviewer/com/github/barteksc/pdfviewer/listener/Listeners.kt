// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer.listener): the load and page-change callbacks.
package com.github.barteksc.pdfviewer.listener

interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}

interface OnPageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}
