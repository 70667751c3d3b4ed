/*
 * Displays a local PDF whose path comes in the "path" intent extra, swiping horizontally and
 * starting at the page last saved for that file. Each page change updates a page/total label and
 * stores the page in SPUtils under the file name, which display sets before loading.
 */
package com.zalnetra.hxlsdx.ui.home.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.utils.SPUtils

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.zalnetra.hxlsdx.R

import java.io.File

/*
    图书阅读界面
 */
class PdfActivity : TitleActivity(), OnPageChangeListener, OnLoadCompleteListener {

    private var path: String = ""
    private var fileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        title = "图书详情"
        path = intent.getStringExtra("path")
        if (!TextUtils.isEmpty(path)) {
            display(path)
        }
    }

    private fun display(filePath: String) {
        // Takes the text after the last slash, e.g. "/books/a.pdf" gives "a.pdf"; the saved page
        // is keyed by this name alone, so same-named files in different folders share one saved
        // page.
        fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length)
        // Resume at the page last read for this file
        val lastPage = SPUtils.instance().getInt(fileName, 0)
        val file = File(filePath)
        val scrollHandle = DefaultScrollHandle(this)
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
                .defaultPage(lastPage)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(scrollHandle)
                .swipeHorizontal(true)
                .load()
    }

    override fun loadComplete(nbPages: Int) {

    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        // The viewer's page is 0-based, so the first of 12 pages reads "1/12".
        findViewById<TextView>(R.id.text).text = "${page + 1}/$pageCount"
        SPUtils.instance().put(fileName, page).apply()
    }

}
