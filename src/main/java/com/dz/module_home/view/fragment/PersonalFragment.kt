/*
 * Shows the user's profile page and its menu. Row clicks open activities or start actions, and the
 * fragment renders LiveData from PersonalViewModel: user info, work order counts, QQ and WeChat
 * binding flags, the app version reply and the cache size. initView wires the listeners and the
 * grid adapter and registers every observer with the fragment as owner. It then starts a version
 * check and computes the cache size. The cache size is measured locally from the cache directories
 * and written back into the view model's cacheSize, so one observer updates the text. Binding a QQ
 * or WeChat account goes through ShareSDK authorization, whose callback hands the union id to the
 * view model, and sharing uses OnekeyShare from a bottom dialog.
 */
package com.dz.module_home.view.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.AppUpdataHelp
import com.dz.module_base.utils.SingleClick
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.CircleImageView
import com.dz.module_base.widget.SwitchButton
import com.dz.module_home.AppCacheUtil
import com.dz.module_home.view.activity.AboutUsActivity
import com.dz.module_home.view.activity.SettingActivity
import com.dz.module_home.view.activity.TXCActivity
import com.dz.module_home.view.activity.UserInfoActivity
import com.dz.module_home.view.adapter.MineWorkOrderCountAdapter
import com.dz.module_home.viewModel.PersonalViewModel
import com.evlevia.module_workcircle.activity.MyWorkCircleActivity
import com.mob.MobSDK
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import com.zh.module_home.R

import java.io.File

import kotlinx.android.synthetic.main.fragment_module_home_personal.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class PersonalFragment : BaseFragment<PersonalViewModel>() , View.OnClickListener{



    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it lives through
     * configuration changes but is not shared with the host activity.
     */
    override fun createViewModule(): PersonalViewModel {
        return ViewModelProvider(this).get(PersonalViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_home_personal
    }

    override fun initData() {
        //未做数据
    }

    override fun initView() {
        tv_name.text = PreferenceManager.getUserName()
        //事件监听
        top_background.setOnClickListener(this)//用户信息
        tv_feed_back.setOnClickListener(this)//意见反馈
        tv_work_circle.setOnClickListener(this)//工作圈
        tv_about_us.setOnClickListener(this)//关于我们
        iv_setting.setOnClickListener(this)//设置
        tv_check_for_refresh.setOnClickListener(this)//检查版本更新
        tv_clear_cache.setOnClickListener(this)//清理缓存
        tv_bind_we_chart.setOnClickListener(this)//绑定微信
        tv_bind_qq.setOnClickListener(this)//绑定QQ
        share_to_friend.setOnClickListener(this)//分享给好友



        // This listens for clicks rather than check changes, so the isChecked value set in
        // observeUserInfo does not send a request back. isChecked already holds the toggled state
        // when the click arrives.
        accept_state_switch.setOnClickListener {
            val choose = accept_state_switch.isChecked
            mViewModel?.setUserOrderReceiveFlag(choose)
        }

        // The adapter is kept in a field so the workOrderCountList observer can push data into it;
        // the grid shows four cells per row.
        mMineWorkOrderCountAdapter = MineWorkOrderCountAdapter(requireContext())
        work_order_count_container.layoutManager = GridLayoutManager(requireContext(), 4)
        work_order_count_container.adapter = mMineWorkOrderCountAdapter

        //版本号设置
        tv_version.text = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName

        //工作圈功能屏蔽
        tv_work_circle.visibility = View.GONE
        view_workcircle.visibility = View.GONE

        // The observers are registered before checkVersion and initCacheSize post values, so the
        // first results reach the UI.
        observeFailureMessage()
        observeWorkOrderCountList()
        observeUserInfo()
        observeWechatIs()
        observeQqIs()
        //用于版本更新的数据监听
        observeAppUpdata()

        // The startup check runs with mClickCheckVersion still false, so an up-to-date result only
        // hides the red dot and shows no toast.
        checkVersion()
        //初始化缓存显示
        initCacheSize()
    }

    override fun onStop() {
        super.onStop()
        //在退出时 清除状态
        mViewModel?.appVersionLive?.value = null
    }
    /**
     * Any failure reported by the view model closes the loading dialog opened by checkVersion and
     * then calls normal().
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
            normal()
        })
    }
    private fun observeOrderReceiveState() {
        mViewModel?.getOrderReceiveState()?.observe(this, Observer {
            // The switch shows the inverse of orderReceiveFlag, so a missing data object or flag
            // counts as false and leaves the switch checked.
            accept_state_switch.isChecked = !(it.data?.orderReceiveFlag ?: false)
        })
    }
    //获取版本更新的请求
    private fun observeAppUpdata() {
        // This handles both the automatic check and the tapped check. A null value (set in onStop)
        // is skipped. A reply is dropped when SingleClick.isDouble() reports true. A newer remote
        // versionNumber hands the reply to AppUpdataHelp and shows the red dot.
        mViewModel?.appVersionLive?.observe(this, Observer {
            // The dialog is dismissed before the null check, so even a cleared value closes it.
            dismissLoadingDialog()
            if (it == null) {
                return@Observer
            }
            if (SingleClick.isDouble()) {
                return@Observer
            }
            try {
                // A version part that is not a number throws, and the empty catch leaves the red
                // dot as it was.
                val str = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
                if (AppUpdataHelp.isNewer(it.versionNumber, str)) {
                    AppUpdataHelp(requireContext(), it)
                    version_red_dot.visibility = View.VISIBLE
                } else {
                    version_red_dot.visibility = View.GONE
                    // The toast appears only for a user-started check, and the flag is reset so
                    // later automatic checks stay silent.
                    if (mClickCheckVersion) {
                        mClickCheckVersion = false
                        ToastUtils.show("已经是最新版")
                    }
                }
            } catch (e: Exception) {

            }
        })
    }
    private var mMineWorkOrderCountAdapter: MineWorkOrderCountAdapter? = null
    /**
     * The click is routed by view id; a null view or an unlisted id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_background -> startActivity(Intent(activity, UserInfoActivity::class.java))
            R.id.tv_about_us -> startActivity(Intent(activity, AboutUsActivity::class.java))//关于我们
            R.id.tv_work_circle -> startActivity(Intent(requireContext(), MyWorkCircleActivity::class.java))//工作圈
            R.id.tv_feed_back -> startActivity(Intent(requireContext(), TXCActivity::class.java))//意见反馈
            R.id.iv_setting -> startActivity(Intent(activity, SettingActivity::class.java))//设置
            R.id.tv_check_for_refresh -> {
                // The flag must be set before checkVersion so the appVersionLive observer knows
                // the user started this check.
                mClickCheckVersion = true
                checkVersion()
            }//检查更新
            R.id.tv_clear_cache -> cleanCache()//清理缓存
            R.id.tv_bind_we_chart -> bindWeChart()//绑定微信
            R.id.tv_bind_qq -> bindQQ()//绑定QQ
            R.id.share_to_friend -> showShareDialog()//分享到好友
        }
    }
    /**
     * 版本更新逻辑处理
     */
    private var mClickCheckVersion = false
    /**
     * This shows the loading dialog and sends the installed versionName to the view model. The
     * appVersionLive or failureMessage observer closes the dialog.
     */
    private fun checkVersion() {
        showLoadingDialog()
        requireContext().packageManager?.getPackageInfo(requireContext().packageName, 0)?.let {
            mViewModel?.getAppVersion(it.versionName)
        }
    }
    //缓存大小
    private fun initCacheSize() {
        // The observer is registered whether or not permission is granted, so every later
        // refreshCacheSize updates tv_cache.
        mViewModel?.cacheSize?.observe(this, Observer {
            tv_cache.text = it
        })
        val permissions =
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both storage permissions must be held to measure at once. Otherwise both are requested
        // and the answer arrives in onRequestPermissionsResult. If they are denied, tv_cache keeps
        // its layout text.
        if (requireContext().checkPermission(permissions[0]) && requireContext().checkPermission(permissions[1])) {
            refreshCacheSize()
        } else {
            requestPermissions(permissions, REQUEST_CODE_PERMISSION)
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both results must be present and granted, in the order of the requested array. A
        // cancelled request gives an empty array, which fails the size check.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            refreshCacheSize()
        }
    }
    //更新缓存的大小
    fun refreshCacheSize() {
        // This adds the internal and external cache folder sizes. For example, 2 MB internal plus
        // 3 MB external gives 5 MB, and getFormatSize turns that into the displayed string.
        var totalSize: Long = 0
        val cacheFile: File? = requireContext().cacheDir
        cacheFile?.let {
            totalSize += AppCacheUtil.getFolderSize(it)
        }
        // The external cache is counted only while storage is mounted, and externalCacheDir can
        // still be null, hence the let.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val cacheDir: File? = requireContext().externalCacheDir
            cacheDir?.let {
                totalSize += AppCacheUtil.getFolderSize(it)
            }
        }
        // Setting value directly needs the main thread. Every caller here runs on it: initView,
        // the permission callback, and collect under Dispatchers.Main.
        mViewModel?.cacheSize?.value = AppCacheUtil.getFormatSize(totalSize)
    }
    //清理缓存
    private fun cleanCache() {
        CommonTagDialog(requireContext()).show("是否确认清除应用缓存").setOnSureClickListener {
            // The application context is taken before launching so the IO work does not depend on
            // the fragment staying attached.
            val appContext = requireContext().applicationContext
            GlobalScope.launch(Dispatchers.Main) {
                // flowOn moves only this block to the IO dispatcher. onStart, onCompletion, catch
                // and collect run on Main, so they may touch views.
                flow {
                    AppCacheUtil.cleanApplicationData(appContext)
                    emit(0)
                }.flowOn(Dispatchers.IO)
                        .onStart {
                            showLoadingDialog()
                        }
                        .onCompletion { cause ->
                            dismissLoadingDialog()
                            // onCompletion is placed before catch, so it still sees a failure as a
                            // non-null cause. In that case the dialog closes but no success
                            // message shows, and catch then logs the error instead of letting it
                            // reach collect's caller.
                            if (cause == null) {
                                snackBar("清除完成")
                            }
                        }
                        .catch {
                            Log.i("cleanCache", it.toString())
                        }
                        .collect {
                            // The cleanup can outlast the fragment. refreshCacheSize calls
                            // requireContext, which throws once the fragment is detached.
                            if (isAdded) {
                                refreshCacheSize()
                            }
                        }
            }
        }
    }
    //绑定QQ
    private fun bindQQ() {
        // A qqIs value of 0 means not bound and starts authorization. Any other value, including
        // null before the first load, takes the unbind path.
        var isBind = mViewModel?.qqIs?.value == 0
        if (isBind) {
            CommonTagDialog(requireContext()).show("您是否要绑定QQ").setOnSureClickListener {
                val qqPlatForm: Platform = ShareSDK.getPlatform(QQ.NAME)
                // The stored authorization is removed first, so showUser asks the user to
                // authorize again. The result goes to ThreePlatformActionListener.
                qqPlatForm.removeAccount(true)
                qqPlatForm.SSOSetting(false)
                qqPlatForm.platformActionListener = ThreePlatformActionListener()
                qqPlatForm.showUser(null)
            }
        } else {
            CommonTagDialog(requireContext()).show("您是否要解绑QQ").setOnSureClickListener {
                mViewModel?.unbindQQUser()
            }
        }
    }
    //绑定微信
    private fun bindWeChart() {
        // This follows the same rule as bindQQ with wechatIs: 0 binds, and anything else, null
        // included, unbinds.
        var isBind = mViewModel?.wechatIs?.value == 0
        if (isBind) {
            CommonTagDialog(requireContext()).show("您是否要绑定微信").setOnSureClickListener {
                val qqPlatForm: Platform = ShareSDK.getPlatform(Wechat.NAME)
                qqPlatForm.removeAccount(true)
                qqPlatForm.SSOSetting(false)
                qqPlatForm.platformActionListener = ThreePlatformActionListener()
                qqPlatForm.showUser(null)
            }
        } else {
            CommonTagDialog(requireContext()).show("您是否要解绑微信").setOnSureClickListener {
                mViewModel?.unbindWXUser()
            }
        }
    }
    private fun observeQqIs() {
        mViewModel?.qqIs?.observe(this, Observer {
            // Any nonzero flag counts as bound.
            if (it != 0) {
                requireView().findViewById<TextView>(R.id.qq_bind_state).text = "已绑定"
                requireView().findViewById<TextView>(R.id.qq_bind_state).setTextColor(-0xd58b01)
            } else {
                requireView().findViewById<TextView>(R.id.qq_bind_state).text = "未绑定"
                requireView().findViewById<TextView>(R.id.qq_bind_state).setTextColor(-0x444445)
            }
        })
    }
    private fun observeWechatIs() {
        mViewModel?.wechatIs?.observe(this, Observer {
            if (it != 0) {
                requireView().findViewById<TextView>(R.id.we_chart_bind_state).text = "已绑定"
                requireView().findViewById<TextView>(R.id.we_chart_bind_state).setTextColor(-0xd58b01)
            } else {
                requireView().findViewById<TextView>(R.id.we_chart_bind_state).text = "未绑定"
                requireView().findViewById<TextView>(R.id.we_chart_bind_state).setTextColor(-0x444445)
            }
        })
    }
    private fun observeWorkOrderCountList() {
        mViewModel?.workOrderCountList?.observe(this, Observer {
            // The whole list is handed to the adapter each time the LiveData changes.
            mMineWorkOrderCountAdapter?.setData(it)
        })
    }
    private fun observeUserInfo() {
        mViewModel?.userInfo?.observe(this, Observer {
            // A null orderReceiveFlag leaves the switch unchecked. Glide falls back to the default
            // head icon when the avatar fails to load.
            requireView().findViewById<SwitchButton>(R.id.accept_state_switch).isChecked = it?.orderReceiveFlag ?: false
            Glide.with(requireActivity()).load(it.avatar).centerCrop().error(R.mipmap.icon_head_man).into(requireView().findViewById<CircleImageView>(R.id.iv_header_img))
        })
    }
    /**
     * This receives the ShareSDK result of showUser for both bindings. Profile fields are read
     * from the platform's stored db, and nothing is sent unless authorization is valid and a
     * unionid exists. A platform named "QQ" goes to bindQQUser, and any other platform is treated
     * as WeChat, taking its avatar from the headimgurl entry of values.
     */
    inner class ThreePlatformActionListener : PlatformActionListener {
        override fun onComplete(platform: Platform?, action: Int, values: HashMap<String, Any>?) {
            val uid: String? = platform?.db?.get("unionid")
            val city: String? = platform?.db?.get("city")
            val country: String? = platform?.db?.get("country")
            val province: String? = platform?.db?.get("province")
            val userName: String? = platform?.db?.get("nickname")
            val gender: String? = platform?.db?.get("sex")
            //当前用户信息
            if (platform != null && platform.isAuthValid) {
                if (platform.name == "QQ") {
                    if (uid != null) {
                        mViewModel?.bindQQUser(uid, userName)
                    }
                } else {
                    val avarta = values?.get("headimgurl") as String
                    if (uid != null) {
                        mViewModel?.bindWXUserApp(uid, userName, avarta)
                    }
                }
            }
        }

        /**
         * Errors and cancellations are only logged, so the binding flags and their labels stay as
         * they were.
         */
        override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
            Log.i("Login_", platform.toString())
        }

        override fun onCancel(platform: Platform?, i: Int) {
            Log.i("Login_", platform.toString())
        }

    }
    /**
     * Each callback only writes an empty log entry.
     */
    private class myUpgradeStateListener : UpgradeStateListener {
        override fun onUpgradeFailed(b: Boolean) {
            Log.i("", "")
        }

        override fun onUpgradeSuccess(b: Boolean) {
            Log.i("", "")
        }

        override fun onUpgradeNoVersion(b: Boolean) {
            Log.i("", "")
        }

        override fun onUpgrading(b: Boolean) {
            Log.i("", "")
        }

        override fun onDownloadCompleted(b: Boolean) {
            Log.i("", "")
        }
    }
    //分享页面
    private fun showShareDialog() {
        // This builds a bottom sheet style dialog from the share layout. It is cancelable by back
        // press and by touching outside.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_module_home_share, null)
        val dialog = Dialog(requireContext(), R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        // The edited attributes are assigned back to the window so the full width and wrap height
        // take effect.
        window?.attributes = lp

        // Each share option builds its own OnekeyShare for one platform, using the same title,
        // text, image and link, and closes the dialog after calling show.
        view.findViewById<TextView>(R.id.we_chart).setOnClickListener {
            val oks = OnekeyShare()
            oks.setPlatform(Wechat.NAME)
            oks.setTitle("下载易工宝，让工作更加轻松")
            oks.setText("我在使用易工宝，从此工作变得So Easy")
            oks.setImageUrl("http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png")
            oks.setUrl("http://app.example/#/pages/center/downloadShare")
            oks.show(MobSDK.getContext())
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.we_chart_friend).setOnClickListener {
            val oks = OnekeyShare()
            oks.setPlatform(WechatMoments.NAME)
            oks.setTitle("下载易工宝，让工作更加轻松")
            oks.setText("我在使用易工宝，从此工作变得So Easy")
            oks.setImageUrl("http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png")
            oks.setUrl("http://app.example/#/pages/center/downloadShare")
            oks.show(MobSDK.getContext())
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.qq).setOnClickListener {
            val oks = OnekeyShare()
            oks.setPlatform(QQ.NAME)
            oks.setTitle("下载易工宝，让工作更加轻松")
            // Only the QQ option also sets a title link.
            oks.setTitleUrl("http://app.example/#/pages/center/downloadShare")
            oks.setText("我在使用易工宝，从此工作变得So Easy")
            oks.setImageUrl("http://download.sdk.mob.com/2021/03/04/10/16148259608460.79.png")
            oks.setUrl("http://app.example/#/pages/center/downloadShare")
            oks.show(MobSDK.getContext())
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
    /**
     * These overrides return an empty title and false flags to BaseFragment, which decides how
     * they are used.
     */
    override fun setTitle(): String? {
        return ""
    }
    override fun isHaveStatus(): Boolean {
        return false
    }
    override fun isHaveTitles(): Boolean {
        return false
    }
    companion object {
        /**
         * This code is matched in onRequestPermissionsResult to recognise the storage request made
         * in initCacheSize.
         */
        const val REQUEST_CODE_PERMISSION = 6666
    }
}
