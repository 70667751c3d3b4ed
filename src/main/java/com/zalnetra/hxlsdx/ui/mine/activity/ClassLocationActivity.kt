/*
 * Lets the user pick a class location and type a floor and classroom, then returns both to the
 * calling screen. onCreate fills in the fields from the "site", "floor" and "point" extras.
 * Tapping the address or the location icon asks for permissions and then opens
 * SearchLocationActivity. Its result overwrites the coordinates and the address text. Submit
 * checks that a location and a floor are present, packs all four values into the result Intent and
 * finishes.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.sinata.xldutils_kotlin.activity.TitleActivity

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.utils.Const
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_class_location.*

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast

class ClassLocationActivity : TitleActivity() {
    /**
     * Latitude and longitude stay 0.0 unless the "point" extra or a search result supplies them,
     * and they are returned as they stand.
     */
    var latitude = 0.0
    var longitude = 0.0
    var location = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_location)
        setTitle("上课地点")
        titleBar.addRightButton("提交", 0, View.OnClickListener {
            // location is set only from the "site" extra or a search result, so typing a floor
            // alone cannot pass this check.
            if (TextUtils.isEmpty(location)) {
                toast("请选择上课地点")
            } else {
                val floor = et_floor.text.toString()
                if (TextUtils.isEmpty(floor)) {
                    toast("请填写楼层教室")
                } else {
                    setResult(floor)
                }
            }
        })
        titleBar.getRightButton(0).textColor = resources.getColor(R.color.white)
        val site = intent.getStringExtra("site")
        val floor = intent.getStringExtra("floor")
        val point = intent.getStringExtra("point")
        if (!TextUtils.isEmpty(site)) {
            tv_address.text = site
            location = site
        }
        // The floor field is filled only when "site" is non-empty, so a floor passed without a
        // site is not shown.
        if (!TextUtils.isEmpty(site)) {
            et_floor.setText(floor)
        }
        if (!TextUtils.isEmpty(point)) {
            // "longitude,latitude"
            val points = point.split(",")
            // For example, "116.4,39.9" gives longitude 116.4 and latitude 39.9.
            latitude = points[1].toDouble()
            longitude = points[0].toDouble()
        }
    }

    /**
     * This private overload takes a String, so it does not clash with Activity.setResult(int,
     * Intent), which it calls after filling the extras.
     */
    private fun setResult(floor: String) {
        val result = Intent()
        result.putExtra("latitude", latitude)
        result.putExtra("longitude", longitude)
        result.putExtra("location", location)
        result.putExtra("floor", floor)
        setResult(RESULT_OK, result)
        finish()
    }

    override fun initEvent() {
        super.initEvent()
        tv_address.onClick {
            enterSearchActivity()
        }
        iv_loc.onClick {
            enterSearchActivity()
        }
    }

    private fun enterSearchActivity() {
        // The search screen opens only if every permission listed is granted; if any one is
        // refused, the tap does nothing.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {

                        startActivityForResult<SearchLocationActivity>(Const.RequestCode.SELECT_ADD)
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search or null data is ignored, so the earlier location and coordinates are
        // kept.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Const.RequestCode.SELECT_ADD -> {
                    // A missing coordinate extra falls back to 0.0.
                    latitude = data.getDoubleExtra("latitude", 0.0)
                    longitude = data.getDoubleExtra("longitude", 0.0)
                    location = data.getStringExtra("location")
                    tv_address.text = location
                }
            }
        }
    }
}
