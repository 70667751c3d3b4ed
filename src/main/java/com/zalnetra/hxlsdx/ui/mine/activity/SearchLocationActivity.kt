/*
 * Lets the user pick a place on a map or a list and returns it to the caller as latitude,
 * longitude and location text. Turning on the map's location layer makes the map call activate,
 * which asks GaodeLocationUtil for the device position, moves the camera there and only then
 * attaches the camera-change listener. Each finished camera move runs an asynchronous POI search
 * around the map centre, and its results replace mData and refresh the list. Tapping a row, or an
 * OK result from SelectLocationActivity, ends in setResult, which returns RESULT_OK with the three
 * extras and finishes the activity.
 */
package com.zalnetra.hxlsdx.ui.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.sinata.xldutils_kotlin.activity.TitleActivity
import cn.sinata.xldutils_kotlin.adapter.BaseRecyclerAdapter
import cn.sinata.xldutils_kotlin.view.SwipeRefreshRecyclerLayout

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.mine.adapter.SeachAddressAdapter
import com.zalnetra.hxlsdx.ui.mine.model.SeachAddress
import com.zalnetra.hxlsdx.utils.Const
import com.zalnetra.hxlsdx.utils.GaodeLocationUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.activity_search_location.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk25.coroutines.onClick

class SearchLocationActivity : TitleActivity(), LocationSource, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener {

    private var mUiSettings: UiSettings? = null
    private var map: AMap? = null
    /**
     * Backing list handed to the adapter once; onPoiSearched clears and refills this same
     * instance, so assigning a new list here would leave the adapter showing stale rows.
     */
    private var mData: ArrayList<SeachAddress> = ArrayList()
    /**
     * Assigned in onCreate; onPoiSearched relies on it, which holds because searches start only
     * after the camera listener is attached from the location callback.
     */
    lateinit var adapter : SeachAddressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_location)
        // The MapView must get onCreate with the saved state before mapView.map is read on the
        // next lines.
        mapView.onCreate(savedInstanceState)
       setTitle("选择地址")
        map = mapView.map
        map!!.moveCamera(CameraUpdateFactory.zoomTo(16f))
        mUiSettings = map!!.getUiSettings()
        mUiSettings!!.setZoomControlsEnabled(false)
        mUiSettings!!.isMyLocationButtonEnabled=false


        // With this activity as location source, enabling the location layer below is what leads
        // the map to call activate and so start locating.
        map!!.setLocationSource(this)// 设置定位监听
        map!!.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        val item = HorizontalDividerItemDecoration.Builder(this).size(1)
                .color(ContextCompat.getColor(this, R.color.dividing_line_color)).build()

        rv_address.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        adapter = SeachAddressAdapter(mData)
        rv_address.setLayoutManager(LinearLayoutManager(this))
        rv_address.setAdapter(adapter)
        rv_address.addItemDecoration(item)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {

                // position indexes mData, so the tapped row maps to the most recent search result.
                mData.get(position).run {
                    setResult(lat,lng,address)
                }
            }
        })

    }


    override fun deactivate() {

    }

    override fun activate(listener: LocationSource.OnLocationChangedListener?) {

        // The map's listener is not used; the position arrives through GaodeLocationUtil's
        // callback instead.
        startLocation()

    }

    /**
     * 发起定位
     */
    private fun startLocation() {
        GaodeLocationUtil.getInstance(this).run {
            startLocation(object : GaodeLocationUtil.AMapLocationSuccessListener{
                override fun locationResult(amapLocation: AMapLocation) {
                    animateMap(amapLocation.latitude, amapLocation.longitude)
                    // The camera listener is attached only after the fix, so POI searches centre
                    // on the user's position rather than on the map's initial camera.
                    map!!.setOnCameraChangeListener(this@SearchLocationActivity)
                }

                override fun onError(errorCode: Int) {

                }
            })
        }

    }

    /**
     * 更新地图状态
     */
    private fun animateMap(latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)
        val cameraPosition = CameraPosition(latLng, 16f, 0f, 0f)
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        // moveCamera places the camera at once; the loaded listener replays the same update as an
        // animation when the map reports it has finished loading.
        map!!.setOnMapLoadedListener { map!!.animateCamera(cameraUpdate) }
        map!!.moveCamera(cameraUpdate)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun initEvent() {
        super.initEvent()
        tv_search.onClick {
            startActivityForResult<SelectLocationActivity>(Const.RequestCode.SELECT_ADD)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when all three match; a cancelled pick leaves this activity
        // open.
        if (data!=null&&resultCode==Activity.RESULT_OK && requestCode == Const.RequestCode.SELECT_ADD){

            // These extras are read as strings and parsed, so a missing or non-numeric value
            // throws here.
            val latitude = data.getStringExtra("latitude").toDouble()
            val longitude = data.getStringExtra("longitude").toDouble()
            val location = data.getStringExtra("location")
            setResult(latitude, longitude, location)
        }
    }

    /**
     * Latitude and longitude are put as Double extras, so the caller must read them as doubles
     * even though SelectLocationActivity sends strings.
     */
    private fun setResult(latitude: Double, longitude: Double, location: String?) {
        val intent = Intent()
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longitude)
        intent.putExtra("location", location)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {

    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // The non-null assertion throws if the map reports a null position.
        val target = cameraPosition?.target!!
        val latitude = target.latitude
        val longitude = target.longitude
        val latPoint = LatLonPoint(latitude, longitude)
        getAddress(latPoint)
    }

    /**
     * 获取地址信息
     */
    private fun getAddress(latLonPoint: LatLonPoint) {
        // Keyword, type and city are all empty, so only the 1000 m search bound set below limits
        // the results; at most 30 items from page 1 are requested.
        val query = PoiSearch.Query("", "", "")
        query.pageSize = 30
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(latLonPoint.latitude, latLonPoint.longitude), 1000)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, i: Int) {

    }

    /**
     * The result code is not checked; a null result or null POI list still clears mData, leaving
     * the list empty.
     */
    override fun onPoiSearched(poiResult: PoiResult?, i: Int) {

        val poiItems = poiResult?.pois

        mData.clear()
        if (poiItems != null) {
            for (item in poiItems) {
                val title = item.title
                val snippet = item.snippet

                val lat = item.latLonPoint.latitude
                val lng = item.latLonPoint.longitude

                mData.add(SeachAddress( title, snippet, lat, lng))
            }
        }
        adapter.notifyDataSetChanged()


    }


}
