/*
 * Shows one order's details and lets the current user act on it, depending on its status and their
 * permissions. The order id comes from the intent and is handed to the view model, whose
 * `getDetails` result arrives through the `clearOrder` LiveData and fills every field, the handler
 * list, the process records and the action buttons. Each action opens another activity with the id
 * and a `type` extra, or calls `quitOrder`. After an action, a successful `ifResponseSucceed`
 * response or a sticky EventBus event triggers `getDetails` again. An `ImageViewer` added over the
 * layout shows the process images full screen and offers saving on long press.
 */
package com.evlevia.module_xiao_xing.view.activity

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.utils.saveImage
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.ClearOrder
import com.evlevia.module_xiao_xing.view.adapter.HandlerPeopleAdapter
import com.evlevia.module_xiao_xing.view.adapter.OrderProcessAdapter
import com.evlevia.module_xiao_xing.viewModel.OrderDetailViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.ViewData
import kotlinx.android.synthetic.main.activity_module_xiao_xing_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 预约详情
 */
@Route(path = "/module_xiao_xing/OrderDetailActivity")
class OrderDetailActivity : BaseActivity<OrderDetailViewModel>(), View.OnClickListener {

    private lateinit var mOrderProcessAdapter: OrderProcessAdapter
    private lateinit var mHandlerPeopleAdapter: HandlerPeopleAdapter
    private lateinit var imageViewer: ImageViewer
    private lateinit var mVdList: ArrayList<ViewData>
    /**
     * Split once when the activity is constructed, so a later change to the preference is not seen
     * here. `contains` matches whole comma-separated entries only, so "cleaningManager" does not
     * match an entry such as "cleaningManagerX".
     */
    private val powers = PreferenceManager.workOrderPower.split(",")

    override fun createViewModule(): OrderDetailViewModel {
        return ViewModelProvider(this).get(OrderDetailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_xiao_xing_order_detail
    }

    /**
     * Builds both lists and the click wiring. `addImageViewer` must run before any image click,
     * because `imageClickListener` uses the `lateinit` viewer.
     */
    override fun initView() {
        rc_order_process_container.layoutManager = LinearLayoutManager(this)
        mOrderProcessAdapter = OrderProcessAdapter(this)
        mOrderProcessAdapter.setOnImageClickListener { position, path, paths, view ->
            imageClickListener(position, path, paths, view)
        }
        rc_order_process_container.adapter = mOrderProcessAdapter

        rc_handler_people_container.layoutManager = LinearLayoutManager(this)
        mHandlerPeopleAdapter = HandlerPeopleAdapter(this)
        rc_handler_people_container.adapter = mHandlerPeopleAdapter

        tv_redo.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_complete.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        iv_copy.setOnClickListener(this)
        customer.setOnClickListener(this)

        addImageViewer()
    }

    override fun initData() {
        // `toString()` on a missing extra yields the text "null" rather than a null id.
        mViewModel?.orderID = intent.extras?.getString("id").toString()
        val pushRecordId = intent.extras?.getString("pushRecordId")
        // The id is set before registering, so a sticky event delivered during `register` already
        // refreshes the right order.
        EventBus.getDefault().register(this)
        // The loading view stays until the first `clearOrder` value arrives, where `normal()`
        // leaves it.
        showLoadingView()
        observeClearOrder()
        observeIfResponseSucceed()
        mViewModel?.getDetails()
        // The push record status is only updated when the screen was opened with a `pushRecordId`
        // extra.
        if (pushRecordId != null) {
            mViewModel?.updatePushRecordStatus(pushRecordId)
        }
    }

    private fun observeClearOrder() {
        // Runs again on every refresh, so everything below must reset what the previous value set.
        mViewModel?.clearOrder?.observe(this) {
            normal()
            setViewDetail(it)
        }
    }

    private fun setViewDetail(order: ClearOrder) {
        order_code.text = order.id
        product_str.text = order.productName
        appointment_status.text = order.statusName
        // Renders the phone number in blue inside full-width brackets after the client name.
        customer.text = Html.fromHtml("${order.clientName}（<font color=#3FA4FF>${order.clientPhone}</font>)")
        handler_people.text = order.handlerNames
        message_information.text = order.info
        // With buildName "A" and address "B" this shows "A>B"; with an empty buildName it shows
        // just "B".
        location.text = if (TextUtils.isEmpty(order.buildName)) order.address else "${order.buildName}>${order.address}"
        order_price.text = "${order.price}元"
        order_source_str.text = order.sourceName
        // When `handlerNames` is non-null, `handlerPhones` must be non-null too, or the `!!`
        // throws.
        order.handlerNames?.let { mHandlerPeopleAdapter.setData(it, order.handlerPhones!!) }
        setPayInfoView(order)
        // Both times are assumed to be in a "yyyy-MM-dd HH:mm:ss" form. For a 19-character value,
        // the start keeps characters 0 to 15 (date and minutes, without seconds) and the end keeps
        // characters 11 to 15 ("HH:mm"), giving "start~HH:mm".
        if (!TextUtils.isEmpty(order.appointStartTime) && !TextUtils.isEmpty(order.appointEndTime)) {
            val bookStartTime = order.appointStartTime!!.substring(0, order.appointStartTime!!.length - 3)
            val bookEndTime = order.appointEndTime!!.substring(11, order.appointEndTime!!.length - 3)
            appointment_time.text = "$bookStartTime~$bookEndTime"
        }
        // Hides all five buttons before the status switch, so a button shown for an earlier status
        // does not remain after a refresh.
        hintButton()
        // Status 2 needs the manager permission. Statuses 3 and 4 need the operate permission and
        // the current user's ID in `handlerIds` (a null `handlerIds` counts as no match). Status 6
        // needs an overall rating of 1 and the manager permission. Any other status shows no
        // button.
        when (order.status) {
            2 -> if (powers.contains("cleaningManager")) {
                tv_confirm.visibility = View.VISIBLE
                tv_return.visibility = View.VISIBLE
            }
            3 -> if (powers.contains("cleaningOperate") && order.handlerIds?.contains(PreferenceManager.ID) == true) {
                tv_check.visibility = View.VISIBLE
            }
            4 -> if (powers.contains("cleaningOperate") && order.handlerIds?.contains(PreferenceManager.ID) == true) {
                tv_complete.visibility = View.VISIBLE
            }
            6 -> if (order.reviewOverallRating == 1 && powers.contains("cleaningManager")) {
                tv_redo.visibility = View.VISIBLE
            }
        }
        mOrderProcessAdapter.setData(order.records)
    }

    /**
     * If `payInfo` is null, every field gets null text.
     */
    private fun setPayInfoView(order: ClearOrder) {
        pay_code.text = order.payInfo?.payId
        pay_time.text = order.payInfo?.payTime
        pay_status.text = order.payInfo?.payStatus
        refund_code.text = order.payInfo?.refundId
        refund_time.text = order.payInfo?.refundTime
        refund_status.text = order.payInfo?.refundStatus
        // An empty or "-" amount is written as is, and its label pair is not made visible. Any
        // other amount gets the " 元" suffix and is shown. Nothing here hides the pair again later.
        if (TextUtils.isEmpty(order.payInfo?.payMoney) || order.payInfo?.payMoney == "-") {
            actual_pay.text = order.payInfo?.payMoney
        } else {
            actual_pay.text = "${order.payInfo?.payMoney} 元"
            actual_pay.visibility = View.VISIBLE
            tv_actual_pay.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(order.payInfo?.refundMoney) || order.payInfo?.refundMoney == "-") {
            refund_amount.text = order.payInfo?.refundMoney
        } else {
            refund_amount.visibility = View.VISIBLE
            tv_refund_amount.visibility = View.VISIBLE
            refund_amount.text = "${order.payInfo?.refundMoney} 元"
        }
    }

    private fun hintButton() {
        tv_redo.visibility = View.GONE
        tv_check.visibility = View.GONE
        tv_complete.visibility = View.GONE
        tv_confirm.visibility = View.GONE
        tv_return.visibility = View.GONE
    }

    /**
     * Routes every registered click by view id; ids that are not listed are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_redo -> {
                reDo()
            }
            R.id.tv_check -> {
                check()
            }
            R.id.tv_complete -> {
                complete()
            }
            R.id.tv_confirm -> {
                confirm()
            }
            R.id.tv_return -> {
                reject()
            }
            R.id.iv_copy -> {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the order code as currently displayed, which is `order.id`.
                clipboardManager.text = order_code.text
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
            }
            R.id.customer -> {
                CommonTagDialog(this).show(null, "您要联系该客户么？").setOnSureClickListener {
                    // Reads the phone from the LiveData's value at the moment "sure" is tapped,
                    // not when the dialog opened.
                    val phone = mViewModel?.clearOrder?.value?.clientPhone
                    val data = Uri.parse("tel:$phone")
                    val intent = Intent()
                    // ACTION_CALL dials directly and needs the CALL_PHONE permission granted at
                    // runtime; without it the dialer is opened.
                    intent.action = if (ContextCompat.checkSelfPermission(this@OrderDetailActivity, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                    intent.data = data
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * `ConfirmOrderActivity` serves both confirm (`type` 1) and redo (`type` 2);
     * `CheckOrderActivity` serves check (1) and complete (2).
     */
    private fun confirm() {
        val intent = Intent(this, ConfirmOrderActivity::class.java)
        intent.putExtra("id", mViewModel?.orderID)
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    private fun check() {
        val intent = Intent(this, CheckOrderActivity::class.java)
        intent.putExtra("id", mViewModel?.orderID)
        intent.putExtra("type", 1)
        startActivity(intent)
    }

    private fun complete() {
        val intent = Intent(this, CheckOrderActivity::class.java)
        intent.putExtra("id", mViewModel?.orderID)
        intent.putExtra("type", 2)
        startActivity(intent)
    }

    private fun reDo() {
        val intent = Intent(this, ConfirmOrderActivity::class.java)
        intent.putExtra("id", mViewModel?.orderID)
        intent.putExtra("type", 2)
        startActivity(intent)
    }

    private fun reject() {
        // The text typed in the edit dialog is passed to `quitOrder`; the outcome comes back
        // through `ifResponseSucceed`.
        CommonEditDialog(this).show("您确定要退回该预约么？").setOnSureClickListener {
            mViewModel?.quitOrder(it)
        }
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "预约详情"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    /**
     * Any response closes the loading dialog, but only code "200" reloads the details. The reload
     * reruns `setViewDetail`, which recomputes the buttons for the new status.
     */
    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, { responseAll: BaseResponse<*> ->
            dismissLoadingDialog()
            if (responseAll.code == "200") {
                mViewModel?.getDetails()
            }
        })
    }

    /**
     * Unregisters to match the `register` in `initData`.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sticky, so an event posted before this screen registered is still delivered on `register`.
     * `data` must be a String, or the cast throws; only "20000" triggers a reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun ifRefresh(responseAll: BaseResponse<Any>) {
        val message = responseAll.data as String
        if (message == "20000") {
            mViewModel?.getDetails()
        }
    }

    /**
     * Added to `root` so it overlays the page. The long-press listener returns true to consume the
     * press after opening the save dialog.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(this)
        imageViewer.overlayStatusBar(false)
            .imageLoader(PhotoLoader())
        root.addView(imageViewer)
        imageViewer.setOnItemLongPressListener { _, view ->
            showSavePhotoDialog(view)
            true
        }
    }

    /**
     * A bottom-anchored, full-width dialog that can be cancelled by back or an outside tap; "save"
     * writes the pressed image and closes it.
     */
    private fun showSavePhotoDialog(imageView: ImageView) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_module_xiao_xing_save_photo, null)
        val mDialog = Dialog(this, R.style.BottomDialogStyle)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.setContentView(contentView)
        val dialogWindow = mDialog.window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(com.dz.library_dialog.R.style.bottomDialogAnimStyle)
        dialogWindow?.attributes = lp
        mDialog.show()
        contentView.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Captures what the `ImageView` currently renders through its drawing cache and passes
            // that bitmap to `saveImage`. The snackbar shows the absolute path of the file
            // returned.
            imageView.buildDrawingCache(true)
            imageView.buildDrawingCache()
            val bitmap = imageView.getDrawingCache(false)
            snackBar("保存成功：${saveImage(bitmap, this).absolutePath}")
            mDialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            mDialog.dismiss()
        }
    }

    /**
     * Loads any source with Glide into the viewer's `ImageView`. Only `onResourceReady` is
     * overridden, so the callback is reported only when loading succeeds.
     */
    inner class PhotoLoader : ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: LoadCallback?) {
            Glide.with(this@OrderDetailActivity).load(src).into(object : SimpleTarget<Drawable?>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(src)
                }
            })
        }
    }

    /**
     * `paths` is a comma-separated list and, like `view`, must be non-null. Every entry gets the
     * clicked view's screen position and an 80dp square as its target, so the viewer animates to
     * and from that thumbnail whichever image is shown. For example, paths "a,b,c" at position 1
     * builds three entries and opens on "b".
     */
    fun imageClickListener(position: Int, path: String?, paths: String?, view: View?) {
        // A new list on each click, so images from an earlier click are not mixed in.
        mVdList = ArrayList()
        val splits = paths!!.split(",")
        val location = IntArray(2)
        view!!.getLocationOnScreen(location)
        for (index in splits) {
            val vd = ViewData()
            vd.setImageSrc(index)
                .setTargetWidth(dip2px(80f))
                .setTargetHeight(dip2px(80f))
                .setTargetX(location[0])
                .setTargetY(location[1])
            mVdList.add(vd)
        }
        imageViewer.viewData(mVdList)
            .watch(position)
    }
}
