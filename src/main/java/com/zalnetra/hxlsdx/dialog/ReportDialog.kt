/*
 * Dialog fragment that inflates a report layout: once initEvent wires the views, each of five
 * option views passes its displayed text to the reportCause callback, and the cancel view
 * dismisses the dialog.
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

class ReportDialog : BaseDialogFragment() {

    lateinit var option1: TextView
    lateinit var option2: TextView
    lateinit var option3: TextView
    lateinit var option4: TextView
    lateinit var option5: TextView
    lateinit var tv_cancel: TextView

    /**
     * Receives the chosen option's text; while it is null, option clicks do nothing.
     */
    var reportCause: ((reportContent: String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the passed inflater and container go unused.
        var view = View.inflate(context, R.layout.dialog_report, null)
        option1 = view.findViewById(R.id.option1)
        option2 = view.findViewById(R.id.option2)
        option3 = view.findViewById(R.id.option3)
        option4 = view.findViewById(R.id.option4)
        option5 = view.findViewById(R.id.option5)
        tv_cancel = view.findViewById(R.id.tv_cancel)
        return view
    }

    /**
     * Must run after onCreateView, because these lateinit views are only assigned there and would
     * throw otherwise.
     */
    override fun initEvent() {
        super.initEvent()
        // Option clicks only forward their text and leave the dialog open.
        option1.onClick {
            reportCause?.invoke(option1.text.toString())
        }
        option2.onClick {
            reportCause?.invoke(option2.text.toString())
        }
        option3.onClick {
            reportCause?.invoke(option3.text.toString())
        }
        option4.onClick {
            reportCause?.invoke(option4.text.toString())
        }
        option5.onClick {
            reportCause?.invoke(option5.text.toString())
        }
        tv_cancel.onClick {
            dismiss()
        }

    }

}
