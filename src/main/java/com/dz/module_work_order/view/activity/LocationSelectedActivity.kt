/*
 * Lets the user pick a building, either from the map or from a paged list, and returns the pick to
 * the caller through setResult. A location client started via the map's LocationSource hook
 * centres the camera on the first good fix. Each time the camera stops, a coordinate query fills
 * the list, while choosing a city or pressing search runs an area-and-name query instead. The view
 * model's currentInterface records which query ran last, so pull-to-refresh and load-more repeat
 * the same one. isRefresh tells the adapter's update whether the new page starts a fresh list or
 * follows the current one.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.UiSettings
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.OnLoadMoreListener
import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.LocationSelectedAdapter
import com.dz.module_work_order.view.dialog.LocationSelectedDialog
import com.dz.module_work_order.viewModel.LocationSelectedViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_module_work_order_location_selected.*

import java.io.Serializable

/**
 * Other modules open this screen by this route path rather than by class reference.
 */
@Route(path = "/module_work_order/LocationSelectedActivity")
class LocationSelectedActivity : BaseActivity<LocationSelectedViewModel>(),
    LocationSource, AMapLocationListener,
    AMap.OnMapLoadedListener, AMap.OnCameraChangeListener,
    View.OnClickListener, View.OnFocusChangeListener,
    SwipeRefreshLayout.OnRefreshListener {

    // ----------------------------------------- Base Methods -----------------------------------------
    override fun setTitle() = ""

    override fun isHaveTitles() = false

    override fun isHaveStatus() = false

    override fun createViewModule(): LocationSelectedViewModel {
        return ViewModelProvider(this).get(LocationSelectedViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_location_selected
    }

    // -------------------------------------------- Properties ---------------------------------------------
    // 高德地图
    private var aMap: AMap? = null

    // 地图滑动state
    private var behavior: BottomSheetBehavior<View>? = null

    // 图标与地图上边的距离
    private var marginHeight = 200

    // 城市List
    private var locationDialog: LocationSelectedDialog? = null

    // 经纬度
    private var latitude: Double? = null
    /**
     * Both coordinates stay null until the first successful fix, and onLocationChanged uses that
     * null pair as its gate; they are never reset afterwards.
     */
    private var longitude: Double? = null

    //图钉对象
    private lateinit var mPositionMark: Marker
    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null
    //声明AMapLocationClientOption对象
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Taken from the map in init, and only when aMap was still null there.
     */
    var mUiSettings: UiSettings? = null
    /**
     * Built in initView, which runs before any observer can push data into it.
     */
    private var mLocationSelectedAdapter: LocationSelectedAdapter? = null


    // 生命周期  -----------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView must receive onCreate before init reads mapView.map, so this call has to
        // come before init.
        mapView.onCreate(savedInstanceState)
        init()
    }

    override fun initView() {
        // Converts 200dp to pixels for the current screen, replacing the 200 default; onSlide uses
        // this value to size the map shift.
        marginHeight = dip2px(this@LocationSelectedActivity, 200f)
        // The bottom-sheet behaviour is attached to the fab view, so every state change in this
        // class moves that view.
        behavior = BottomSheetBehavior.from<View>(fab)
        behavior?.setBottomSheetCallback(MapBottomSheetCallback())
        rc_container.layoutManager = LinearLayoutManager(this@LocationSelectedActivity)
        mLocationSelectedAdapter = LocationSelectedAdapter(this@LocationSelectedActivity)
        rc_container.adapter = mLocationSelectedAdapter
        // Scrolling near the end of the list asks OnSwipeRefreshLayoutScroller for the next page.
        rc_container.setOnScrollListener(OnSwipeRefreshLayoutScroller())
        et_search.setOnFocusChangeListener(this)
        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_city.setOnClickListener(this)
        iv_down.setOnClickListener(this)
        et_search.setOnClickListener(this)
        // 选中位置后返回结果
        mLocationSelectedAdapter?.setOnLocationClickListener {
            val intent = Intent()
            // 如果是从发布工单界面跳转过来的, 则返回楼宇ID和名称
            if (mViewModel?.origin == "release") {
                // it is the position of the tapped item in the adapter's current data.
                intent.putExtra("buildingId", mLocationSelectedAdapter!!.getData()[it].id)
                intent.putExtra("buildingName", mLocationSelectedAdapter!!.getData()[it].name)
            } else {
                // When the caller is not the release screen, the whole item is returned as a
                // Serializable instead of just its id and name.
                intent.putExtra("selectedLocation", mLocationSelectedAdapter!!.getData()[it] as Serializable)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Toggling the project filter clears the search text and reloads page 1 by coordinates,
        // passing the box's new checked state.
        is_selected_project?.setOnClickListener {
            et_search.setText("")
            mViewModel?.currentInterface = "getBuildInfoPageByLatLon"
            mViewModel?.isRefresh = true
            mViewModel?.getBuildInfoPageByLatLon(
                1,
                mViewModel?.latitude,
                mViewModel?.longitude,
                is_selected_project.isChecked
            )
        }
    }

    /**
     * 地图初始化
     */
    private fun init() {
        // The map and its settings are fetched only once, so a second call reuses the same
        // instance.
        if (aMap == null) {
            aMap = mapView.map
            mUiSettings = aMap?.uiSettings
        }
        mUiSettings?.isZoomControlsEnabled = false
        // Registering this activity as the location source lets the map call activate and
        // deactivate, and those two calls start and stop the location client.
        aMap!!.setLocationSource(this)
        aMap!!.isMyLocationEnabled = true
        aMap!!.setOnCameraChangeListener(this)
        aMap!!.setOnMapLoadedListener(this)
    }

    override fun initData() {
        // Coordinates arrive as strings, and they go straight to the view model's query methods as
        // strings.
        mViewModel?.latitude = intent.extras?.getString("latitude")
        mViewModel?.longitude = intent.extras?.getString("longitude")
        mViewModel?.origin = intent.extras?.getString("origin").orEmpty()
        // Callers marked "release" cannot use the project filter, so the toggle is hidden and
        // cannot be touched; its checked state is still sent with every query.
        if (mViewModel?.origin == "release") {
            is_selected_project.isClickable = false
            is_selected_project.isFocusable = false
            is_selected_project.isFocusableInTouchMode = false
            is_selected_project.visibility = View.INVISIBLE
        }
        // The first list load uses the coordinates from the intent, before any location fix or
        // camera move.
        mViewModel?.getProjectList(
            mViewModel?.latitude,
            mViewModel?.longitude,
            is_selected_project.isChecked
        )
        // These observers are attached after the first request, but LiveData still hands over its
        // latest value once the activity is active.
        observeLocationList()
        observeCityList()
        observeFailureMessage()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun observeFailureMessage() {
        // Any failure only closes the loading dialog and calls normal(); the list keeps whatever
        // it showed before.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            normal()
        }
    }

    /**
     * 获取项目列表
     */
    private fun observeLocationList() {
        // A null emission is ignored, so the list is left as it was.
        mViewModel?.locationList?.observe(this) {
            if (it != null) {
                mLocationSelectedAdapter?.update(it, mViewModel?.isRefresh)
            }
        }
    }

    /**
     * 获取城市列表
     */
    private fun observeCityList() {
        mViewModel?.cityList?.observe(this) {
            // Each new city list replaces the dialog with one built from that list; the dialog is
            // not shown here.
            locationDialog = LocationSelectedDialog(this@LocationSelectedActivity, it)
            locationDialog?.setListener { _, city, _, lat, lon, adCode ->
                tv_city.text = city?.name
                // The picked city's coordinates and area code become the base for later refresh
                // and load-more calls.
                mViewModel?.latitude = lat
                mViewModel?.longitude = lon
                mViewModel?.areaId = adCode
                mViewModel?.isRefresh = true
                mViewModel?.currentInterface = "getPageBuildByAreaAndName"
                // Choosing a city always starts again at page 1 of the area-and-name query and
                // keeps the current search text.
                mViewModel?.getPageBuildByAreaAndName(
                    1,
                    mViewModel?.areaId!!,
                    et_search.text.toString().trim(),
                    is_selected_project.isChecked
                )
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.et_search -> {
                behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
            R.id.iv_down -> {
                behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            // With no city list loaded, a tap only starts the fetch; the observer then builds the
            // dialog, and a later tap shows it.
            R.id.tv_city -> {
                val cities = mViewModel?.cityList?.value
                if (cities.isNullOrEmpty()) {
                    mViewModel?.getAreaList()
                } else if (locationDialog != null) {
                    locationDialog?.show()
                } else {
                    locationDialog = LocationSelectedDialog(this@LocationSelectedActivity, cities)
                }
            }
            R.id.tv_search -> {
                // areaId comes from the first location fix or from a city pick, so the search is
                // blocked until one of the two has happened.
                if (mViewModel?.areaId == null) {
                    snackBar("请先选择城市")
                    return
                }
                mViewModel?.isRefresh = true
                mViewModel?.currentInterface = "getPageBuildByAreaAndName"
                mViewModel?.getPageBuildByAreaAndName(
                    1,
                    mViewModel?.areaId!!,
                    et_search.text.toString().trim(),
                    is_selected_project.isChecked
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onLocationChanged(p0: AMapLocation?) {
        // An errorCode of 0 marks a successful fix; every other code, and a null result, goes to
        // the error log.
        if (p0 != null && p0.errorCode == 0) {
            /**
             * 只处理首次定位结果
             */
            if (latitude == null && longitude == null) {
                latitude = p0.latitude
                longitude = p0.longitude
                aMap!!.invalidate()
                tv_city.text = p0.city
                // Storing the fix's adCode as areaId lets a search run without the user picking a
                // city first.
                mViewModel?.areaId = p0.adCode
                // Centres the camera on the fix at zoom 16 with no tilt and no rotation.
                aMap!!.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            LatLng(
                                p0.latitude,
                                p0.longitude
                            ), 16f, 0f, 0f
                        )
                    )
                )
            }
        } else {
            // A failed fix is only logged; the camera and the list stay as they are.
            Log.e(
                "AmapErr",
                "定位失败," + p0?.errorCode + ": " + p0?.errorInfo
            )
        }
    }

    /**
     * The listener passed in is not kept; fixes reach this class through onLocationChanged,
     * because the client's listener is set to this activity.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        // The null check means repeated activate calls start only one client.
        if (mLocationClient == null) {
            //初始化定位
            mLocationClient = AMapLocationClient(this)
            //初始化AMapLocationClientOption对象
            mLocationOption = AMapLocationClientOption()
            //设置定位回调监听
            mLocationClient?.setLocationListener(this)

            //设置为高精度定位模式
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置定位参数
            mLocationClient?.setLocationOption(mLocationOption)
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            //注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            //在定位结束后，在合适的生命周期调用onDestroy()方法
            //在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationClient?.startLocation()
        }
    }

    /**
     * Stopping and then destroying the client, and clearing the field, lets a later activate build
     * a new one.
     */
    override fun deactivate() {
        if (mLocationClient != null) {
            mLocationClient?.stopLocation()
            mLocationClient?.onDestroy()
        }
        mLocationClient = null
    }

    /**
     * The lifecycle methods from here on pass each event to the MapView, which needs them to
     * manage its own state.
     */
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

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * The pin is added at 0,0 and then fixed to the centre of the map view in pixels, so it stays
     * in the middle while the map pans and always marks the camera target.
     */
    override fun onMapLoaded() {
        //定义Maker坐标点
        val latLng = LatLng(0.0, 0.0)
        //构建MarkerOption，用于在地图上添加Marker
        val markerOptions = MarkerOptions()
        markerOptions.anchor(0.5f, 0.5f)
            .position(latLng)
            .icon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.icon_module_work_order_location
                    )
                )
            )
        //在地图上添加Marker，并显示
        mPositionMark = aMap!!.addMarker(markerOptions)
        mPositionMark.showInfoWindow()
        mPositionMark.setPositionByPixels(mapView.width / 2, mapView.height / 2)
    }

    /**
     * Nothing happens while the camera moves; the list is queried only once the camera stops.
     */
    override fun onCameraChange(cameraPosition: CameraPosition?) {}

    @SuppressLint("NotifyDataSetChanged")
    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // A null position still reaches Geo, which then converts the missing coordinates to text.
        Geo(cameraPosition?.target)
    }

    /*
     * 根据坐标获取楼宇列表
     */
    private fun Geo(latlng: LatLng?) {
        // Marking the coordinate query as current makes refresh and load-more follow this branch.
        mViewModel?.currentInterface = "getBuildInfoPageByLatLon"
        mViewModel?.isRefresh = true
        mViewModel?.getBuildInfoPageByLatLon(
            1,
            latlng?.latitude.toString(),
            latlng?.longitude.toString(),
            is_selected_project.isChecked
        )
    }

    @SuppressLint("ObsoleteSdkInt")
    fun jumpPoint(marker: Marker) {
        // Animates the marker dropping onto its position: it starts 100 pixels above on screen and
        // falls with a bounce over 1000 ms.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj = aMap!!.projection
        val markerLatlng: LatLng = marker.position
        val markerPoint = proj.toScreenLocation(markerLatlng)
        markerPoint.offset(0, -100)
        val startLatlng = proj.fromScreenLocation(markerPoint)
        val duration: Long = 1000
        val interpolator: Interpolator = BounceInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // t is the bounced fraction of time passed; at elapsed 0, t is 0 and the marker
                // sits at the raised start point.
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration.toFloat())
                // Blends linearly from the start point toward the marker's real position, so at t
                // = 1 it lands exactly on markerLatlng.
                val lng = t * markerLatlng.longitude + (1 - t) * startLatlng.longitude
                val lat = t * markerLatlng.latitude + (1 - t) * startLatlng.latitude
                marker.position = LatLng(lat, lng)
                // Re-posts itself about every 16 ms, roughly one frame, until the interpolated
                // value reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Focusing the search field expands the sheet, the same as tapping it.
        if (hasFocus) {
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onRefresh() {
        mViewModel?.isRefresh = true
        // Any other value of currentInterface, including one that was never set, falls back to the
        // coordinate query.
        if (mViewModel?.currentInterface == "getPageBuildByAreaAndName") {
            mViewModel?.getPageBuildByAreaAndName(
                1,
                mViewModel?.areaId!!,
                et_search.text.toString().trim(),
                is_selected_project.isChecked
            )
        } else {
            mViewModel?.getBuildInfoPageByLatLon(
                1,
                mViewModel?.latitude,
                mViewModel?.longitude,
                is_selected_project.isChecked
            )
        }
    }

    /**
     * 加载更多回调
     */
    @SuppressLint("NotifyDataSetChanged")
    inner class OnSwipeRefreshLayoutScroller : OnLoadMoreListener() {
        /**
         * Runs only while the view model reports more pages. For example, with current at 2 it
         * asks for page 3, and isRefresh false tells the adapter this page continues the list.
         */
        override fun onLoading(countItem: Int, lastItem: Int) {
            if (mViewModel?.haveMore == true) {
                mViewModel?.isRefresh = false
                val page = mViewModel?.current!! + 1
                if (mViewModel?.currentInterface == "getPageBuildByAreaAndName") {
                    mViewModel?.getPageBuildByAreaAndName(
                        page,
                        mViewModel?.areaId!!,
                        et_search.text.toString().trim(),
                        is_selected_project.isChecked
                    )
                } else {
                    mViewModel?.getBuildInfoPageByLatLon(
                        page,
                        mViewModel?.latitude,
                        mViewModel?.longitude,
                        is_selected_project.isChecked
                    )
                }
            }
        }
    }

    inner class MapBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        /**
         * State changes need no handling; the map only follows the slide offset.
         */
        override fun onStateChanged(view: View, i: Int) {

        }

        /**
         * v runs from 0 when collapsed to 1 when expanded, and the map is pulled up by half of
         * marginHeight times v. With marginHeight at 600 px and v at 0.5, the offset is 150, so
         * topMargin becomes -150.
         */
        override fun onSlide(view: View, v: Float) {
            val offset: Float = v * marginHeight / 2
            (mapView.layoutParams as CoordinatorLayout.LayoutParams).topMargin =
                -offset.toInt()
            // Setting the layout params again makes the view lay out with the new margin.
            mapView.layoutParams = mapView.layoutParams
        }

    }

}
