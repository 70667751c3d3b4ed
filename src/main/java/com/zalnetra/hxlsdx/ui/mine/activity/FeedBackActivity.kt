/*
 * Collects free-text feedback and sends it with the stored user id. Typing updates a
 * remaining-character label. The title-bar submit button rejects empty text and otherwise calls
 * addFeedback. addFeedback shows a dialog when the request is subscribed, and on success it toasts
 * the server message and closes the screen. The counter subscription is added to
 * compositeDisposable, where it is kept with the activity's other subscriptions.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.Const
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_feed_back.*
import org.jetbrains.anko.toast

class FeedBackActivity : TitleActivity() {

    private val MAX_CHARACTER = 200
    private var residue = MAX_CHARACTER

    /**
     * Read once from SPUtils on first access, which happens in addFeedback; it is -1 when no id is
     * stored.
     */
    @get:JvmName("userIdValue") private val userId by lazy {
        SPUtils.instance().getInt(Const.User.USER_ID, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        setTitle("意见反馈")

        titleBar.addRightButton("提交", 0, View.OnClickListener {
            val advice = et_advice.text.toString()
            // isEmpty checks only for zero length, so text made only of spaces is still sent.
            if (TextUtils.isEmpty(advice)) {
                toast("反馈内容不能为空")
            } else {
                addFeedback(advice)
            }
        })
        titleBar.getRightButton(0).setTextColor(resources.getColor(R.color.white))

        val counterDisposable = RxTextView.textChanges(et_advice).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // For example, 150 typed characters give 200 - 150 = 50 in the label.
                    residue = MAX_CHARACTER - it.length
                    tv_residue.text = "还可以输入${residue}字"
                }
        compositeDisposable.add(counterDisposable)
    }

    private fun addFeedback(content: String) {
        HttpManager.addFeedback(userId, content)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        finish()
                    }
                })
    }
}
