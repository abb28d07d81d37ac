/*
 * Builds the home page: scan and report buttons, a four-column application grid, an advertisement
 * banner and a one-shot location fix. initView wires the views, getLocation starts the location
 * client, and setData registers LiveData observers on HomePageViewModel that push menu items,
 * red-dot state and banner data into the adapters. Guide-page results are written to the GreenDao
 * advertisement table, replacing earlier rows. The location client is kept in a field so that a
 * later getLocation call or onDestroy can release it.
 */
package com.dz.module_home.view.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Advertisement
import com.dz.module_home.view.activity.AdvDetailActivity
import com.dz.module_home.view.adapter.ApplicationListAdapter
import com.dz.module_home.view.adapter.BannerImageAdapter
import com.dz.module_home.view.adapter.WorkOrderCountAdapter
import com.dz.module_home.viewModel.HomePageViewModel
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.zh.module_home.R

class SchoolMainPageFragment : BaseFragment<HomePageViewModel>(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return "慧服务物业管理系统"
    }


    private var mWorkOrderCountAdapter: WorkOrderCountAdapter? = null

    private var mApplicationListAdapter: ApplicationListAdapter? = null

    /**
     * Assigned inside setBanner's also block, and its null state is what setBanner checks to
     * configure the banner only once.
     */
    private var imageAdapter: BannerImageAdapter? = null

    override fun initView() {

        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener(this@SchoolMainPageFragment)
        requireView().findViewById<ImageView>(R.id.iv_take_photo).setOnClickListener(this@SchoolMainPageFragment)

        requireView().findViewById<RecyclerView>(R.id.app_container).layoutManager = GridLayoutManager(requireContext(), 4)

        mApplicationListAdapter = ApplicationListAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.app_container).adapter = mApplicationListAdapter
        // setBanner runs before setData so imageAdapter already exists when the advertisement
        // observer delivers data; otherwise the null-safe refreshData call would be skipped.
        setBanner()

        getLocation()
        setData()
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_module_home_school_page
    }

    override fun createViewModule(): HomePageViewModel {
        return ViewModelProvider(this).get(HomePageViewModel::class.java)
    }

    override fun initData() {

    }

    private fun setData() {
        observeWorkOrderCountList()
        observeAdvertisementList()
        observeGuidePageList()
        observeUserInfo()
        observeMenuList()

        observeRedDot()
    }

    private fun observeRedDot() {
        mViewModel?.redDot?.observe(this, Observer {
            mApplicationListAdapter?.setDot(it)
        })
    }

    private fun observeMenuList() {
        mViewModel?.menuList?.observe(this, Observer {
            mApplicationListAdapter?.setData(it)
        })
    }


    private fun setBanner() {
        // The banner starts with an empty list, and later content arrives only through refreshData
        // in observeAdvertisementList.
        if (imageAdapter == null) {
            requireView().findViewById<Banner<Advertisement, BannerImageAdapter>>(R.id.banner)
                .setAdapter(BannerImageAdapter(ArrayList()).also { imageAdapter = it })
                .addBannerLifecycleObserver(this)
                .setIndicator(CircleIndicator(requireActivity()))
                .setOnBannerListener { data, _ ->
                    val intent = Intent(requireContext(), AdvDetailActivity::class.java)
                    // The click handler casts the item to Advertisement and passes its id, link
                    // and title to AdvDetailActivity as the extras id, adImgLink and adImgTitle.
                    intent.putExtra("id", (data as Advertisement).id)
                    intent.putExtra("adImgLink", data.adImgLink)
                    intent.putExtra("adImgTitle", data.adImgTitle)
                    startActivity(intent)
                }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Opens the scan screen by route with scanType set to login; the report button below
            // opens the repair-report route with no extras.
            R.id.iv_scan -> {
                ARouter.getInstance()
                    .build("/hms_scan/CaptureActivity")
                    .withString("scanType","login")
                    .navigation()
            }
            R.id.iv_take_photo->{
                ARouter.getInstance()
                    .build("/module_work_order/ReportRepairActivity")
                    .navigation()
            }
        }
    }

    private fun observeGuidePageList() {
        mViewModel?.guidePageList?.observe(this, Observer {

            // Deleting before inserting replaces the cached advertisements as a whole, and a
            // response without a list leaves the table empty rather than keeping the old rows.
            // insertInTx writes the batch in one transaction.
            GreenDaoManager.getInstance(this.context).session.advertisementDao.deleteAll()

            if (it.data?.list != null)

                GreenDaoManager.getInstance(this.context).session.advertisementDao.insertInTx(it.data?.list)
        })
    }

    private fun observeWorkOrderCountList() {
        mViewModel?.workOrderCountList?.observe(this, Observer {
            mWorkOrderCountAdapter?.setData(it)
        })
    }

    private fun observeAdvertisementList() {
        mViewModel?.advertisementList?.observe(this, Observer {
            // A null list skips refreshData, so the banner keeps showing its previous items.
            if (it.data?.list != null)
            imageAdapter?.refreshData(it.data?.list!!)
        })
    }

    /**
     * 获取用户信息
     */
    private fun observeUserInfo() {
        mViewModel?.userInfo?.observe(this, Observer {

        })

    }

  private fun observeMenuListTest() {}


    private var locationClient: AMapLocationClient? = null

    private fun getLocation() {
        // Destroying any earlier client first keeps at most one location client alive when
        // getLocation runs again.
        locationClient?.onDestroy()
        val mLocationClient = AMapLocationClient(requireActivity())
        locationClient = mLocationClient
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // Once-location mode requests a single fix rather than continuous updates.
        mLocationOption.isOnceLocation = true

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        //设置定位监听
        mLocationClient.setLocationListener { location ->
            if (location == null || location.errorCode != 0) return@setLocationListener
            // A null location or a non-zero errorCode is dropped by the guard above. A good fix
            // sends its adCode for the weather lookup, and latitude and longitude as strings, so
            // 31.23 becomes "31.23".
            mViewModel?.getWeatherInfo(location.adCode)
            mViewModel?.saveUserPosition(location.latitude.toString(),location.longitude.toString())
        }

        //启动定位
        mLocationClient.startLocation()
    }

    override fun onRefresh() {
        // Refresh reloads only the project list; weather and location are not requested again.
        mViewModel?.loadProjectList()
    }

    override fun onDestroy() {
        // The client is stopped and destroyed before super.onDestroy, and the field is cleared so
        // no reference to it outlives the fragment.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
    }

}
