/*
 * Shows an AMap map in one of two modes, chosen by the latitude extra of the launching intent.
 * Given a point, it only pins that point and hides the send button. Otherwise (type 1) it starts
 * periodic location behind a progress dialog and centres on the first fix. After that, each time
 * the user stops moving the map, it reverse-geocodes the camera target. Every successful geocode
 * updates the address text, the marker, lastLatLng and address, and sendLocation returns that
 * point and address to the caller.
 */
package com.hyphenate.easeui.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hyphenate.easeui.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class EaseMapActivity extends EaseBaseActivity implements AMapLocationListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "map";
    MapView mMapView = null;
    ProgressDialog progressDialog;
    private AMapLocationClient locationClient;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * 1 means pick mode, where no point was passed in; it stays 0 in display mode, which keeps
     * onCameraChangeFinish from starting geocodes.
     */
    private int type;
    private TextView tv_address;
    /**
     * Address that sendLocation returns; set by the first fix and then by each successful reverse
     * geocode.
     */
    private String address;
    Button sendButton = null;
    /**
     * Point that sendLocation returns; null until the first fix, which is how onLocationChanged
     * tells the first fix apart, and then overwritten with each camera target that regeocoder
     * queries.
     */
    LatLng lastLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_baidumap);
        View view_status_bar = findViewById(R.id.view_status_bar);
        initStatusBar(view_status_bar);
        mMapView = findViewById(R.id.mMapView);
        tv_address = findViewById(R.id.tv_address);
        sendButton = findViewById(R.id.btn_location_send);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        Intent intent = getIntent();
        double latitude = intent.getDoubleExtra("latitude", 0);
        // A missing extra defaults to 0, so an exact latitude of 0 is read as "no location" and
        // starts pick mode even if a longitude was given.
        if (latitude == 0) {
            type = 1;
            // no location received, locate the current position

            showMapWithLocationClient();

        } else {
            // show the location received
            double longitude = intent.getDoubleExtra("longitude", 0);
            // This local hides the field, so address stays null in display mode, where the send
            // button is hidden.
            String address = intent.getStringExtra("address");
            tv_address.setText(address);
            showMap(latitude, longitude, address);
        }
    }

    /**
     * Sets the given placeholder view's height to the system status_bar_height dimension; below
     * API 19, or when the resource is absent, the height becomes 0.
     */
    public void initStatusBar(View view) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            //获取status_bar_height资源的ID
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                //根据资源ID获取响应的尺寸值
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A fix that carries an error code (no permission, no signal) is no position to show.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            Log.d(TAG, "On location change received:" + location);
            Log.d(TAG, "addr:" + location.getAddress());
            // Sending is allowed once a good fix exists, because lastLatLng is set just below on
            // the first one.
            sendButton.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only the first fix moves the camera; a later periodic fix leaves the point the user
            // has moved the map to.
            if(lastLatLng == null){
                lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                address = location.getAddress();
                tv_address.setText(address);

                // Clears earlier markers so that only one pin shows.
                aMap.clear();
                MarkerOptions option = new MarkerOptions();
                option.position(lastLatLng);
                option.icon( BitmapDescriptorFactory.fromResource(R.drawable.icon_location_bg));
                option.draggable(true);
                aMap.addMarker(option);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 16F));

            }else{
                Log.d(TAG, "located already, skip refresh");
            }
        }
    }

    private void showMap(double latitude, double longitude, String address) {
        // Display mode registers no camera listener and no geocoder, so moving the map here
        // changes nothing.
        sendButton.setVisibility(View.GONE);
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions option = new MarkerOptions();
        option.position(latLng);
        option.icon( BitmapDescriptorFactory.fromResource(R.drawable.icon_location_bg));
        option.draggable(true);
        aMap.addMarker(option);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16F));
    }

    private void showMapWithLocationClient() {
        String message = getResources().getString(R.string.Making_sure_your_location);
        progressDialog = new ProgressDialog(this);
        // Only outside taps are blocked; the back key still cancels, and the cancel listener then
        // closes the activity.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d(TAG, "cancel retrieve location");
                finish();
            }
        });
        progressDialog.show();

        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option =new AMapLocationClientOption();
        option.setMockEnable(false);
        option.setNeedAddress(true);
        //设置定位间隔时间
        option.setInterval(30000);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(option);
        // Stops any running session before starting, so that the new option applies.
        if(locationClient.isStarted())
            locationClient.stopLocation();

        //启动定位
        locationClient.startLocation();

        locationClient.setLocationListener(this);

        // The camera listener and geocoder exist only in pick mode; regeocoder depends on
        // geocoderSearch being set here, which holds because onCameraChangeFinish calls it only
        // when type is 1.
        aMap.setOnCameraChangeListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // The location client is null in display mode, where it is never created.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
        locationClient = null;
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * Writes the point and address back into the launching intent under the same keys onCreate
     * reads, and returns it as RESULT_OK; the button is enabled only after a fix or a geocode has
     * set lastLatLng.
     */
    public void sendLocation(View view) {
        Intent intent = this.getIntent();
        intent.putExtra("latitude", lastLatLng.latitude);
        intent.putExtra("longitude", lastLatLng.longitude);
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if(type == 1){
            // Sending stays off until the geocode for the new target succeeds, so the old address
            // is never sent with the new point.
            sendButton.setEnabled(false);
            regeocoder(cameraPosition.target);
        }
    }
    /**
     * Asks for the address within 200 m of the point in AMap coordinates; the answer comes back
     * asynchronously in onRegeocodeSearched.
     */
    void regeocoder(LatLng latLng){
        // The point is stored before the answer arrives; on failure the address keeps its old
        // value, but sending stays disabled.
        lastLatLng = latLng;
        tv_address.setText("位置获取中...");
        LatLonPoint point = new LatLonPoint(latLng.latitude,latLng.longitude);
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(point,200.0f,GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int ec) {
        // 1000 is AMap's success code; a failed search has no result, and sending stays off.
        if (ec != 1000 || regeocodeResult == null) {
            tv_address.setText("位置获取失败");
            return;
        }
        sendButton.setEnabled(true);
        // The nearest POI title is preferred; with no POIs, the formatted street address is used
        // instead.
        List<PoiItem> items = regeocodeResult.getRegeocodeAddress().getPois();
        if(items.size() > 0) {
            address = items.get(0).getTitle();
        }else{
            address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        }
        tv_address.setText(address);

        aMap.clear();
        MarkerOptions option = new MarkerOptions();
        option.position(lastLatLng);
        option.icon( BitmapDescriptorFactory.fromResource(R.drawable.icon_location_bg));
        option.draggable(true);
        aMap.addMarker(option);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
