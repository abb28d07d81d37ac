/*
 * Shows one lost-and-found order and the actions allowed on it. initData takes the order id from
 * the intent, asks the view model to load details, and observes its LiveData; each emitted order
 * fills every view and rebuilds the action buttons from the item status and the user's
 * comma-separated powers. Claim and edit start other screens with the order as an extra, while
 * remove goes through the view model. A successful response is rebroadcast on EventBus as a
 * BaseResponse whose data is "60000", and the sticky subscriber ifRefresh reloads details on that
 * value, so the bus registration in initData must be paired with the unregister in onDestroy.
 */
package com.dz.module_lost_and_found.view.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.gety_m_d_h_m_s_String
import com.dz.module_base.utils.getTimeTwo
import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_lost_and_found.R
import com.dz.module_lost_and_found.bean.ButtonType
import com.dz.module_lost_and_found.bean.LostAndFoundOrder
import com.dz.module_lost_and_found.view.adapter.LostAndFoundImageListAdapter
import com.dz.module_lost_and_found.view.adapter.MoreButtonAdapter
import com.dz.module_lost_and_found.viewModel.LostAndFoundDetailViewModel
import com.luck.picture.lib.ImageScanActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Describe: 失物详情
 */
class LostAndFoundDetailActivity : BaseActivity<LostAndFoundDetailViewModel>(),
    View.OnClickListener {

    /**
     * Read once when the activity is constructed, so later changes to the stored powers are not
     * seen here; an empty stored value splits into a single empty string, which matches no power.
     */
    private val powers: List<String> = PreferenceManager.workOrderPower.split(",")

    override fun setTitle(): String = "失物详情"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true


    /**
     * Scoped to this activity, so the same view model instance is returned across configuration
     * changes.
     */
    override fun createViewModule(): LostAndFoundDetailViewModel {
        return ViewModelProvider(this).get(LostAndFoundDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_module_lost_and_found_detail

    override fun initView() {
        findViewById<ImageView>(R.id.iv_qr_code).setOnClickListener(this)
    }


    override fun initData() {
        // A missing extra is not kept as null: calling toString() on the null result stores the
        // text "null" as the id.
        mViewModel?.id = intent.extras?.getString("id").toString()
        // Because ifRefresh is a sticky subscriber, registering also delivers any matching sticky
        // event posted earlier, which can trigger an extra getDetails call.
        EventBus.getDefault().register(this)
        mViewModel?.getDetails()
        // Observers are attached after the request starts, but LiveData hands its latest value to
        // a new observer, so an early result is not lost.
        observeOrder()
        observeFailureMessage()
        observeIfResponseSucceed()

    }

    /**
     * 认领、下架的请求成功
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer {
            dismissLoadingDialog()
            // Only a "200" code is rebroadcast; the data is overwritten with "60000" so that
            // ifRefresh, here and in any other registered screen, treats it as a reload signal.
            if (it.code == "200") {
                it.data = "60000"
                EventBus.getDefault().post(it)
            }
        })
    }

    /**
     * 请求失败
     */
    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, {
            dismissLoadingDialog()
            normal()
            // Stops the pull-to-refresh spinner so a failed load does not leave it running.
            findViewById<SwipeRefreshLayout>(R.id.refresh_view).isRefreshing = false
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun ifRefresh(response: BaseResponse<Any>) {
        // Generic types are erased, so every BaseResponse posted on the bus arrives here and its
        // data must be a String for this cast to succeed.
        if ((response.data as String) == "60000") {
            mViewModel?.getDetails()
        }
    }

    /**
     * 监听订单详情
     */
    private fun observeOrder() {
        mViewModel?.order?.observe(this, Observer {
            setDetailData(it)
        })
    }

    /**
     * 根据不同状态设置界面显示
     */
    private fun setDetailData(order: LostAndFoundOrder) {
        findViewById<TextView>(R.id.tv_status).text = order.itemStatusName
        findViewById<TextView>(R.id.tv_code).text = order.id
        findViewById<TextView>(R.id.tv_name).text = order.name
        findViewById<TextView>(R.id.tv_goods_type).text = order.itemCategoryName
        findViewById<TextView>(R.id.tv_pickup_address).text = order.pickupAddress
        findViewById<TextView>(R.id.tv_pickup_time).text = order.pickupTime
        findViewById<TextView>(R.id.tv_pickup_name).text = order.pickerName
        findViewById<TextView>(R.id.tv_create_time).text = order.createTime
        findViewById<TextView>(R.id.tv_project).text = order.projectName
        findViewById<TextView>(R.id.extra_info).text = order.pickupInfo
        findViewById<TextView>(R.id.tv_create_person).text = order.creatorName
        // Close time is createTime plus timeLimit days, in Long milliseconds.
        findViewById<TextView>(R.id.tv_close_time).text =
            (getTimeTwo(order.createTime) + order.timeLimit * 24L * 60 * 60 * 1000).gety_m_d_h_m_s_String() + " ( ${order.timeLimit}天 )"

        // Falls back to the full-size URLs and then to an empty string. This mutates the order
        // held by the LiveData, so later reads see the filled value.
        order.pickUpThumbImgUrls = order.pickUpThumbImgUrls ?: order.pickUpImgUrls ?: ""

        val mAdapter = LostAndFoundImageListAdapter(this)
        findViewById<RecyclerView>(R.id.input_image_container).adapter = mAdapter
        findViewById<RecyclerView>(R.id.input_image_container).layoutManager =
            GridLayoutManager(this, 3)
        // The grid is left empty when there are no URLs.
        if (!TextUtils.isEmpty(order.pickUpThumbImgUrls)) {
            mAdapter.setData(order.pickUpThumbImgUrls!!)
        }
        // Opens the full-size pickup images if present, otherwise the thumbnails; the urls
        // argument from the adapter is not used.
        mAdapter.setOnImageClickListener { position, urls, view ->
            scanImage(position, order.pickUpImgUrls ?: order.pickUpThumbImgUrls, view)
        }

        // Hiding iv_sign here is only provisional, because the signature check below sets its
        // visibility again and can show it even when the accept group is hidden.
        findViewById<Group>(R.id.group_accept).visibility =
            if (TextUtils.isEmpty(order.handlerName)) {
                findViewById<ImageView>(R.id.iv_sign).visibility = View.GONE
                View.GONE
            } else View.VISIBLE

        findViewById<TextView>(R.id.handler_people).text = order.handlerName
        findViewById<TextView>(R.id.accept_people).text =
            order.receiverName + "(${order.receiverPhone})"
        findViewById<TextView>(R.id.accept_time).text = order.receiveTime
        findViewById<TextView>(R.id.accept_extra_info).text = order.receiveInfo

        if (!TextUtils.isEmpty(order.signatureImgUrls)) {
            findViewById<ImageView>(R.id.iv_sign).visibility = View.VISIBLE
            Glide.with(this).load(order.signatureImgUrls).error(R.mipmap.icon_loading_failed)
                .into(findViewById(R.id.iv_sign))
        } else {
            findViewById<ImageView>(R.id.iv_sign).visibility = View.GONE
        }


        // Uses the same fallback as the pickup thumbnails: full-size receive URLs first, then an
        // empty string.
        order.receiveThumbImgUrls = order.receiveThumbImgUrls ?: order.receiveImgUrls ?: ""
        val receiveAdapter = LostAndFoundImageListAdapter(this)
        findViewById<RecyclerView>(R.id.accept_image_container).adapter = receiveAdapter
        findViewById<RecyclerView>(R.id.accept_image_container).layoutManager =
            GridLayoutManager(this, 3)
        if (!TextUtils.isEmpty(order.receiveThumbImgUrls)) {
            receiveAdapter.setData(order.receiveThumbImgUrls)
        }
        // The viewer receives only the full-size receive URLs, with no fallback to the thumbnails.
        receiveAdapter.setOnImageClickListener { position, urls, view ->
            scanImage(position, order.receiveImgUrls, view)
        }

        // The removal section appears only when a remover name is present.
        findViewById<Group>(R.id.grout_off_the_shelf).visibility =
            if (TextUtils.isEmpty(order.removerName)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.off_the_shelf_people).text = order.removerName
        findViewById<TextView>(R.id.off_the_shelf_time).text = order.removerTime
        findViewById<TextView>(R.id.off_the_shelf_extra_info).text = order.removerInfo

        // Buttons are rebuilt on every emission, so a reload after removal changes which actions
        // are offered.
        setButtonView(order)
    }

    /**
     * （认领、下架、修改）按钮的逻辑
     */
    private fun setButtonView(order: LostAndFoundOrder) {
        val buttonGroup = arrayListOf<ButtonType>()
        // Only status 1 offers actions. Adding them in the order claim, remove, edit decides which
        // action lands on button_one.
        if (order.itemStatus == 1) {
            if (powers.contains("lostAndFoundClaim")) buttonGroup.add(ButtonType("认领登记", 1))
            if (powers.contains("lostAndFoundRemove")) buttonGroup.add(ButtonType("下架", 2))
            if (powers.contains("lostAndFoundEdit")) buttonGroup.add(ButtonType("修改", 3))
        }

        // Both buttons are reset to visible first, because an earlier emission may have hidden one
        // or both.
        findViewById<TextView>(R.id.button_one).visibility = View.VISIBLE
        findViewById<TextView>(R.id.button_two).visibility = View.VISIBLE

        // For example, a user holding all three powers gets "认领登记" on button_one, and button_two
        // becomes "更多", which opens a popup listing remove and edit.
        when (buttonGroup.size) {
            0 -> {
                findViewById<TextView>(R.id.button_one).visibility = View.GONE
                findViewById<TextView>(R.id.button_two).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.button_two).visibility = View.GONE
                findViewById<TextView>(R.id.button_one).text = buttonGroup[0].name
                findViewById<TextView>(R.id.button_one).setOnClickListener {
                    buttonActionListener(buttonGroup[0], order)
                }
            }
            2 -> {
                findViewById<TextView>(R.id.button_one).text = buttonGroup[0].name
                findViewById<TextView>(R.id.button_two).text = buttonGroup[1].name
                findViewById<TextView>(R.id.button_one).setOnClickListener {
                    buttonActionListener(buttonGroup[0], order)
                }
                findViewById<TextView>(R.id.button_two).setOnClickListener {
                    buttonActionListener(buttonGroup[1], order)
                }
            }
            else -> {
                findViewById<TextView>(R.id.button_one).text = buttonGroup[0].name
                findViewById<TextView>(R.id.button_two).text = "更多"
                findViewById<TextView>(R.id.button_one).setOnClickListener {
                    buttonActionListener(buttonGroup[0], order)
                }
                findViewById<TextView>(R.id.button_two).setOnClickListener {
                    // The list is copied before the first entry is dropped, so buttonGroup stays
                    // intact for the next click.
                    val moreButtons = ArrayList(buttonGroup)
                    moreButtons.removeAt(0)
                    showMorePopButtons(
                        findViewById<TextView>(R.id.button_two),
                        moreButtons,
                        order
                    )
                }
            }
        }
    }

    /**
     * 显示更多按钮
     */
    private fun showMorePopButtons(
        v: View,
        buttons: ArrayList<ButtonType>,
        order: LostAndFoundOrder
    ) {
        val contentView = View.inflate(this, R.layout.pop_lost_and_found_more_button, null)
        // The popup is 130dp wide, and its height follows its content.
        val dialog = PopupWindow(dip2px(this, 130f), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(contentView)
        dialog.isOutsideTouchable = true

        // Estimated popup height is 60dp plus 50dp per button; with two buttons that is 160dp,
        // converted to pixels.
        val popHeight = dip2px(this, 60f + buttons.size * 50f)
        val location = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        // If the anchor's top in the window lies below that estimate, the popup is shifted up by
        // it; otherwise it drops below the anchor.
        val yOff = if (location[1] > popHeight) -popHeight else 0
        // The negative x offset moves the popup 30dp to the left of the anchor's left edge.
        dialog.showAsDropDown(v, -dip2px(this, 30f), yOff)

        val mRecyclerView = contentView.findViewById<RecyclerView>(R.id.rc_container)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val mAdapter = MoreButtonAdapter(this, buttons)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.isNestedScrollingEnabled = false
        // The popup is dismissed before the action runs, so it does not remain over a newly
        // started screen.
        mAdapter.setItemClickListener { buttonType, view ->
            dialog.dismiss()
            buttonActionListener(buttonType, order)
        }
    }

    /**
     * 按钮事件处理
     */
    fun buttonActionListener(buttonType: ButtonType, order: LostAndFoundOrder) {
        when (buttonType.type) {
            1 -> {
                //认领登记
                val intent = Intent(this, ClaimActivity::class.java)
                // The whole order object is handed to the claim screen as an extra.
                intent.putExtra("order", order)
                startActivity(intent)
            }
            2 -> {
                //下架
                CommonEditDialog(this).show("确认下架").setDefaultHint("请输入下架原因..")
                    .setOnSureClickListener {
                        // An empty reason only shows a snackbar message and sends no request.
                        if (TextUtils.isEmpty(it)) {
                            snackBar("请添加原因")
                            return@setOnSureClickListener
                        } else {
                            // Uses the id of the order captured when the buttons were built, not a
                            // value reloaded later.
                            mViewModel?.removeProperty(order.id, it)
                        }
                    }
            }
            3 -> {
                //修改
                val intent = Intent(this, CreateLostAndFoundOrderActivity::class.java)
                // The edit screen gets the same order object, including the thumbnail fields
                // filled in by setDetailData.
                intent.putExtra("order", order)
                startActivity(intent)
            }
        }
    }

    /**
     * The URL string is passed as one extra along with the tapped position and the view's
     * on-screen location.
     */
    private fun scanImage(position: Int, path: String?, v: View) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("imgUrl", path)
        intent.putExtra("location", location)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_qr_code -> {
                // Sends the id of the currently loaded order, which is null if details have not
                // arrived yet.
                ARouter.getInstance().build("/hms_scan/QRCodeActivity")
                    .withString("code", mViewModel?.order?.value?.id).navigation()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData, so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }
}
