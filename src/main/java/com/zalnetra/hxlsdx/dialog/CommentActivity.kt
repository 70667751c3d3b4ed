/*
 * Shows a bottom-anchored dialog for typing a comment, with an emoji panel. When the comment is
 * sent, it hands the trimmed text back to the caller as the "content" extra with RESULT_OK.
 * onCreate fills the panel with one group built from EaseUI's default emoji and sends panel taps
 * into et_comment. initEvent then wires the close, emoji, text field and send controls. The emoji
 * button and taps on the field switch the panel's visibility between them.
 */
package com.zalnetra.hxlsdx.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import cn.sinata.xldutils_kotlin.activity.DialogActivity
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.utils.extend.hideKeyborad
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenuBase
import kotlinx.android.synthetic.main.activity_comment.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

class CommentActivity : DialogActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        window.setGravity(Gravity.BOTTOM)

        val emojiconGroupList = ArrayList<EaseEmojiconGroupEntity>()
        val emojiconList = ArrayList<EaseEmojicon>()
        // Copies the default emoji into a single list, which becomes the panel's only group, shown
        // under the ee_1 icon.
        for (it in EaseDefaultEmojiconDatas.getData()) {
            emojiconList.add(it)
        }

        emojiconGroupList.add(EaseEmojiconGroupEntity(R.drawable.ee_1, emojiconList))

        emojiconMenu.init(emojiconGroupList)
        emojiconMenu.setEmojiconMenuListener(object : EaseEmojiconMenuBase.EaseEmojiconMenuListener {
            override fun onExpressionClicked(emojicon: EaseEmojicon?) {
                // Inserts at selectionEnd, so the emoji goes at the cursor, or after any selected
                // text rather than replacing it.
                val selection = et_comment.selectionEnd
                et_comment.text.insert(
                    selection,
                    EaseSmileUtils.getSmiledText(this@CommentActivity, emojicon?.emojiText)
                )
            }

            override fun onDeleteImageClicked() {
                if (!TextUtils.isEmpty(et_comment.text)) {
                    // Sends only a synthetic DEL key-down to the field, so the field's own
                    // backspace handling removes text before the cursor. This runs only when the
                    // field is not empty.
                    val event = KeyEvent(
                        0,
                        0,
                        KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL,
                        0,
                        0,
                        0,
                        0,
                        KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE
                    )
                    et_comment.dispatchKeyEvent(event)
                }
            }
        })

        initEvent()
    }

    private fun initEvent() {
        iv_finish_comment.onClick {
            hideKeyborad(this@CommentActivity, et_comment)
            finish()
        }

        iv_expression.onClick {
            // Hides the keyboard before toggling, so the keyboard and the panel are not both open
            // at once. When the panel opens, focus stays on et_comment so emoji taps have a cursor
            // to insert at.
            hideKeyborad(this@CommentActivity, et_comment)
            if (emojiconMenu.visibility == View.VISIBLE) {
                emojiconMenu.visibility = View.GONE
            } else {
                emojiconMenu.visibility = View.VISIBLE
                et_comment.requestFocus()
            }
        }

        et_comment.onClick {
            // Tapping the text field closes the emoji panel.
            emojiconMenu.visibility = View.GONE
        }

        tv_action.onClick {
            // Trimming means whitespace-only input counts as empty, shows the error toast and
            // keeps the dialog open.
            val content = et_comment.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                toast("评论内容不能为空")
            } else {
                val intent = Intent()
                intent.putExtra("content", content)
                // The result is set before finish() so the caller receives it. The close button
                // finishes without setting a result, so the caller sees the default canceled
                // result.
                setResult(Activity.RESULT_OK, intent)
                hideKeyborad(this@CommentActivity, et_comment)
                finish()
            }
        }
    }
}
