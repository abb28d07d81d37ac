/*
 * Drives the home page screen: it wires click handlers, grids and two carousels to views, then
 * subscribes to the view model's live data so each response updates its part of the page. A
 * one-shot location fix feeds the weather request and the saved user position, pull-to-refresh
 * reloads the project list, and several observers stop the refresh spinner when their data or a
 * failure arrives. Choosing a project in the drop-down saves it through PreferenceManager and
 * requests the advertisement, notice, staff and home counts again. Adapters are created in
 * initView before the observers are registered, because the observers only push data into adapters
 * that already exist.
 */
package com.dz.module_home.view.fragment

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.bumptech.glide.Glide
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.CircleImageView
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.Advertisement
import com.dz.module_database.home.Project
import com.dz.module_home.bean.GetAdvListResponse
import com.dz.module_home.bean.GetWeatherInfoResponse
import com.dz.module_home.bean.NoticeBean
import com.dz.module_home.bean.StaffBean
import com.dz.module_home.bean.WorkOrderCount
import com.dz.module_home.view.activity.AdvDetailActivity
import com.dz.module_home.view.activity.NoticeDetailActivity
import com.dz.module_home.view.activity.NoticeListActivity
import com.dz.module_home.view.activity.StaffRankingActivity
import com.dz.module_home.view.activity.TXCActivity
import com.dz.module_home.view.adapter.ApplicationListAdapter
import com.dz.module_home.view.adapter.BannerImageAdapter
import com.dz.module_home.view.adapter.NoticeAdapter
import com.dz.module_home.view.adapter.ProjectPopAdapter
import com.dz.module_home.view.adapter.WorkOrderCountAdapter
import com.dz.module_home.viewModel.HomePageViewModel
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.ZoomOutPageTransformer
import com.zh.module_home.R

/**
 * Acts as its own click listener for the tappable views registered in initView and as the
 * swipe-refresh listener, so onClick and onRefresh receive all those events.
 */
class HomePageFragment : BaseFragment<HomePageViewModel>(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Carousel adapter for advertisements, created once in setBanner and later filled by
     * observeAdvertisementList, which skips the update while it is null.
     */
    private var imageAdapter: BannerImageAdapter? = null
    /**
     * Adapter for the four-column work-order count grid; it is also told the selected time range
     * so it matches the counts requested from the view model.
     */
    private var mWorkOrderCountAdapter: WorkOrderCountAdapter? = null
    /**
     * Vertical notice carousel adapter, created once in setBanner and refreshed by
     * observeNoticeList.
     */
    private var noticeAdapter: NoticeAdapter? = null
    /**
     * Kept so the previous client can be released when getLocation runs again, and so onDestroy
     * can release the last one.
     */
    private var locationClient: AMapLocationClient? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_home_home_page
    }

    override fun createViewModule(): HomePageViewModel {
        // The provider is given this fragment as owner, so the view model is scoped to the
        // fragment rather than shared with the host activity.
        return ViewModelProvider(this).get(HomePageViewModel::class.java)
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_location).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.add_work_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.notice_detail).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_month).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_weekend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_day).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.article).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more_staff).setOnClickListener(this)
        requireView().findViewById<View>(R.id.staff_bg).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_project).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.work_order_count_container).layoutManager =
            GridLayoutManager(requireContext(), 4)
        mWorkOrderCountAdapter = WorkOrderCountAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.work_order_count_container).adapter =
            mWorkOrderCountAdapter

        // A pull-down gesture calls onRefresh on this fragment.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(this)

        requireView().findViewById<RecyclerView>(R.id.app_container).layoutManager =
            GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.app_container).adapter =
            ApplicationListAdapter(requireContext())

        // setBanner must run before setData: the observers registered there push lists into
        // imageAdapter and noticeAdapter through safe calls, so data arriving before the adapters
        // exist would be silently dropped.
        setBanner()

        // The location request runs asynchronously; its callback starts the weather request, whose
        // result is shown by addWeatherInfoObserve.
        getLocation()
        setData()
    }

    /**
     * Every observer is bound to the fragment through this, so updates arrive only while the
     * fragment is started and the observers are removed when it is destroyed.
     */
    private fun setData() {
        addWeatherInfoObserve()
        observeProjectList()
        observeWorkOrderCountList()
        observeNoticeList()
        observeFailureMessage()
        observeAdvertisementList()
        observeGuidePageList()
        observeStaffList()
        observeUserInfo()
    }


    /**
     * The null checks mean each carousel gets its adapter and click handler only the first time
     * this runs; both adapters start with empty lists until the observers supply data.
     */
    private fun setBanner() {
        if (imageAdapter == null) {
            requireView().findViewById<Banner<Advertisement, BannerImageAdapter>>(R.id.banner)
                .setAdapter(BannerImageAdapter(ArrayList()).also {
                    imageAdapter = it
                })
                .addBannerLifecycleObserver(this)
                .setIndicator(CircleIndicator(requireActivity()))
                .setOnBannerListener { bean, position ->
                    val intent =
                        Intent(
                            requireContext(),
                            AdvDetailActivity::class.java
                        )
                    // The clicked item is cast to Advertisement, and its id, image link and title
                    // are passed as extras for AdvDetailActivity.
                    val bean = bean as Advertisement
                    intent.putExtra("id", bean.id)
                    intent.putExtra("adImgLink", bean.adImgLink)
                    intent.putExtra("adImgTitle", bean.adImgTitle)
                    startActivity(intent)
                }
        }
        if (noticeAdapter == null) {
            requireView().findViewById<Banner<NoticeBean, NoticeAdapter>>(R.id.notice_banner)
                .setAdapter(NoticeAdapter(ArrayList()).also {
                    noticeAdapter = it
                })
                .setOrientation(Banner.VERTICAL)
                .setPageTransformer(ZoomOutPageTransformer())
                .setOnBannerListener { `object`, position ->
                    val intent = Intent(
                        requireContext(),
                        NoticeDetailActivity::class.java
                    )
                    // Only the notice id comes from the clicked item; the URL is read from the
                    // view model, so it is null when mViewModel is null.
                    intent.putExtra("noticeId", (`object` as NoticeBean).id)
                    intent.putExtra("noticeUrl", mViewModel?.noticeUrl)
                    startActivity(intent)
                }
        }
    }

    override fun initData() {
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    /**
     * Dispatches on the view id; a null view or an id that is not listed does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_scan -> {
                // Opens the scanner screen by its route, passing scanType set to login.
                ARouter.getInstance().build("/hms_scan/CaptureActivity")
                    .withString("scanType", "login").navigation()
            }
            R.id.tv_location -> {

            }
            R.id.add_work_order -> {
                ARouter.getInstance().build("/module_work_order/XReportRepairActivity").navigation()
            }
            R.id.notice_detail -> {
                startActivity(
                    Intent(
                        requireContext(),
                        NoticeListActivity::class.java
                    )
                )
            }
            // The three range buttons act as one segmented control: each branch restyles all three
            // so only the tapped one is highlighted with white text, then passes the same code to
            // both the view model and the adapter, here 3 for tv_month.
            R.id.tv_month -> {
                requireView().findViewById<TextView>(R.id.tv_month)
                    .setBackgroundResource(R.drawable.corner_x5_blue_right_two)
                requireView().findViewById<TextView>(R.id.tv_weekend)
                    .setBackgroundColor(0xFFE5F3FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_day)
                    .setBackgroundResource(R.drawable.corner_x5_blue_left_one)
                requireView().findViewById<TextView>(R.id.tv_month)
                    .setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.tv_weekend)
                    .setTextColor(0xFF5077FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_day)
                    .setTextColor(0xFF5077FF.toInt())
                mViewModel?.appHome(3)
                mWorkOrderCountAdapter?.setTimeRange(3)
            }
            // Same pattern as the month branch, here highlighting tv_weekend and sending 2 to both
            // the view model and the adapter.
            R.id.tv_weekend -> {
                requireView().findViewById<TextView>(R.id.tv_month)
                    .setBackgroundResource(R.drawable.corner_x5_blue_right_one)
                requireView().findViewById<TextView>(R.id.tv_weekend)
                    .setBackgroundColor(0xFF5077FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_day)
                    .setBackgroundResource(R.drawable.corner_x5_blue_left_one)
                requireView().findViewById<TextView>(R.id.tv_month)
                    .setTextColor(0xFF5077FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_weekend)
                    .setTextColor(Color.WHITE)
                requireView().findViewById<TextView>(R.id.tv_day)
                    .setTextColor(0xFF5077FF.toInt())
                mViewModel?.appHome(2)
                mWorkOrderCountAdapter?.setTimeRange(2)
            }
            // Same pattern again, highlighting tv_day and sending 1.
            R.id.tv_day -> {
                requireView().findViewById<TextView>(R.id.tv_month)
                    .setBackgroundResource(R.drawable.corner_x5_blue_right_one)
                requireView().findViewById<TextView>(R.id.tv_weekend)
                    .setBackgroundColor(0xFFE5F3FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_day)
                    .setBackgroundResource(R.drawable.corner_x5_blue_left_two)
                requireView().findViewById<TextView>(R.id.tv_month)
                    .setTextColor(0xFF5077FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_weekend)
                    .setTextColor(0xFF5077FF.toInt())
                requireView().findViewById<TextView>(R.id.tv_day)
                    .setTextColor(Color.WHITE)
                mViewModel?.appHome(1)
                mWorkOrderCountAdapter?.setTimeRange(1)
            }
            R.id.article -> {
                startActivity(
                    Intent(
                        requireContext(),
                        TXCActivity::class.java
                    )
                )
            }
            R.id.tv_project -> {
                // The drop-down is anchored to the top bar background, so it opens below that bar
                // and matches its width.
                showProjectDialog(requireView().findViewById(R.id.top_bar_bg))
            }
            // Both the link text and the staff podium background open the ranking screen.
            R.id.tv_more_staff, R.id.staff_bg -> {
                startActivity(
                    Intent(
                        requireContext(),
                        StaffRankingActivity::class.java
                    )
                )
            }
        }
    }

    /**
     * 项目列表弹框
     */
    private fun showProjectDialog(v: View) {
        val view = View.inflate(requireContext(), R.layout.pop_module_home_project, null)
        // The popup takes the anchor's width and only as much height as its content needs; a tap
        // outside it closes it.
        val window = PopupWindow(v.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.contentView = view
        window.isOutsideTouchable = true
        window.showAsDropDown(v)

        val rcContainer = view.findViewById<RecyclerView>(R.id.rc_container)
        val viewBg = view.findViewById<View>(R.id.view_bg)
        rcContainer.layoutManager = LinearLayoutManager(requireContext())
        // The list is read once from the view model's current value; if no project list has been
        // loaded yet, the adapter stays null and the popup shows an empty list.
        val adapter = mViewModel?.projectList?.value?.run { ProjectPopAdapter(requireContext(), this) }
        rcContainer.adapter = adapter
        rcContainer.isNestedScrollingEnabled = false
        // Pre-selects the projects saved as default, so the popup opens on the current choice.
        adapter?.setSelectedProjectIds(PreferenceManager.getDefaultProjectId())
        // The backdrop and the cancel button both close the popup without saving anything.
        viewBg.setOnClickListener { window.dismiss() }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { window.dismiss() }
        // Confirm saves the choice and reloads the page data; with no adapter it only closes the
        // popup.
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            if (adapter == null) {
                window.dismiss()
                return@setOnClickListener
            }
            // The ids and name are saved before the label is set, so observeProjectList, which
            // shows the stored name, agrees with the label written just below.
            PreferenceManager.setDefaultProjectId(
                adapter?.getSelectedProjects()!!
            )
            PreferenceManager.setDefaultProjectName(adapter.selectedProjectName)
            requireView().findViewById<TextView>(R.id.tv_project)
                .setText(adapter.selectedProjectName)
            // 刷新当前项目所有数据
            mViewModel?.userSet(adapter.getSelectedProjects())
            // appHome is called without a range here, unlike the range buttons, which pass 1, 2 or
            // 3; the button highlighting is left unchanged.
            mViewModel?.getAdvList()
            mViewModel?.loadNoticeList()
            mViewModel?.getStaffRankByWorkHour()
            mViewModel?.appHome()

            window.dismiss()
        }
    }

    private fun observeFailureMessage() {
        // Any failure ends the refresh spinner and the loading dialog before normal() is called;
        // only the no_staff message changes visible content.
        mViewModel?.failureMessage?.observe(this, object : Observer<String> {
            override fun onChanged(message: String) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    .setRefreshing(false)
                dismissLoadingDialog()
                normal()
                // The no-staff placeholder shown here is hidden again only when observeStaffList
                // receives a non-empty list.
                if (message == "no_staff") {
                    requireView().findViewById<TextView>(R.id.tv_no_staff).visibility =
                        View.VISIBLE
                }
            }
        })
    }

    private fun observeProjectList() {
        mViewModel?.projectList?.observe(this, object : Observer<ArrayList<Project>> {
            override fun onChanged(projectList: ArrayList<Project>) {
                // The delivered list is not used: the label shows the default project name stored
                // in PreferenceManager, which is what the project popup last saved.
                requireView().findViewById<TextView>(R.id.tv_project)
                    .setText(PreferenceManager.getDefaultProjectName())
            }
        })
    }

    private fun addWeatherInfoObserve() {
        mViewModel?.weatherInfo?.observe(this, object : Observer<GetWeatherInfoResponse> {
            override fun onChanged(response: GetWeatherInfoResponse) {
                Log.i("", "")
                // Only the first live entry is shown; a null or empty lives list leaves both
                // labels unchanged.
                if (response.lives != null && response.lives.size > 0) {
                    requireView().findViewById<TextView>(R.id.tv_location)
                        .setText(response.lives[0].city)
                    // Weather and temperature are joined with no separator, so weather Sunny with
                    // temperature 25 displays as Sunny25°C.
                    requireView().findViewById<TextView>(R.id.tv_weather)
                        .setText(response.lives[0].weather + response.lives[0].temperature + "°C")
                }
            }
        })
    }

    private fun observeWorkOrderCountList() {
        mViewModel?.workOrderCountList?.observe(this, object : Observer<ArrayList<WorkOrderCount>> {
            override fun onChanged(workOrderCountList: ArrayList<WorkOrderCount>) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    .setRefreshing(false)
                // The whole count list is handed to the adapter on each update, after the spinner
                // is stopped.
                mWorkOrderCountAdapter?.setData(workOrderCountList)
            }
        })
    }

    private fun observeNoticeList() {
        mViewModel?.noticeList?.observe(this, object : Observer<ArrayList<NoticeBean>> {
            override fun onChanged(noticeList: ArrayList<NoticeBean>) {
                // An empty list shows the no-data label, but the adapter is still refreshed with
                // it, so old notices are replaced.
                if (noticeList.size > 0) {
                    requireView().findViewById<TextView>(R.id.tv_notice_no_data)
                        .visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_notice_no_data)
                        .visibility = View.VISIBLE
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    .setRefreshing(false)
                noticeAdapter?.refreshData(noticeList)
            }
        })
    }

    private fun observeAdvertisementList() {
        mViewModel?.advertisementList?.observe(
            this,
            object : Observer<BaseResponse<GetAdvListResponse>> {
                override fun onChanged(response: BaseResponse<GetAdvListResponse>) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                        .setRefreshing(false)

                    // A missing data body or list leaves the carousel showing its previous
                    // advertisements.
                    if (response.data?.list != null) {
                        imageAdapter?.refreshData(response.data?.list!!)
                    }
                }
            }
        )
    }

    private fun observeGuidePageList() {
        mViewModel?.guidePageList?.observe(
            this,
            object : Observer<BaseResponse<GetAdvListResponse>> {
                override fun onChanged(response: BaseResponse<GetAdvListResponse>) {
                    // Stored advertisements are cleared before each insert, so the table holds
                    // only the latest guide page list, inserted in one transaction; if the
                    // response has no list, the table is left empty.
                    GreenDaoManager.getInstance(context).session.advertisementDao.deleteAll()
                    if (response.data?.list != null) {
                        GreenDaoManager.getInstance(context).session.advertisementDao.insertInTx(
                            response.data?.list
                        )
                    }
                }
            }
        )
    }

    private fun observeStaffList() {
        mViewModel?.staffList?.observe(this, object : Observer<ArrayList<StaffBean>> {
            override fun onChanged(staffList: ArrayList<StaffBean>?) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    .setRefreshing(false)
                // A null or empty list shows the no-staff placeholder and skips the podium update,
                // so the podium keeps whatever it showed before.
                if (staffList == null || staffList.size == 0) {
                    requireView().findViewById<TextView>(R.id.tv_no_staff).visibility =
                        View.VISIBLE
                    return
                } else {
                    requireView().findViewById<TextView>(R.id.tv_no_staff).visibility =
                        View.GONE
                }
                // 第一名显示在中间位置，第二名在左侧，第三名在右侧
                for (i in 0 until staffList.size) {
                    // Only indices 0 to 2 have a branch, so with five staff the fourth and fifth
                    // are ignored, and with two staff the third slot is not touched; avatar loads
                    // that fail fall back to the default head icon.
                    when (i) {
                        0 -> {
                            requireView().findViewById<TextView>(R.id.staff_two)
                                .setText(staffList[i].staffName)
                            Glide.with(this@HomePageFragment)
                                .load(staffList[i].headImgUrl)
                                .error(R.mipmap.icon_head_man)
                                .into(requireView().findViewById<CircleImageView>(R.id.staff_head_two))
                        }
                        1 -> {
                            requireView().findViewById<TextView>(R.id.staff_one)
                                .setText(staffList[i].staffName)
                            Glide.with(this@HomePageFragment)
                                .load(staffList[i].headImgUrl)
                                .error(R.mipmap.icon_head_man)
                                .into(requireView().findViewById<CircleImageView>(R.id.staff_head_one))
                        }
                        2 -> {
                            requireView().findViewById<TextView>(R.id.staff_three)
                                .setText(staffList[i].staffName)
                            Glide.with(this@HomePageFragment)
                                .load(staffList[i].headImgUrl)
                                .error(R.mipmap.icon_head_man)
                                .into(requireView().findViewById<CircleImageView>(R.id.staff_head_three))
                        }
                    }
                }
            }
        })
    }

    private fun observeUserInfo() {
        mViewModel?.userInfo?.observe(this, object : Observer<UserBean> {
            override fun onChanged(userInfo: UserBean?) {
            }
        })
    }

    /**
     * 通过 AMapLocationClient 获取定位。
     */
    private fun getLocation() {
        //初始化定位
        val mLocationClient = AMapLocationClient(requireActivity())
        // Any earlier client is destroyed before the new one replaces it, so the field holds at
        // most one client across repeated calls.
        locationClient?.onDestroy()
        locationClient = mLocationClient

        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()

        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

        //单次定位
        mLocationOption.isOnceLocation = true

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)

        //设置定位监听
        mLocationClient.setLocationListener { aMapLocation ->
            if (aMapLocation == null || aMapLocation.errorCode != 0) return@setLocationListener
            // Reached only for a fix that is non-null with error code 0; the area code drives the
            // weather request and the coordinates are sent as decimal strings, for example 39.9
            // becomes "39.9".
            mViewModel?.getWeatherInfo(aMapLocation.adCode)
            mViewModel?.saveUserPosition(aMapLocation.latitude.toString(), aMapLocation.longitude.toString())
        }

        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * Pull-to-refresh reloads only the project list here; the spinner is turned off by the count,
     * notice, advertisement and staff observers or by a failure message, not by
     * observeProjectList.
     */
    override fun onRefresh() {
        mViewModel?.loadProjectList()
    }

    override fun onDestroy() {
        // Releases the location client and clears the reference before the base class teardown
        // runs.
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
    }
}
