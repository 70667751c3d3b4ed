/*
 * Composes and publishes a post made of text plus up to nine images. The image picker view shows
 * thumbnails while selectImages keeps the matching local paths in the same order, and the two
 * lists must change together. Adding images opens SelectPhotoActivity after the storage permission
 * is granted, and its result replaces the whole selection. On submit, each image is compressed and
 * uploaded one after another, and the returned URLs are joined. The post is then sent, and the
 * screen closes once the server reports success.
 */
package com.zalnetra.hxlsdx.ui.pycircle.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.sinata.xldutils_kotlin.activity.SelectPhotoActivity
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.imagePicker.ImageBean
import com.zalnetra.hxlsdx.custom.imagePicker.ImageLoaderInterface
import com.zalnetra.hxlsdx.custom.imagePicker.ImagePickerBean
import com.zalnetra.hxlsdx.custom.imagePicker.ImagePickerListener
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.extend.getUserId
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_release_dynamic.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import top.zibin.luban.Luban

class ReleaseDynamicActivity : TitleActivity(),
        ImageLoaderInterface<ImageView>,
        ImagePickerListener {
    /**
     * Local paths in the same order as the picker's items, so a picker delete index also indexes
     * this list; it is also passed to the selector as the current selection.
     */
    val selectImages = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_dynamic)
        setTitle("发布")
        // Content is trimmed before the empty check, so whitespace-only text is rejected and no
        // request is sent.
        titleBar.addRightButton("提交", 0, View.OnClickListener {
            var content = et_content.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                toast("发布内容不能为空")
            } else {
                releaseCommunity(content)
            }
        })
        titleBar.getRightButton(0).setTextColor(ContextCompat.getColor(this, R.color.white))
        // The loader and listener are set before show() so the picker can draw thumbnails and
        // report clicks.
        pickerView.showAnim = true
        pickerView.imageLoaderInterface = this
        pickerView.pickerListener = this
        pickerView.show()

    }

    override fun displayImage(context: Context?, path: String?, imageView: ImageView?) {
        Glide.with(context).load(path).into(imageView)
    }

    override fun displayImage(context: Context?, resId: Int, imageView: ImageView?) {
        imageView?.let { it.setImageResource(resId) }
    }

    override fun createImageView(context: Context?): ImageView {
        return ImageView(context)
    }

    override fun addOnClickListener(remainNum: Int) {
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
            if (it) {
                // The cap is always 9 and remainNum is not used; because the full current list is
                // handed over, the result is the complete new selection, not an addition.
                startActivityForResult<SelectPhotoActivity>(0, SelectPhotoActivity.MAX to 9, SelectPhotoActivity.SELECT_LIST to selectImages)
            }
        }
    }

    override fun picOnClickListener(list: MutableList<ImagePickerBean>?, position: Int, remainNum: Int) {

    }

    override fun delOnClickListener(position: Int, remainNum: Int) {
        // Works only while this list and the picker stay aligned index for index.
        selectImages.removeAt(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Both lists are cleared and rebuilt from the returned list, which keeps them aligned
            // and drops deselected images.
            selectImages.clear()
            pickerView.clearData()
            selectImages.addAll(data.getStringArrayListExtra("selectList"))
            selectImages.forEach {
                val imageBean = ImageBean(it)
                pickerView.addData(imageBean)
            }
        }
    }

    private fun releaseCommunity(content: String) {
        // With no images the stream completes empty, toList yields [], and the post goes out with
        // an empty URL string.
        Flowable.fromIterable(selectImages)
                .doOnSubscribe { showDialog() }
                .observeOn(Schedulers.io())
                .map { Luban.with(this).get(it) }
                .concatMap { HttpManager.uploadFile(it) }
                .flatMap {
                    // A missing imgUrl becomes an empty string, so the URL list keeps one entry
                    // per image.
                    Flowable.just(it.data?.get("imgUrl")?.asString ?: "")
                }
                .toList()
                .toFlowable()
                .flatMap {
                    // List toString gives "[u1, u2]"; removing the brackets sends "u1, u2",
                    // separated by comma and space.
                    val urls = it.toString().replace("[", "").replace("]", "")
                    HttpManager.releaseCommunity(getUserId(this), content, urls)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        toast(msg ?: "")
                        finish()
                    }
                })
    }

}
