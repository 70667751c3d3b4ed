/*
 * Shows a dialog with a message and up to two buttons, all built from the three constructor
 * strings. onCreateView inflates the layout, routes confirm and cancel clicks to the optional
 * MessageDialogAction, and then calls initUI to fill in the texts.
 */
package com.zalnetra.hxlsdx.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.BaseDialogFragment
import org.jetbrains.anko.sdk25.coroutines.onClick

@SuppressLint("ValidFragment")
class MessageDialog(val tip:String, val confirm:String, val cancel:String) : BaseDialogFragment() {
    /**
     * 消息提示框
     */
    private var tv_msg: TextView? = null

    /**
     * 取消
     */
    private var cancel_btn: TextView? = null

    /**
     * 确定
     */
    private var confirm_btn: TextView? = null

    private var iv_close: ImageView? = null

    /**
     * Stays null until setMessageDialogAction is called, so button clicks made before that do
     * nothing.
     */
    private var messageDialogAction: MessageDialogAction? = null

    /**
     * 1.确定,2.取消
     */
    interface MessageDialogAction {
        fun confirmOnClick()
        fun cancelOnClick()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = View.inflate(context, R.layout.dialog_message, null)
        tv_msg = view.findViewById(R.id.tv_msg)
        cancel_btn = view.findViewById(R.id.cancel_btn)
        confirm_btn = view.findViewById(R.id.confirm_btn)
        iv_close = view.findViewById(R.id.iv_close)
        // These handlers only call back and never dismiss the dialog, so the listener decides
        // whether to close it. Only the close icon calls dismiss.
        confirm_btn?.onClick {
            messageDialogAction?.confirmOnClick()
        }
        cancel_btn?.onClick {
            messageDialogAction?.cancelOnClick()
        }
        iv_close?.onClick {
            dismiss()
        }
        initUI()
        return view
    }

    /**
     * A view gets its text and becomes visible only when its string is non-empty. Otherwise it
     * keeps the state set in the layout.
     */
    private fun initUI() {
        if (!TextUtils.isEmpty(tip)){
            tv_msg?.text = tip
            tv_msg?.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(confirm)){
            confirm_btn?.text = confirm
            confirm_btn?.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(cancel)){
            cancel_btn?.text = cancel
            cancel_btn?.visibility = View.VISIBLE
        }
        // With confirm "" and cancel "No", only the cancel button gets text, and it takes the
        // both-corners background. If both strings are empty, both buttons are restyled.
        if (TextUtils.isEmpty(confirm)){
            cancel_btn?.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.corners_cancel_bg_both));
        }
        if (TextUtils.isEmpty(cancel)){
            confirm_btn?.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.corners_confirm_bg_both));
        }
    }

    /**
     * Replaces any earlier listener.
     */
    fun setMessageDialogAction(messageDialogAction: MessageDialogAction) {
        this.messageDialogAction = messageDialogAction
    }
}
