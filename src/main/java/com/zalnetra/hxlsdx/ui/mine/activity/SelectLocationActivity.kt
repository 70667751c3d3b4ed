/*
 * Lets the user pick a place, either from up to ten stored recent picks or from keyword search
 * results fetched over the network, and returns that pick to the caller. Both sources fill the
 * same mData list that the adapter shows, so each load clears it, refills it and then notifies the
 * adapter. Typing is debounced for two seconds. Empty text reloads history and shows the clear
 * button, and other text requests suggestions and hides it. Tapping a row returns RESULT_OK with
 * its coordinates, name, adcode and district, stores it in history unless a row with the same name
 * exists, hides the keyboard and finishes.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.sysErr
import cn.sinata.xldutils_kotlin.utils.gone
import cn.sinata.xldutils_kotlin.utils.visible
import com.google.gson.JsonObject
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.custom.FullyLinearLayoutManager
import com.zalnetra.hxlsdx.database.AdHistoryManager
import com.zalnetra.hxlsdx.net.HttpManager
import com.zalnetra.hxlsdx.ui.mine.adapter.AddressAdapter
import com.zalnetra.hxlsdx.ui.mine.model.AddressModel
import com.zalnetra.hxlsdx.utils.extend.hideKeyborad
import com.jakewharton.rxbinding2.widget.RxTextView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_select_location.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SelectLocationActivity : TitleActivity() {
    lateinit var adapter: AddressAdapter
    /**
     * This list is handed to AddressAdapter and is never reassigned; history loads, searches and
     * clearing all change it in place before notifying the adapter.
     */
    var mData = ArrayList<AddressModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)
        gone(titleBar)
        //设置分割线
        val defaultItemDecoration = HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.dividing_line_color)
                .marginResId(R.dimen.activity_horizontal_margin, R.dimen.activity_horizontal_margin)
                .size(1).build()
        val manager = FullyLinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        manager.isSmoothScrollbarEnabled = true
        rv_history.layoutManager = manager
        rv_history.addItemDecoration(defaultItemDecoration)
        // The adapter is built over the still-empty list; init() fills it later.
        adapter = AddressAdapter(mData)
        rv_history.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The row can be a history entry or a search result, because both are stored in
                // mData.
                val tip = mData[position]
                val intent = Intent()
                intent.putExtra("latitude", tip.latitude)
                intent.putExtra("longitude", tip.longitude)
                intent.putExtra("location", tip.name)
                intent.putExtra("cityCode", tip.adcode)
                intent.putExtra("district", tip.district)
                setResult(Activity.RESULT_OK, intent)
                // The check by name keeps repeated picks out of history. A null adcode is saved as
                // an empty string.
                if (!AdHistoryManager.isHasSameData(this@SelectLocationActivity, tip.name))
                    AdHistoryManager.saveLocation(this@SelectLocationActivity, tip, tip.adcode ?: "")
                hideKeyborad(et_search_content)
                finish()
            }

        })
        // This must run after adapter is assigned, because init() notifies it and the lateinit
        // property would throw otherwise.
        init()
        initTextChanger()
    }

    override fun initEvent() {
        super.initEvent()
        right_btn.onClick {
            finish()
        }
        tv_clear.onClick {
            // This clears both the stored history table and the rows on screen.
            AdHistoryManager.clearTable(this@SelectLocationActivity)
            mData.clear()
            adapter.notifyDataSetChanged()
        }
    }

    private fun init() {
        // The stored history is read with the arguments 10 and an empty string.
        val locations = AdHistoryManager.getLocations(this@SelectLocationActivity, 10, "")
        mData.clear()
        mData.addAll(locations)
        adapter.notifyDataSetChanged()
        visible(tv_clear)
    }

    private fun initTextChanger() {
        // RxTextView.textChanges also emits the current text when subscribed, so the still-empty
        // box reloads history two seconds after start. For quick typing of "abc", only "abc"
        // reaches the consumer, two seconds after the last key.
        compositeDisposable.add(RxTextView.textChanges(et_search_content)
                .debounce(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (Consumer<CharSequence> {
                    if (TextUtils.isEmpty(it)) {
                        val locations = AdHistoryManager.getLocations(this@SelectLocationActivity, 10, "")
                        mData.clear()
                        mData.addAll(locations)
                        adapter.notifyDataSetChanged()
                        visible(tv_clear)
                    } else {
                        // Only searches hide the clear button, since it applies to history alone.
                        getInputAddress(it.toString())
                        gone(tv_clear)
                    }
                }))
    }

    private fun getInputAddress(keywords: String) {
        compositeDisposable.add(HttpManager.getInputAddress(keywords = keywords)
                .subscribe(object : Consumer<JsonObject> {
                    override fun accept(t: JsonObject) {
                        // This logs the raw response.
                        Log.e("--->", t.toString())
                        mData.clear()
                        // An answer without tips is an empty list.
                        val tips = t.getAsJsonArray("tips")
                        //解析返回的数据
                        tips?.forEach {
                            val tip = it.asJsonObject
                            // The name is read for every tip, before the filter below.
                            val name = tip.get("name").asString
                            //address是array则忽略
                            val isJsonArray = tip.get("address").isJsonArray
                            // Tips whose address is an array, or with no "lng,lat" point (a bus
                            // line, say), are skipped, so the list can be shorter than "tips".
                            if (!isJsonArray && tip.get("location")?.isJsonPrimitive == true && tip.get("location").asString.contains(",")) {
                                val address = tip.get("address").asString
                                val location = tip.get("location").asString
                                //location是经纬度
                                val point = location.split(",")
                                // For "120.1,30.2", point[0] is "120.1" and point[1] is "30.2".
                                // They are passed as point[1] then point[0].
                                val model = AddressModel(0, name, address, point[1], point[0], "")
                                // Search results get id 0 and an empty last field. They enter
                                // history only when one is tapped.
                                mData.add(model)
                            }
                        }
                        // This also runs when "tips" is missing, so the list is shown empty.
                        adapter.notifyDataSetChanged()
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // A failed search is only reported through sysErr, and the list keeps its
                        // previous rows.
                        sysErr(t.message)
                    }
                }))


    }
}
