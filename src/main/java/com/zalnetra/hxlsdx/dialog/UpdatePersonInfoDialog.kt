/*
 * Edits one text field of the user's profile in a dialog fragment, labelled by tip and prefilled
 * with preText. onCreateView binds the views, fills them and sets the length limit. initEvent
 * wires the close and confirm taps, so it must run after onCreateView has assigned the lateinit
 * views. Confirm passes non-empty text to onClickListener and dismisses; empty text only shows a
 * toast and leaves the dialog open.
 */
package com.zalnetra.hxlsdx.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.BaseDialogFragment

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.toast

@SuppressLint("ValidFragment")
class UpdatePersonInfoDialog(val tip: String = "昵称", val preText: String) : BaseDialogFragment() {

    private lateinit var tv_tip: TextView
    private lateinit var et_content: EditText
    private lateinit var btn_action: Button
    private lateinit var iv_close: ImageView

    var onClickListener: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.dialog_update_person_info, null)
        tv_tip = view.findViewById(R.id.tv_tip)
        et_content = view.findViewById(R.id.et_content)
        btn_action = view.findViewById(R.id.btn_action)
        iv_close = view.findViewById(R.id.iv_close)

        tv_tip.text = tip
        et_content.setText(preText)
        // Places the cursor after the prefilled text, for example at position 5 for a
        // five-character preText.
        et_content.setSelection(preText.length)
        // The cap depends on tip exactly matching the default label: that label allows 10
        // characters and any other tip allows 60.
        if (TextUtils.equals("昵称", tip)) {
            et_content.filters = arrayOf(InputFilter.LengthFilter(10))
        } else {
            et_content.filters = arrayOf(InputFilter.LengthFilter(60))
        }
        return view
    }

    override fun initEvent() {
        iv_close.onClick {
            dismiss()
        }

        btn_action.onClick {
            val content = et_content.text.toString()
            if (TextUtils.isEmpty(content)) {
                // The message starts with tip, so it names whichever field is being edited.
                toast("${tip}不能为空")
            } else {
                onClickListener?.invoke(content)
                dismiss()
            }
        }
    }
}
