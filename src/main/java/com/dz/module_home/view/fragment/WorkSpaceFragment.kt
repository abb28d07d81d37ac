/*
 * Shows a workspace screen: a list of application groups paired with a tab strip that has one tab
 * per group, and each follows the other. Data arrives through the view model's applicationList
 * LiveData, which replaces the adapter data and rebuilds the tabs. Pull-to-refresh requests
 * network data, and failureMessage ends the loading state. A tab tap sets mShouldScroll and calls
 * smoothMoveToPosition, and the scroll listener reads that flag so it skips moving the tab back
 * and can finish a two-step jump. Long-pressing an app, or using the settings button, opens a
 * popup that pins a launcher shortcut whose icon is loaded with Glide.
 */
package com.dz.module_home.view.fragment

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.shortcutPermission.RuntimeSettingPage
import com.dz.module_base.utils.shortcutPermission.ShortcutPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_database.home.MenuBean
import com.dz.module_home.view.activity.CommonWebViewActivity
import com.dz.module_home.view.adapter.ApplicationGroupAdapter
import com.dz.module_home.viewModel.WorkSpaceFragmentViewModel
import com.google.android.material.tabs.TabLayout
import com.zh.module_home.R

class WorkSpaceFragment: BaseFragment<WorkSpaceFragmentViewModel>(),
    SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Guards initView so the adapter, listeners and observers are set up once, even if initView
     * runs again.
     */
    private var ifInit = false

    /**
     * Created in initView; touching it before initView has run throws, because it is lateinit.
     */
    private lateinit var applicationGroupAdapter: ApplicationGroupAdapter

    /**
     * Target group stored when smoothMoveToPosition must jump past the last visible item;
     * onScrollStateChanged reads it when scrolling goes idle.
     */
    private var mToPosition = 0
    /**
     * Shared by both listeners: true while a scroll was started by code, so onScrolled skips
     * syncing the tab once, and onScrollStateChanged can run a pending second step.
     */
    private var mShouldScroll = false

    /**
     * Kept as a field so onDestroy removes the same instance that initView added.
     */
    private val applicationScrollListener: ApplicationScrollListener = ApplicationScrollListener()

    private val onTabSelectedListener: OnTabSelectedListener  = OnTabSelectedListener()

    /**
     * 默认设置第一次tab被选择
     */
    private var isFirst = true

    /**
     * Turns a tab tap into a list scroll; tab index equals adapter position, because tabs are
     * added one per group in list order.
     */
    private inner class OnTabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Rebuilding the tabs selects the first added tab automatically, and that selection
            // must not scroll the list, so it is skipped once.
            if (isFirst) {
                isFirst = false
                return
            }
            tab?.let {
                val position: Int = it.position
                //标记本次滚动由tab触发
                mShouldScroll = true
                smoothMoveToPosition(position)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }
    }

    private inner class ApplicationScrollListener : RecyclerView.OnScrollListener() {

        /**
         * Keeps the tab indicator on the group that sits at the top of the list while the user
         * scrolls by hand.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            //获取可视范围内的第一个元素的位置
            val firstVisibleItem =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // A scroll started from a tab already has the right tab selected, so the indicator is
            // left alone and the flag is cleared.
            if (mShouldScroll) {
                mShouldScroll = false
            } else {
                // Moves the indicator to the first visible group without going through
                // onTabSelected.
                requireView().findViewById<TabLayout>(R.id.tab_title).setScrollPosition(firstVisibleItem, 0f, true)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Second step of a jump beyond the visible range: once the first scroll stops, the
            // stored target is visible and smoothMoveToPosition can align it to the top.
            if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                mShouldScroll = false
                smoothMoveToPosition(mToPosition)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_home_work_space
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment does.
     */
    override fun createViewModule(): WorkSpaceFragmentViewModel {
        return ViewModelProvider(this).get(WorkSpaceFragmentViewModel::class.java)
    }

    /**
     * 初始化页面
     */
    override fun initView() {
        if (!ifInit) {
            ifInit = true
            // Vertical LinearLayoutManager; smoothMoveToPosition and the scroll listener both cast
            // to this type.
            requireView().findViewById<RecyclerView>(R.id.rl_content).layoutManager = LinearLayoutManager(requireContext())
            applicationGroupAdapter = ApplicationGroupAdapter(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rl_content).adapter = applicationGroupAdapter
            requireView().findViewById<RecyclerView>(R.id.rl_content).addOnScrollListener(applicationScrollListener)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The long-press menu is only wired on API 26+, the same level at which
                // setShortCutParams pins shortcuts.
                applicationGroupAdapter.setOnLongClickListener(this::onAppLongClick)
            }
            requireView().findViewById<TabLayout>(R.id.tab_title).addOnTabSelectedListener(onTabSelectedListener)
            // Scrollable mode lets any number of groups fit in the strip.
            requireView().findViewById<TabLayout>(R.id.tab_title).tabMode = TabLayout.MODE_SCROLLABLE
            //刷新
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).setOnRefreshListener(this)
            requireView().findViewById<ImageButton>(R.id.icon_setting).setOnClickListener(this)
            // Runs only on the first initView call, inside the ifInit guard.
            setData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe calls, because the view may already be gone by the time the fragment is destroyed.
        view?.findViewById<RecyclerView>(R.id.rl_content)?.removeOnScrollListener(applicationScrollListener)
        view?.findViewById<TabLayout>(R.id.tab_title)?.removeOnTabSelectedListener(onTabSelectedListener)
    }

    override fun initData() {

    }

    private fun setData(){
        // Observers are registered before getNativeData, so the first result reaches them; the
        // loading view stays up until either observer fires.
        observeApplicationList()
        observeFailureMessage()
        showLoadingView()
        mViewModel?.getNativeData()
        // The settings button only appears where ShortcutManager pinning exists.
        requireView().findViewById<ImageButton>(R.id.icon_setting).visibility = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  View.VISIBLE else View.GONE
        // Each countLive change rebinds the whole list so the app badges redraw.
        mViewModel?.countLive?.observe(this) {
            applicationGroupAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 刷新应用角标
     */
    fun refreshCountBatch() {
        // Only forwards to the view model; does nothing while mViewModel is null.
        mViewModel?.countBatch()
    }


    private fun observeFailureMessage() {
        // A failure stops the loading and refresh indicators; the empty view appears only when
        // nothing was loaded before, so earlier data stays visible.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            normal()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            if (applicationGroupAdapter.getDataList().size <= 0) {
                showNoDataView()
            }
        }
    }
    /**
     * 观察模块
     */
    private fun observeApplicationList() {
        // Each new list replaces the adapter data and rebuilds the tabs in the same order, which
        // keeps tab index equal to adapter position.
        mViewModel?.applicationList?.observe(this) { applicationList ->
            dismissLoadingDialog()
            normal()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
            // An empty list shows the empty view and hides the tabs, but is still passed to the
            // adapter so old rows are cleared.
            if (applicationList.size == 0) {
                showNoDataView()
                requireView().findViewById<TabLayout>(R.id.tab_title).visibility = View.GONE
            } else {
                requireView().findViewById<TabLayout>(R.id.tab_title).visibility = View.VISIBLE
            }
            applicationGroupAdapter.setData(applicationList)
            // Reset before the tabs are rebuilt, so the automatic first selection is ignored by
            // onTabSelected.
            isFirst = true
            requireView().findViewById<TabLayout>(R.id.tab_title).removeAllTabs()
            applicationList.forEach {
                requireView().findViewById<TabLayout>(R.id.tab_title).addTab(requireView().findViewById<TabLayout>(R.id.tab_title).newTab().setText(it.name))
            }
        }
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // The reply comes back through the applicationList or failureMessage observer, which also
        // stops the refresh spinner.
        mViewModel?.getNetAppData()
    }

    /*
    * 平滑跳到某position
    * */
    private fun smoothMoveToPosition(position: Int) {
        // With first visible 3 and last visible 7: a target of 1 jumps straight to it; a target of
        // 5 is child index 2, and scrolling by that child's top brings it to the top; a target of
        // 10 is first brought into view with offset 0, and the move is then repeated after
        // scrolling goes idle.
        val layoutManager: LinearLayoutManager =
            requireView().findViewById<RecyclerView>(R.id.rl_content).layoutManager as LinearLayoutManager
        val firstItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
        val lastItemPosition: Int = layoutManager.findLastVisibleItemPosition()

        if (position < firstItemPosition) {// 第一种可能:跳转位置在第一个可见位置之前，使用scrollToPosition
            requireView().findViewById<RecyclerView>(R.id.rl_content).scrollToPosition(position)
        } else if (position <= lastItemPosition) { // 第二种可能:跳转位置在第一个可见位置之后
            val movePosition: Int = position - firstItemPosition
            // Checks that the child index exists among the views currently laid out before reading
            // its top.
            if (movePosition >= 0 && movePosition < requireView().findViewById<RecyclerView>(R.id.rl_content).childCount) {
                val top: Int = requireView().findViewById<RecyclerView>(R.id.rl_content).getChildAt(movePosition).top
                requireView().findViewById<RecyclerView>(R.id.rl_content).scrollBy(0, top)
            }
        } else { // 第三种可能:跳转位置在最后可见项之后，则先调用scrollToPositionWithOffset将要跳转的位置滚动到可见位置
            (requireView().findViewById<RecyclerView>(R.id.rl_content).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                position,
                0
            )
            // Stores the target and sets the flag so onScrollStateChanged repeats the move when
            // the scroll settles.
            mToPosition = position
            mShouldScroll = true
        }
    }

    override fun onClick(v: View?) {
        // Only the settings button is handled.
        when(v?.id){
            R.id.icon_setting->{
                showSettingPop()
            }
            else -> {

            }
        }
    }

    /**
     * Popup for one app, holding only the add-to-desktop action. If the item's top in the window
     * is below 135dp, the popup is raised by its own height so it opens above the item; otherwise
     * it is raised by just 15dp. Example at density 2: height is 270px, so an item at y=400 gets
     * yoff -270.
     */
    fun onAppLongClick(view: View, type: Int, groupPosition: Int, menuBean: MenuBean?) {
        if (Build.VERSION.SDK_INT > 19) {
            val contentView: View = View.inflate(requireContext(), R.layout.pop_module_home_app_setting, null)
            val window = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.contentView = contentView
            window.isOutsideTouchable = true
            val height = requireContext().dip2px(135f)
            val defaultPaddingBottom = requireContext().dip2px(15f)
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            window.showAsDropDown(view, -requireContext().dip2px(30f), if (location[1] > height) -height else -defaultPaddingBottom)
            val order = contentView.findViewById<TextView>(R.id.order)
            order.visibility = View.GONE

            val del = contentView.findViewById<TextView>(R.id.del)
            del.visibility = View.GONE

            val addShort = contentView.findViewById<TextView>(R.id.add_shortcut)
            addShort.visibility = View.VISIBLE
            addShort.setOnClickListener {
                window.dismiss()
                // A null menuBean closes the popup without creating a shortcut.
                menuBean?.let {
                    createShortCut(it)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Offers pinning this workspace screen itself, with the launcher icon, a fixed route and the
     * code "workSpace" as the shortcut id.
     */
    private fun showSettingPop() {

        val contentView: View = View.inflate(requireContext(), R.layout.pop_module_home_workspace_setting, null)

        val window = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.contentView = contentView
        //设置点击外部消失
        window.isOutsideTouchable = true

        //加入桌面按钮
        val addShort = contentView.findViewById<TextView>(R.id.add_shortcut)
        addShort.setOnClickListener {
            window.dismiss()
            createShortCut(MenuBean("物业工作台", R.mipmap.ic_launcher, "/module_home/WorkSpaceActivity", "workSpace"))
        }

        window.showAsDropDown(requireView().findViewById<ImageButton>(R.id.icon_setting))
    }

    /**
     * Path and code must both be set, or a snackbar explains which is missing and nothing is
     * pinned.
     */
    private fun createShortCut(menuBean: MenuBean?) {
        if (menuBean == null) {
            return
        }
        if (TextUtils.isEmpty(menuBean.path)) {
            "未配置路径".snackBar()
            return
        }

        if (TextUtils.isEmpty(menuBean.code)) {
            "未配置code".snackBar()
            return
        }

        // On a failed load, the error drawable (the launcher icon) is converted to a bitmap, so
        // the shortcut still gets an icon; if it is null, nothing is pinned.
        Glide.with(requireContext())
            .asBitmap()
            .load(menuBean.imgUrl)
            .error(R.mipmap.ic_launcher)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    setShortCutParams(menuBean, resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    errorDrawable?.let {
                        setShortCutParams(menuBean, it.toBitmap())
                    }
                }
            })
    }

    /**
     * 数据设置完毕 设置快捷方式
     */
    private fun setShortCutParams(menuBean: MenuBean, resource: Bitmap) {
        try {
            // Any result other than -1 proceeds; -1 shows a dialog that opens the settings page
            // through RuntimeSettingPage.
            if (ShortcutPermission.check(requireContext()) != -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val shortcutManager = ContextCompat.getSystemService(requireContext(), ShortcutManager::class.java)
                    // Launchers that cannot pin shortcuts get no shortcut and no message.
                    if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported) {
                        return
                    }
                    // The code becomes the shortcut id. External links use the path with slashes
                    // replaced, so a path "a/b" gives the id "a_b".
                    var code = menuBean.code
                    val intent = if(menuBean.code == "externalLink"){
                        //替换中间的斜杠
                        code = menuBean.path.replace("/","_")
                        Intent(requireContext(), CommonWebViewActivity::class.java)
                    }else{
                        // The route is resolved into a Postcard, and completion fills in its
                        // destination class, so the shortcut intent starts that Activity directly.
                        val bean: Postcard = ARouter.getInstance().build(menuBean.path)
                        LogisticsCenter.completion(bean) //完成组件化加载的信息
                        Intent(requireContext(), bean.destination)
                    }
                    // Paths starting with http go to the extra "url"; any other path, or a null
                    // one, sends the name as "title".
                    menuBean.path?.let {
                        if (it.startsWith("http")) {
                            //http链接 换个title值
                            intent.putExtra("url", menuBean.path)
                        } else {
                            intent.putExtra("title", menuBean.name)
                        }
                    } ?: let {
                        intent.putExtra("title", menuBean.name)
                    }
                    // ShortcutInfo.Builder rejects an intent without an action, so ACTION_VIEW is
                    // set before building.
                    intent.action = Intent.ACTION_VIEW
                    val shortcut = ShortcutInfo.Builder(requireContext(), code)
                        .setShortLabel(menuBean.name)
                        .setIcon(Icon.createWithBitmap(resource))
                        .setIntent(intent)
                        .build()

                    val shortcutInfo = shortcutManager.createShortcutResultIntent(shortcut)
                    // The returned flag only means the pin request was accepted; the launcher may
                    // still ask the user to confirm it.
                    val success = shortcutManager.requestPinShortcut(shortcut, PendingIntent.getBroadcast(requireContext(), 0, shortcutInfo, 0).intentSender)
                    if (success) {
                        "添加成功".snackBar()
                    }
                }
            } else {
                CommonTagDialog(requireContext()).show("请打开桌面快捷方式权限").setOnSureClickListener {
                    RuntimeSettingPage(requireContext()).start()
                }
            }

        } catch (e: Exception) {
            // Any exception while building or pinning is logged and its text is shown in a
            // snackbar, so the screen keeps running.
            Log.e("WorkSpaceFragment", e.toString())
            e.toString().snackBar()
        }
    }
}
