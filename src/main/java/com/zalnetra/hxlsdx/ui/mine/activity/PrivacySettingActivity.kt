/*
 * Lets the user toggle four visibility switches for name, department, duty and credit, each stored
 * as 2 when on and 1 when off. The switches first take their state from locally saved values,
 * defaulting to on. Only then do they get this activity as their listener, so that first setup
 * sends no request. Each toggle sends an update carrying just that one field, with the other three
 * left at 0. The returned user is written back to the switches and saved through UserTool.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.rxutils.ResultDataSubscriber
import cn.sinata.xldutils_kotlin.utils.SPUtils

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.home.model.UserInfo
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.UserTool

/**
 * 隐私设置
 */
class PrivacySettingActivity : TitleActivity(), CompoundButton.OnCheckedChangeListener {

    /**
     * Read once from stored preferences on first access and reused for every request.
     */
    @get:JvmName("userIdValue") private  val userId by lazy { SPUtils.instance().getInt(Const.User.USER_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_setting)
        title = "隐私设置"

        // initialUI has to run before initListener: setting isChecked while a listener is attached
        // would fire onCheckedChanged and send an update for each switch that starts on.
        initialUI()
        initListener()
    }

    private fun initListener() {
        findViewById<Switch>(R.id.switch_name).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.switch_department).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.switch_duty).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.switch_score).setOnCheckedChangeListener(this)
    }

    /**
     * Maps the switch that changed to its field: checked becomes 2, unchecked 1. For example,
     * turning the duty switch off calls updateUserInfo(isDuty = 1) and leaves the other fields at
     * their default 0.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when(button?.id){
            R.id.switch_name->{
                updateUserInfo(isName = if(isChecked) 2 else 1)
            }
            R.id.switch_department->{
                updateUserInfo(isDepartment = if(isChecked) 2 else 1)
            }
            R.id.switch_duty->{
                updateUserInfo(isDuty = if(isChecked) 2 else 1)
            }
            R.id.switch_score->{
                updateUserInfo(isCredit = if(isChecked) 2 else 1)
            }
        }
    }

    /**
     * 0 is the value for fields this call does not change; a dialog is shown when the request is
     * subscribed.
     */
    private fun updateUserInfo(isName:Int = 0, isDepartment:Int = 0, isDuty:Int = 0, isCredit:Int = 0) {
        HttpManager.updateUser(userId,
                isName = isName,
                isDepartment = isDepartment,
                isDuty = isDuty,
                isCredit = isCredit)
                .doOnSubscribe { showDialog() }
                .subscribe(object : ResultDataSubscriber<UserInfo>(this){
            override fun onSuccess(msg: String?, data: UserInfo?) {
                // The switches are set from the server's answer while their listeners are
                // attached. CompoundButton notifies only on an actual change, so matching values
                // send nothing, while a differing value triggers another update.
                initUI(data!!)
                UserTool.saveUserInfo(data)
            }
        })
    }

    private fun getUserInfo() {
        HttpManager.getUserInfo(userId).subscribe(object : ResultDataSubscriber<UserInfo>(this){
            override fun onSuccess(msg: String?, data: UserInfo?) {
                UserTool.saveUserInfo(data!!)
                initUI(data)
            }
        })
    }

    private fun initialUI() {
        // A missing stored value defaults to 2, so each switch starts on until a saved value says
        // otherwise.
        val isName = SPUtils.instance().getInt(Const.User.IS_NAME, 2)
        val isDepartment = SPUtils.instance().getInt(Const.User.IS_DEPARTMENT, 2)
        val isDuty = SPUtils.instance().getInt(Const.User.IS_DUTY, 2)
        val isCredit = SPUtils.instance().getInt(Const.User.IS_CREDIT, 2)
       findViewById<Switch>(R.id.switch_name).isChecked = isName==2
       findViewById<Switch>(R.id.switch_department).isChecked = isDepartment==2
       findViewById<Switch>(R.id.switch_duty).isChecked = isDuty==2
       findViewById<Switch>(R.id.switch_score).isChecked = isCredit==2
    }

    /**
     * Same mapping as initialUI, with the values taken from the server's UserInfo instead of local
     * storage.
     */
    private fun initUI(data:UserInfo) {
        findViewById<Switch>(R.id.switch_name).isChecked = data.isName==2
        findViewById<Switch>(R.id.switch_department).isChecked = data.isDepartment==2
        findViewById<Switch>(R.id.switch_duty).isChecked = data.isDuty==2
        findViewById<Switch>(R.id.switch_score).isChecked = data.isCredit==2
    }
}
