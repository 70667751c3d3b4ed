/*
 * Sets up the process-wide application: MultiDex, crash handling, storage, screen and log
 * utilities, pinyin in the main process only, and the Hyphenate chat UI. Chat profiles reach
 * EaseUI through two maps: mUserMap caches resolved users, while mRequestMap queues the views
 * waiting on a lookup so that one request serves them all. initHuanXin must create both maps
 * before they are used, and loginChat must be called explicitly because automatic login is off.
 */
package com.zalnetra.hxlsdx.base

import android.content.Context
import android.net.Uri
import android.support.multidex.MultiDex
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils_kotlin.application.BaseApplication
import cn.sinata.xldutils_kotlin.data.ResultData
import cn.sinata.xldutils_kotlin.sysErr
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonArray
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.utils.HuaxiUtils
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.controller.EaseUI
import com.hyphenate.easeui.domain.EaseUser
import com.netease.demo.live.DemoCache
import com.netease.demo.live.util.ScreenUtil
import com.netease.demo.live.util.crash.AppCrashHandler
import com.netease.demo.live.util.log.LogUtil
import com.netease.demo.live.util.storage.StorageType
import com.netease.demo.live.util.storage.StorageUtil
import com.netease.demo.live.util.sys.SystemUtil
import com.netease.nim.uikit.contact.core.query.PinYin
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Consumer

class HApplication : BaseApplication() {
    companion object {
        /**
         * Set at the start of onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: HApplication
        fun get(): HApplication = app
    }

    override fun getSPName(): String = "huaxi_data"

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate so that classes in secondary dex files can be loaded by everything
        // onCreate starts.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        app = this

//        初始 Crash 信息记录
        AppCrashHandler.getInstance(this)

        //直播
        DemoCache.setContext(this)
        // 2.初始化本地存储
        StorageUtil.init(this, null)
        // 3.初始化屏幕适配
        ScreenUtil.init(this)
        initLog()
        // onCreate runs once in every process of the app, so the pinyin setup is limited to the
        // process whose name equals the package name.
        if (inMainProcess()){
            PinYin.init(this)
            PinYin.validate()

        }

        // Creates mUserMap and mRequestMap, so addRequestMap and clearRequestMap must not be
        // called before this line.
        initHuanXin()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
    }



    /**
     * 是否在主进程中运行
     */
    fun inMainProcess(): Boolean {
        val packageName = packageName
        val processName = SystemUtil.getProcessName(this)
        return packageName == processName
    }

    private fun initLog() {
        val path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG)

        LogUtil.init(path, Log.DEBUG)
        LogUtil.i("demo", " demo log path=$path")
    }

    /**
     * A key is present while a lookup for that username is pending; its list holds the views to
     * fill when the lookup returns.
     */
    private lateinit var mRequestMap: MutableMap<String, MutableList<View>>
    /**
     * Gets or creates the list for the username and appends only non-null views. For example,
     * ("a", null, tv) leaves ["a" -> [tv]].
     */
    fun addRequestMap(username: String, vararg view: View?) {
        val views = mRequestMap[username] ?: ArrayList<View>().apply {
            mRequestMap[username] = this
        }
        view.filterNotNullTo(views)

    }

    /**
     * A lookup still pending after this finds no queued views, but upEaseUser still caches its
     * user.
     */
    fun clearRequestMap() {
        mRequestMap.clear()
    }

    /**
     * Resolved profiles by username. Entries are only added, so a hit never triggers another
     * request.
     */
    private lateinit var mUserMap: MutableMap<String, EaseUser>


    private fun initHuanXin() {
        val emOptions = EMOptions()
        // 自动登录
        emOptions.isAutoLogin = false
        EaseUI.getInstance().init(this, emOptions)

        mUserMap = HashMap()
        mRequestMap = HashMap()


        // Cache hit fills the views and returns the user. A pending lookup just queues the views.
        // Otherwise the views are queued and a request is started. Both misses return null and
        // fill the views later.
        EaseUI.getInstance().setUserProfileProvider(object : EaseUI.EaseUserProfileProvider {
            override fun getUser(username: String, textView: TextView?, imageView: ImageView?): EaseUser? {

                return if (mUserMap.containsKey(username)) {
                    val easeUser = mUserMap[username]
                    textView?.text = easeUser?.nickname

                    // A plain ImageView is left untouched. Only SimpleDraweeView takes the avatar
                    // URI.
                    if (imageView != null&&imageView is SimpleDraweeView) {
                        imageView.setImageURI(Uri.parse(easeUser?.avatar))
                    }
                    mUserMap[username]
                } else if (mRequestMap.containsKey(username)) {
                    addRequestMap(username, imageView, textView)

                    null
                } else {
                    addRequestMap(username, imageView, textView)
                    HttpManager.getUsers(username)
                            .subscribe(Consumer {
                                upEaseUser(username, it)
                            }, Consumer {
                                it.printStackTrace()
                                // A failed lookup drops the queued views, so the next miss asks again.
                                mRequestMap.remove(username)
                            })

                    null
                }
            }


        })

    }

    internal fun upEaseUser(username: String, result: ResultData<JsonArray>) {
        // Only the first element of the result is used. Null or empty data leaves the nickname and
        // avatar null.
        val asJsonObject = result.data?.firstOrNull()?.asJsonObject
        val nickname = asJsonObject?.get("nickname")?.asString
        val headUrl = asJsonObject?.get("headUrl")?.asString
        // Removing the list before walking it ends the pending state, so a later miss for this
        // username starts fresh.
        mRequestMap.remove(username)?.forEach {
            if (it is SimpleDraweeView)
                it.setImageURI(Uri.parse(headUrl))
            if (it is TextView)
                it.text = nickname
        }

        // Cached even when nickname or headUrl is null, so later calls return that user without
        // asking again.
        val user = EaseUser(nickname).setAvatar(headUrl)
        mUserMap.put(username, user)

    }


    fun loginChat() {
        val chatID = HuaxiUtils.getChatID()
        val chatPassword = HuaxiUtils.getChatPassword()

        // A null or empty ID logs an error and skips login.
        if (TextUtils.isEmpty(chatID)){
            sysErr("环信ID为null")
            return
        }



        // Success and failure are only logged. Nothing here retries a failed login.
        EMClient.getInstance().login(chatID, chatPassword, object : EMCallBack {
            override fun onSuccess() {
                sysErr("环信登录成功 chatID$chatID")
            }

            override fun onProgress(progress: Int, status: String) {

            }

            override fun onError(code: Int, error: String) {
                sysErr("$code"+"聊天登录失败 chatID:$chatID  "+error)

            }


        })
    }



}
