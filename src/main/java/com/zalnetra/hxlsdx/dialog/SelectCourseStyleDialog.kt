/*
 * Shows a two-option course style dialog and reports the pick through onClickListener: tapping
 * tv_live passes "2", tapping tv_unline passes "3", and either tap then closes the dialog.
 */
package com.zalnetra.hxlsdx.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.BaseDialogFragment

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * @description 课程风格选择
 */
class SelectCourseStyleDialog : BaseDialogFragment() {

    /**
     * Left null, taps only dismiss the dialog; when set, it receives the code string, not the
     * label text.
     */
    var onClickListener: ((String) -> Unit)? = null
    lateinit var tv_live: TextView
    lateinit var tv_unline: TextView

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.dialog_select_course_sort, null)
        tv_live = view.findViewById(R.id.tv_live)
        tv_unline = view.findViewById(R.id.tv_unline)
        return view
    }

    /**
     * Reads the lateinit views, so it must run after onCreateView has assigned them.
     */
    override fun initEvent() {
        super.initEvent()
        tv_live.onClick {
            onClickListener?.invoke("2")
            dismiss()
        }
        tv_unline.onClick {
            onClickListener?.invoke("3")
            dismiss()
        }
    }
}
