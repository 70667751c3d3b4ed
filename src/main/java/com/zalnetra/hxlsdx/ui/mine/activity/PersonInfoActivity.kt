/*
 * Shows the signed-in user's profile and lets them change avatar, nickname and signature. On
 * create it loads the profile for the stored user id and fills every view through initUI. Tapping
 * the avatar requests camera permission and opens a photo picker under request code 0;
 * onActivityResult sends the picked path to a cropper under code 1, and the cropped path is
 * compressed, uploaded and saved as the new head URL. Nickname and signature edits share one
 * dialog field, and each successful update redraws the views from the returned profile and stores
 * it through UserTool, while the first load only redraws.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils_kotlin.activity.CropImageActivity
import cn.sinata.xldutils_kotlin.activity.SelectPhotoDialog
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.dialog.UpdatePersonInfoDialog
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.UserTool
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_person_info.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import top.zibin.luban.Luban

class PersonInfoActivity : TitleActivity(){
    private lateinit var  dialog : UpdatePersonInfoDialog
    /**
     * Read from SPUtils once, on first access, so a stored id changed later is not seen by this
     * activity instance.
     */
    @get:JvmName("userIdValue") private val userId : Int by lazy {
        SPUtils.instance().getInt(Const.User.USER_ID)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_info)
        setTitle("个人资料")
        getUserInfo()
    }
    override fun initEvent() {
        headImage.onClick {
            RxPermissions(this@PersonInfoActivity)
              .request(Manifest.permission.CAMERA)
              .subscribe{
                  // The picker opens only when permission is granted; a denial does nothing.
                  if (it) {
                      startActivityForResult<SelectPhotoDialog>(0)
                  }
              }

        }
        tv_nickname.onClick {
            // Only preText is passed, so the dialog's default title is used.
            dialog = UpdatePersonInfoDialog(preText = tv_nickname.text.toString())
            dialog.show(supportFragmentManager, "UpdatePersonInfoDialog")
            dialog.onClickListener = {
                updateUserInfo(it)
            }
        }
        tv_signature.onClick {
            dialog = UpdatePersonInfoDialog("个性签名", tv_signature.text.toString())
            dialog.show(supportFragmentManager, "UpdatePersonInfoDialog")
            dialog.onClickListener = {
                updateUserInfo(signature = it)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without an Intent are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 0: photo picked, 1: photo cropped
            if (requestCode == 0) {
                val path : String? = data.getStringExtra(SelectPhotoDialog.PATH)
                cropImage(path)
            }else if (requestCode == 1){
                // The cropped path is also kept in the path field before the upload starts.
                path = data.getStringExtra("path")!!
                updateHeadUrl(path)
            }
        }
    }

    private fun cropImage(path:String?) {
        // Request code 1 routes the cropper's result to the upload branch; path!! throws if the
        // picker returned no path.
        startActivityForResult<CropImageActivity>(1 , "uri" to path!! ,
          "mode" to 0)
    }

    var path = ""
    var imageUrl = ""

    private fun updateHeadUrl(path : String) {
        Flowable.just(path)
          .doOnSubscribe {
              showDialog()
          }
          .observeOn(Schedulers.io())
          .map {
              Luban.with(this@PersonInfoActivity).get(it)
          }
          .flatMap {
              HttpManager.uploadFile(it)
          }
          .flatMap {
              // Falls back to an empty string when the upload response has no imgUrl.
              val headUrl = it.data?.get("imgUrl")?.asString ?: ""
              // The user id is read again from SPUtils here rather than through the lazy userId.
              HttpManager.updateUser(SPUtils.instance().getInt(Const.User.USER_ID), headUrl = headUrl)
          }
          .subscribeOn(AndroidSchedulers.mainThread())
          .subscribe(object : ResultDataSubscriber<UserInfo>(this@PersonInfoActivity){
              override fun onSuccess(msg: String?, data: UserInfo?) {
                  // The server's returned profile, not the local path, becomes the saved and shown
                  // state.
                  UserTool.saveUserInfo(data!!)
                  initUI(data)
              }
          })
    }

    private fun initUI(data: UserInfo) {
        headImage.setImageURI(data.headUrl)
        tv_nickname.text = data.nickname
        tv_name.text = data.name
        tv_sex.text = data.sexString
        tv_department.text = data.department
        tv_duties.text = data.duty
        tv_signature.text = data.signature
    }

    private fun getUserInfo() {
        HttpManager.getUserInfo(userId)
          .doOnSubscribe {
              showDialog()
          }
          .subscribe(object : ResultDataSubscriber<UserInfo>(this@PersonInfoActivity){
              override fun onSuccess(msg: String?, data: UserInfo?) {
                  initUI(data!!)
              }
          })
    }
    /**
     * Both parameters default to empty, so each caller sets just the field it edits.
     */
    private fun updateUserInfo(nikeName:String = "", signature:String = "") {
        HttpManager.updateUser(userId, nickname = nikeName, signature = signature)
          .doOnSubscribe {
              showDialog()
          }
          .subscribe(object : ResultDataSubscriber<UserInfo>(this@PersonInfoActivity){
              override fun onSuccess(msg: String?, data: UserInfo?) {
                  initUI(data!!)
                  UserTool.saveUserInfo(data)
              }
          })
    }
}
