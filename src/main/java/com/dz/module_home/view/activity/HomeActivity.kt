/*
 * The home screen hosts bottom-navigation tabs whose fragments are created on first selection and
 * then swapped by detach and attach inside one container. It also hosts a draggable floating
 * button that opens the repair-report route. At startup it preloads the work task list in the view
 * model, which is later handed to the work-circle fragment, and sets up push, permissions and a
 * network-state receiver. It also asks for an app update at most once an hour. mLastFragment is
 * the state shared by first-fragment setup, tab switching and the onRestart refresh.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.bean.AppVersion
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.AppUpdataHelp
import com.dz.module_base.utils.JPushHelper
import com.dz.module_base.utils.ModuleHelper
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.initAppPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_home.manager.FloatingMenuManager
import com.dz.module_home.view.fragment.MessageFragment
import com.dz.module_home.view.fragment.PersonalFragment
import com.dz.module_home.view.fragment.WorkSpaceFragment
import com.dz.module_home.viewModel.HomeViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.evlevia.module_workcircle.activity.WorkCircleMainFragment
import com.zh.module_home.R

/**
 *
 * 首页
 */
@Route(path = "/module_home/HomeActivity")
class HomeActivity : BaseActivity<HomeViewModel>(), View.OnClickListener {
    /**
     * Registered in initEquipment and unregistered and cleared in onDestroy.
     */
    private var mNetworkStateReceiver: BroadcastReceiver? = null

    override fun createViewModule(): HomeViewModel {
        return ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    /**
     * True when the latest tab selection had to create its fragment; onRestart skips the workspace
     * refresh in that case.
     */
    var isNew = false
    /**
     * The fragment currently shown in layout_container; the next tab selection detaches it before
     * showing another.
     */
    private var mLastFragment: Fragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_home
    }

    override fun setTitle(): String {
        return ""
    }

    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    override fun initView() {
        // The inflated menu must contain first_view, message and navigation_personal, because
        // clearToast looks up their item views by these ids.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).inflateMenu(R.menu.bottom_nav_menu_nowork)
        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu


        //预加载数据
        preLoadWorkTaskList()
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(
            OnItemSelectedListener()
        )

        // The first fragment is tagged with the first_view id string, so selecting that tab later
        // finds the same instance by tag.
        initFirstFragment()
        findViewById<ImageButton>(R.id.bt_work_order).setOnClickListener(this)

        //设置底部导航栏无法处理setIconTintList的black无效
        findViewById<BottomNavigationView>(R.id.bottom_navigation).itemIconTintList = null

        //获取屏幕宽高
        val manager = getSystemService(WINDOW_SERVICE) as WindowManager
        winHeight = manager.defaultDisplay.height
        winWidth = manager.defaultDisplay.width
        // Five dp converted to pixels, the distance onButtonTouchEvent uses to decide whether a
        // release ends a drag.
        minDistance = dip2px(this, 5.0f)
        // Returning true on ACTION_UP after a drag consumes the release, so onClick does not open
        // the repair screen; a shorter movement returns false and the click goes through.
        findViewById<ImageButton>(R.id.bt_work_order).setOnTouchListener { v, event: MotionEvent -> onButtonTouchEvent(v, event) }
    }

    override fun initData() {
        //初始化极光推送
        initJPush()
        //初始化权限
        initAppPermission(this)

        //禁用toast长按
        clearToast()
        initEquipment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //获取最新版本信息
        getAppVersion()
    }

    /**
     * 获取最新app版本信息
     */
    private fun getAppVersion() {
        //调用app更新信息接口规则：一小时一次 --- 计算下次更新时间
        var time = System.currentTimeMillis() - PreferenceManager.getAppUpdataTime()
        // The threshold is 3,600,000 ms; if the saved time is 30 minutes old, the difference is
        // 1,800,000 and no request is sent.
        if (time > 60 * 60 * 1000) {
            mViewModel?.getAppVersion(packageManager.getPackageInfo(packageName, 0).versionName)
        }
        Log.i("Home", "getAppVersion appUpdataId: 1")

        // The observer is attached even when no request was sent this time, so it handles any
        // value the live data delivers.
        mViewModel?.appVersionLive?.observe(this) { appVersion: AppVersion? ->
            if (appVersion == null) return@observe
            //防止快速点击
            if (SingleClick.isDouble()) {
                return@observe
            }
            //渠道一
            if (1 == appVersion.appId) {
                // Only version records with appId 1 are handled; others are ignored.
                try {
                    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
                    // Any parse failure falls into the empty catch, and no update is offered.
                    val newer = AppUpdataHelp.isNewer(appVersion.versionNumber, versionName)

                    //只有当不是强制更新的时候，才启用更新时间--- 1小时调取一次更新接口
                    if (!appVersion.forceUpdate) {
                        // Forced updates leave the saved time unchanged, so the next start within
                        // the hour asks the server again.
                        PreferenceManager.setAppUpdataTime(System.currentTimeMillis())
                    }

                    // The update helper is shown only when the server version is strictly newer.
                    if (newer) {
                        AppUpdataHelp(this, appVersion)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }


    //初始化设备管理网络监听
    private fun initEquipment() {
        // The object is looked up by route path and cast with as, which throws if the lookup gives
        // null or a non-receiver.
        mNetworkStateReceiver =
            ModuleHelper.getObject("/module_equipment_management/NetworkStateReceiver") as BroadcastReceiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mNetworkStateReceiver, intentFilter)
    }

    override fun onDestroy() {
        //释放广播接收器
        unregisterReceiver(mNetworkStateReceiver)
        mNetworkStateReceiver = null
        super.onDestroy()
    }

    /**
     * 初始化极光推送
     */
    private fun initJPush() {
        val jPushHelper =
            ModuleHelper.getObject("/library_jpush/JPushHelperImpl") as JPushHelper
        jPushHelper.initJPush(this)
    }


    /**
     * 初始化默认首页
     */
    private fun initFirstFragment() {
        // This transaction is committed only in the add branch; the show branch uses a separate
        // transaction.
        val ft: FragmentTransaction =
            supportFragmentManager.beginTransaction()

        // After the activity is recreated, the fragment manager may already hold a fragment with
        // this tag; reusing it avoids adding a second copy.
        var fragment =
            supportFragmentManager.findFragmentByTag(R.id.first_view.toString())

        if (fragment == null) {
            fragment = WorkSpaceFragment()
        }

        //已经被添加过了，直接show出来
        if (fragment.isAdded) {
            mLastFragment = fragment
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            ///显示并添加首页
            ft.add(R.id.layout_container, fragment, R.id.first_view.toString())
            mLastFragment = fragment
            ft.commit()
        }
    }

    /**
     * 预加载工作任务列表
     *
     */
    private fun preLoadWorkTaskList() {
        mViewModel?.loadWorkTaskList()
    }


    /**
     *
     * 点击事件
     */
    inner class OnItemSelectedListener : BottomNavigationView.OnNavigationItemSelectedListener {
        /**
         * The fragment is looked up by the item id as its tag and created if absent. The previous
         * fragment is detached, and the chosen one is added or reattached. The floating button
         * container is then shown or hidden.
         */
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            //开启事务
            val ft = supportFragmentManager.beginTransaction()
            var fragment =
                supportFragmentManager.findFragmentByTag(item.itemId.toString())
            isNew = false
            if (fragment == null) {
                isNew = true
                //新建fragment //根据点击的id存储进入集合会更好；
                if (item.itemId == R.id.first_view) {
                    fragment = WorkSpaceFragment()
                } else if (item.itemId == R.id.work_circle) {
                    // The preloaded list is passed as is and may still be null if loading has not
                    // finished.
                    val arrayList = mViewModel?.workTaskList?.value
                    fragment = WorkCircleMainFragment(arrayList)
                } else if (item.itemId == R.id.message) {
                    fragment = MessageFragment()
                } else if (item.itemId == R.id.navigation_personal) {
                    fragment = PersonalFragment()
                }
            }
            // Reselecting the current tab changes nothing but still reports the item as selected.
            if (fragment != mLastFragment) {
                if (mLastFragment != null) {
                    // Detach removes the view but keeps the fragment in the manager, so the tag
                    // lookup finds it on the next selection.
                    ft.detach(mLastFragment!!)
                }
                //不为空，判断是否已经添加
                if (isNew) {
                    //没添加过，则添加
                    ft.add(R.id.layout_container, fragment!!, item.itemId.toString())
                } else {
                    //添加过，直接显示
                    if (fragment is WorkSpaceFragment) {
                        // A reused workspace fragment refreshes its counts before it is
                        // reattached.
                        fragment.refreshCountBatch()
                    }
                    ft.attach(fragment!!)
                }
                // The floating work-order button is hidden only on the work-circle tab.
                if (fragment is WorkCircleMainFragment) {
                    findViewById<FrameLayout>(R.id.frame_work_order).visibility =
                        View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.frame_work_order).visibility =
                        View.VISIBLE
                }
                //当前fragment设置为活动状态
                mLastFragment = fragment
                //提交更改
                ft.commit()
                // The commit runs immediately, so a quick next selection sees the updated fragment
                // state.
                supportFragmentManager.executePendingTransactions()
            }
            return true
        }
    }

    /**
     * The time starts at creation, so a back press within 2000 ms of creating the activity exits
     * without the hint.
     */
    private var backPressTime = System.currentTimeMillis()
    override fun onBackPressed() {
        val currentBackPressedTime = System.currentTimeMillis()
        // A press more than 2000 ms after the last recorded one only shows the hint and records
        // the time; a second press within 2000 ms exits.
        if (currentBackPressedTime - backPressTime > 2000L) {
            snackBar(findViewById<FrameLayout>(R.id.layout_container), R.string.press_again_to_exit)
            backPressTime = currentBackPressedTime
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // Request 1 with RESULT_OK shows the submit message; request 2000 shows the floating
            // bar whatever the result code.
            if (requestCode == 1) {
                snackBar(findViewById<FrameLayout>(R.id.layout_container), "提交成功")
            }
        }
        if (requestCode == 2000) {
            //显示浮动栏
            val instances: FloatingMenuManager? = FloatingMenuManager.getInstances()
            if (instances != null) {
                instances.showFloatBar()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.bt_work_order) {
            ARouter.getInstance().build("/module_work_order/ReportRepairActivity").navigation()
        }
    }

    //禁用toast长按
    private fun clearToast() {
        // The first child of the navigation view holds the item views; long-click listeners
        // returning true consume the long press, so no tooltip appears.
        val menuView = findViewById<BottomNavigationView>(R.id.bottom_navigation).getChildAt(0)
        menuView.findViewById<View>(R.id.first_view).setOnLongClickListener { v: View? -> true } //  禁用toast长按事件
        menuView.findViewById<View>(R.id.message).setOnLongClickListener { v: View? -> true } //  禁用toast长按事件
        menuView.findViewById<View>(R.id.navigation_personal)
            .setOnLongClickListener { v: View? -> true } //  禁用toast长按事件
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Log.i("", "")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    private var lastX = 0
    private var lastY = 0
    private var lastRawX = 0
    private var lastRawY = 0
    private var minDistance = 5
    private var winWidth = 0
    private var winHeight = 0
    /**
     * During a drag the button's right and bottom margins move it. A release counts as a drag when
     * the summed screen offsets exceed minDistance.
     */
    private fun onButtonTouchEvent(v: View, event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                lastRawX = event.rawX.toInt()
                lastRawY = event.rawY.toInt()
            }
            MotionEvent.ACTION_UP -> {
                val offsetX = event.rawX - lastRawX
                val offsetY = event.rawY - lastRawY
                // With minDistance 10 px, offsets of (6, 3) sum to 9, so false is returned and the
                // click fires; offsets of (8, 4) sum to 12, so the release is consumed.
                return Math.abs(offsetX) + Math.abs(offsetY) > minDistance
            }
            MotionEvent.ACTION_MOVE -> {
                //计算移动的距离
                val offX = x - lastX
                // x and y are relative to the button, which moves with the finger, so comparing
                // them against the down position gives the step since the last layout.
                val offY = y - lastY
                val layoutParams =
                    findViewById<ImageButton>(R.id.bt_work_order).layoutParams as FrameLayout.LayoutParams
                // The button is anchored at the right and bottom, so a finger moving right by 10
                // lowers rightMargin by 10, for example from 40 to 30, and the button moves right.
                layoutParams.rightMargin -= offX
                layoutParams.bottomMargin -= offY
                findViewById<ImageButton>(R.id.bt_work_order)
                    .setLayoutParams(FrameLayout.LayoutParams(layoutParams))
            }
        }
        //如果移动就消耗，不移动就传递
        return false
    }

    /**
     * On return to the activity, the workspace counts are refreshed only when it is the shown tab
     * and the last selection reused an existing fragment.
     */
    override fun onRestart() {
        super.onRestart()
        if (!isNew) {
            if (mLastFragment is WorkSpaceFragment) {
                (mLastFragment as WorkSpaceFragment).refreshCountBatch()
            }
        }
    }
}
