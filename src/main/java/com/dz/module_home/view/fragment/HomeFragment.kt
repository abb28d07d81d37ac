/*
 * Builds the home screen: an ad banner, a vertical notice banner, two application grids and a
 * tabbed pager, all fed by HomeFragmentViewModel. initView wires the views and adapters once, then
 * setData starts the view-model loads and attaches observers that push each result into its
 * adapter. Native data is reloaded when a response reports code "200" or when a sticky EventBus
 * event carries "80000". Long-pressing an item in the second grid opens a popup for reordering or
 * deleting that entry. The fragment registers with EventBus in initView and unregisters in
 * onDestroy.
 */
package com.dz.module_home.view.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_database.home.Advertisement
import com.dz.module_home.bean.NoticeBean
import com.dz.module_home.view.activity.AdvDetailActivity
import com.dz.module_home.view.activity.NoticeDetailActivity
import com.dz.module_home.view.activity.OrderApplicationActivity
import com.dz.module_home.view.adapter.ApplicationAdapter
import com.dz.module_home.view.adapter.BannerImageAdapter
import com.dz.module_home.view.adapter.ModuleFragmentPageAdapter
import com.dz.module_home.view.adapter.NoticeAdapter
import com.dz.module_home.viewModel.HomeFragmentViewModel
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.ZoomOutPageTransformer
import com.zh.module_home.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment<HomeFragmentViewModel>() {

    /**
     * Guards initView so adapters, EventBus registration and observers are set up only once per
     * instance, even if initView runs again.
     */
    private var ifInit = false

    /**
     * These lateinit adapters are assigned in initView before setData attaches the observers that
     * use them.
     */
    private lateinit var myApplicationAdapter:ApplicationAdapter
    private lateinit var commonApplicationAdapter:ApplicationAdapter
    private lateinit var moduleFragmentPageAdapter:ModuleFragmentPageAdapter

    /**
     * Null means the banner has not been configured yet; setBanner uses this to configure each
     * banner only once.
     */
    private var imageAdapter: BannerImageAdapter? = null
    private var noticeAdapter: NoticeAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_home_home
    }

    override fun isHaveTitles() = false

    override fun setTitle() = ""

    override fun isHaveStatus(): Boolean = false

    override fun createViewModule()= ViewModelProvider(this)[HomeFragmentViewModel::class.java]

    override fun initView() {
        if(!ifInit){
            ifInit = true
            requireView().findViewById<RecyclerView>(R.id.application_one_container).layoutManager = GridLayoutManager(requireContext(),4)
            commonApplicationAdapter = ApplicationAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.application_one_container).adapter = commonApplicationAdapter

            requireView().findViewById<RecyclerView>(R.id.application_two_container).layoutManager = GridLayoutManager(requireContext(),5)
            myApplicationAdapter = ApplicationAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.application_two_container).adapter = myApplicationAdapter
            // Only the second grid (five columns) gets the long-press popup; the four-column grid
            // has none.
            myApplicationAdapter.setOnLongClickListener(this::myApplicationLongClickListener)

            moduleFragmentPageAdapter = ModuleFragmentPageAdapter(childFragmentManager)
            requireView().findViewById<ViewPager>(R.id.vp_container).adapter = moduleFragmentPageAdapter
            requireView().findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_container))
            requireView().findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE

            // A second register call for the same subscriber makes EventBus throw, which the
            // ifInit guard prevents.
            EventBus.getDefault().register(this)
            setData()
        }
    }

    private fun setData(){
        // The banners must be set up first so imageAdapter and noticeAdapter exist when their
        // observers receive data.
        setBanner()
        mViewModel?.getCommonApplication()
        mViewModel?.getNativeData()
        mViewModel?.loadNoticeList()
        mViewModel?.getUserInfo(PreferenceManager.getAccount())

        observeAdvertisementList()
        observeCommonApplicationList()
        observeMyApplicationList()
        observeNoticeList()
        observeTabApplicationList()
        observeIfResponseSucceed()
    }

    private fun observeIfResponseSucceed(){
        mViewModel?.ifResponseSucceed?.observe(this) {
            // The dialog is dismissed for any result; only code "200" triggers a reload of the
            // native data.
            dismissLoadingDialog()
            if(it.code == "200"){
                mViewModel?.getNativeData()
            }
        }
    }

    /**
     * Sticky delivery means the last posted BaseResponse reaches this method on registration as
     * well, always on the main thread.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun ifRefresh(response: BaseResponse<Any>){
        // Only the payload "80000" triggers a reload; other payloads are ignored.
        if((response.data as String) == "80000"){
            mViewModel?.getNativeData()
        }
    }

    private fun observeTabApplicationList(){
        mViewModel?.tabApplicationList?.observe(this) {
            moduleFragmentPageAdapter.setData(it)
        }
    }

    private fun observeMyApplicationList(){
        mViewModel?.myApplicationList?.observe(this) {
            myApplicationAdapter.setData(it)
        }
    }

    private fun observeCommonApplicationList(){
        mViewModel?.commonApplicationList?.observe(this) {
            commonApplicationAdapter.setData(it)
        }
    }


    private fun observeAdvertisementList(){
        mViewModel?.advertisementList?.observe(this) {
            // Results arriving with a null list, or before the banner adapter exists, are dropped.
            if (it.data?.list != null && imageAdapter != null) {
                imageAdapter?.refreshData(it.data?.list!!)
            }
        }
    }

    private fun observeNoticeList(){
        mViewModel?.noticeList?.observe(this) {
            // An empty notice list hides the whole notice group instead of showing an empty
            // banner.
            requireView().findViewById<Group>(R.id.group_notice).visibility = if (it.size > 0) View.VISIBLE else View.GONE
            noticeAdapter?.refreshData(it)
        }
    }

    private fun setBanner() {
        if (imageAdapter == null) {
            val banner = requireView().findViewById<View>(R.id.banner) as Banner<Advertisement, BannerImageAdapter>
            imageAdapter = BannerImageAdapter(ArrayList());
            banner.setAdapter(imageAdapter).addBannerLifecycleObserver(this)
                .setIndicator(CircleIndicator(requireActivity()))
                .setOnBannerListener { data, position ->
                    val intent = Intent(requireContext(), AdvDetailActivity::class.java)
                    // The click passes the ad's id as an Int, plus its link and title, to the
                    // detail screen.
                    intent.putExtra("id", (data as Advertisement).id.toInt())
                    intent.putExtra("adImgLink", data.adImgLink)
                    intent.putExtra("adImgTitle", data.adImgTitle)
                    startActivity(intent)
                };
        }
        if (noticeAdapter == null) {
            val noticeBanner = requireView().findViewById<View>(R.id.notice_banner) as Banner<NoticeBean, NoticeAdapter>
            noticeAdapter = NoticeAdapter(ArrayList());
            noticeBanner.setAdapter(noticeAdapter).setOrientation(Banner.VERTICAL).setPageTransformer(
                ZoomOutPageTransformer()
            ).setOnBannerListener { data, position ->
                val intent = Intent(requireContext(), NoticeDetailActivity::class.java)
                intent.putExtra("noticeId", (data as NoticeBean).id)
                // The notice URL is read from the view model at click time, so a value loaded
                // after setup is still passed.
                intent.putExtra("noticeUrl", mViewModel?.noticeUrl)
                startActivity(intent)
            };
        }
    }

    /**
     * Shows a popup anchored to the long-pressed item in the second grid, offering reorder, delete
     * and add-shortcut actions.
     */
    fun myApplicationLongClickListener(v: View, position: Int){
        val inflate = View.inflate(requireContext(), R.layout.pop_module_home_app_setting, null)
        val popWidth = dip2px(requireContext(), 130F)
        val popupWindow = PopupWindow(popWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = inflate
        popupWindow.isOutsideTouchable = true

        val bottomMargin =  dip2px(requireContext(), 170F)
        val topMargin =  dip2px(requireContext(), 15F)
        val location = intArrayOf(0,0)
        v.getLocationInWindow(location)
        // Items lower in the window than bottomMargin get a popup shifted up by that margin,
        // otherwise only by topMargin; for example, if bottomMargin is 340 and the item top is at
        // 500, yOff is -340, while at 200 yOff is minus dip2px of 15.
        val yOff = if(location[1] > bottomMargin) -bottomMargin else -topMargin
        popupWindow.showAsDropDown(v,-dip2px(requireContext(), 30F), yOff)
        inflate.findViewById<TextView>(R.id.order).setOnClickListener {
            popupWindow.dismiss()
            startActivity(Intent(requireContext(), OrderApplicationActivity::class.java))
        }
        inflate.findViewById<TextView>(R.id.del).setOnClickListener {
            popupWindow.dismiss()
            // menuId is read before deleteItem, since removing the row at this position shifts the
            // list.
            val menuId = myApplicationAdapter.getData()[position].menuId
            // With a null menuId, nothing is removed from the view model or from the adapter.
            if (menuId != null) {
                mViewModel?.removeMenuActives(menuId)
                mViewModel?.updateDelData(menuId)
                myApplicationAdapter.deleteItem(position)
            }
        }
        inflate.findViewById<TextView>(R.id.add_shortcut).setOnClickListener {
        }
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the fragment stops receiving refresh events
        // once destroyed.
        EventBus.getDefault().unregister(this)
    }
}
