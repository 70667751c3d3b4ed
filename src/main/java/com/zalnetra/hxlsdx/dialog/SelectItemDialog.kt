/*
 * Lets the user pick one string from datas on a wheel inside a dialog fragment and passes it to
 * onClickListener when the confirm view is tapped. onCreateView fills the wheel, seeds selectItem
 * with the first entry and registers this class for wheel events. endSelect then overwrites
 * selectItem whenever the wheel reports a finished selection, and onClick reads it on confirm, so
 * the value delivered is the one the wheel last settled on.
 */
package com.zalnetra.hxlsdx.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.BaseDialogFragment
import com.zalnetra.hxlsdx.custom.WheelView

import java.util.ArrayList

@SuppressLint("ValidFragment")
class SelectItemDialog(var datas: ArrayList<String>) : BaseDialogFragment(), View.OnClickListener, WheelView.OnSelectListener {

    lateinit var wheelview: WheelView
    lateinit var tv_cancel: TextView
    lateinit var tv_sure: TextView

    /**
     * Stays at datas[0] if the user confirms without moving the wheel.
     */
    private var selectItem = ""

    var onClickListener: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.dialog_select_item, null)
        tv_cancel = view.findViewById(R.id.tv_cancel)
        tv_sure = view.findViewById(R.id.tv_sure)
        wheelview = view.findViewById(R.id.wheelview)
        tv_cancel.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        wheelview.setData(datas)
        wheelview.setDefault(0)
        // Seeding here gives confirm a value before any endSelect arrives. datas must hold at
        // least one entry, or this index throws.
        selectItem = datas[0]
        wheelview.setOnSelectListener(this)
        return view
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_sure -> {
                onClickListener?.invoke(selectItem)
                dismiss()
            }
        }
    }

    /**
     * Only the text is kept and the id is ignored.
     */
    override fun endSelect(id: Int, text: String) {
        selectItem = text
    }

    override fun selecting(id: Int, text: String) {
    }

}
