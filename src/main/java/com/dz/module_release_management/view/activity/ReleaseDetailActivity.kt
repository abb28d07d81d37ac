/*
 * Shows one release order, loaded by the id in the launching intent, and lets the user act on it.
 * initData registers observers on the view model's LiveData and then requests the details; each
 * delivered order is drawn by setOrderData, which also picks action buttons from the order's
 * status and the user's stored powers. Buttons, the popup of extra buttons and their dialogs all
 * end in buttonActionListener, which calls auditApplicantion with a target status code or opens
 * the edit screen. A successful response posts an EventBus event and requests the details again,
 * so the page redraws with the new status.
 */
package com.dz.module_release_management.view.activity

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.library_dialog.dialog.CommonEditDialog
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_release_management.R
import com.dz.module_release_management.bean.ButtonType
import com.dz.module_release_management.bean.ReleaseOrder
import com.dz.module_release_management.view.adapter.MoreButtonAdapter
import com.dz.module_release_management.view.adapter.ReleaseImageListAdapter
import com.dz.module_release_management.viewModel.ReleaseDetailViewModel
import com.luck.picture.lib.ImageScanActivity

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class ReleaseDetailActivity : BaseActivity<ReleaseDetailViewModel>(), View.OnClickListener {
    /**
     * Read once when the activity is built; each entry is matched whole by contains, so a power is
     * granted only by an exact comma-separated name.
     */
    private val powers = PreferenceManager.getWorkOrderPower().split(",")
    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_module_release_detail

    override fun setTitle(): String = "放行单"

    override fun createViewModule(): ReleaseDetailViewModel =
        ViewModelProvider(this).get(ReleaseDetailViewModel::class.java)

    override fun initView() {
        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_connect_people).setOnClickListener(this)
    }

    override fun initData() {
        // When the "id" extra is absent, Kotlin's nullable toString stores the text "null" as the
        // id.
        mViewModel?.id = intent.extras?.getString("id").toString()

        // Observers are attached before the request and the loading view is shown; both the order
        // and failure observers call normal() to leave that state.
        observeOrder()
        observeFailureMessage()
        observeIfResponseSucceed()
        showLoadingView()
        mViewModel?.getDetails()
    }

    private fun observeIfResponseSucceed() {
        // On code "200" the response's data is overwritten before posting, and a fresh getDetails
        // redraws status and buttons; other codes only dismiss the dialog.
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            if (it.code == "200") {
                it.data = "70000"
                EventBus.getDefault().post(it)
                mViewModel?.getDetails()
            }
        })
    }

    private fun observeFailureMessage() {
        mViewModel?.failureMessage?.observe(this, {
            dismissLoadingDialog()
            normal()
        })
    }

    private fun observeOrder() {
        mViewModel?.order?.observe(this, {
            normal()
            // The !! throws if the LiveData ever carries null.
            setOrderData(it!!)
        })
    }

    private fun setOrderData(it: ReleaseOrder) {

        findViewById<TextView>(R.id.tv_status).text = it.releaseStatusName
        findViewById<TextView>(R.id.tv_release_code).text = it.id
        findViewById<TextView>(R.id.tv_connect_people).text =
            Html.fromHtml(
                it.applicantName + "（<font color=#3FA4FF>${it.applicantPhone}</font>)"
            )
        findViewById<TextView>(R.id.tv_create_time).text = it.submitTime
        findViewById<TextView>(R.id.tv_plan_time).text = it.applicantReleaseDate
        findViewById<TextView>(R.id.tv_connect_address).text = it.address

        findViewById<TextView>(R.id.extra_info).text = it.applicantInfo
        findViewById<TextView>(R.id.approval_extra_info).text = it.auditorInfo
        findViewById<TextView>(R.id.release_extra_info).text = it.releaserInfo
        findViewById<TextView>(R.id.goods_info).text = it.applicantReleaseProperty

        // Missing names or phones become empty, so an unassigned auditor shows as " (  ) ".
        findViewById<TextView>(R.id.approval_person).text =
            (it.auditorName ?: "") + " ( " + (it.auditorPhone ?: "") + " ) "
        findViewById<TextView>(R.id.release_person).text =
            (it.releaserName ?: "") + " ( " + (it.releaserPhone ?: "") + " ) "
        // Each extra-info value and its label are shown or hidden together; TextUtils.isEmpty
        // treats null and "" alike.
        if (!TextUtils.isEmpty(it.applicantInfo)) {
            findViewById<TextView>(R.id.extra_info_str).visibility = View.VISIBLE
            findViewById<TextView>(R.id.extra_info).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.extra_info_str).visibility = View.GONE
            findViewById<TextView>(R.id.extra_info).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(it.auditorInfo)) {
            findViewById<TextView>(R.id.approval_extra_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.approval_extra_info_str).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.approval_extra_info).visibility = View.GONE
            findViewById<TextView>(R.id.approval_extra_info_str).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(it.releaserInfo)) {
            findViewById<TextView>(R.id.release_extra_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.release_extra_info_str).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.release_extra_info).visibility = View.GONE
            findViewById<TextView>(R.id.release_extra_info_str).visibility = View.GONE
        }

        // Writes the fallback into the order itself, which is the same object the LiveData holds
        // and that later button actions receive.
        it.thumbImgUrl = it.thumbImgUrl ?: (it.imgUrl ?: "")

        // A new adapter with a three-column grid is attached on every redraw, so a reload replaces
        // the previous image list.
        val adapter = ReleaseImageListAdapter(this)
        findViewById<RecyclerView>(R.id.image_container).adapter = adapter
        findViewById<RecyclerView>(R.id.image_container).layoutManager = GridLayoutManager(this, 3)
        if (!TextUtils.isEmpty(it.thumbImgUrl)) {
            adapter.setData(it.thumbImgUrl!!)
        }
        // The viewer receives the full imgUrl string, or the thumbnail string when that is
        // absent, and the tapped position.
        adapter.setOnImageClickListener { position, _, view ->
            scanImage(position, it.imgUrl ?: (it.thumbImgUrl ?: ""), view)
        }

        // Status 1 yields up to three buttons (types 1, 2, 3) and status 2 up to two (types 4, 5),
        // each only if its power is present; any other status yields none.
        val buttonTypes = ArrayList<ButtonType>()

        when (it.releaseStatus) {
            1 -> {
                if (powers.contains("releaseManagerApproval"))
                    buttonTypes.add(ButtonType("审核通过", 1))
                if (powers.contains("releaseManagerRefuse"))
                    buttonTypes.add(ButtonType("不予通过", 2))
                if (powers.contains("releaseManagerEdit"))
                    buttonTypes.add(ButtonType("修改", 3))
            }
            2 -> {
                if (powers.contains("releaseManagerRelease"))
                    buttonTypes.add(ButtonType("确认放行", 4))
                if (powers.contains("releaseManagerReleaseNO"))
                    buttonTypes.add(ButtonType("不予放行", 5))
            }
        }
        // Both buttons are made visible first because an earlier redraw may have hidden them.
        findViewById<TextView>(R.id.button_one).visibility = View.VISIBLE
        findViewById<TextView>(R.id.button_two).visibility = View.VISIBLE
        // Example: status 1 with all three powers gives size 3, so the else branch shows the
        // approve button plus a "更多" button whose popup lists the other two.
        when (buttonTypes.size) {
            0 -> {
                findViewById<TextView>(R.id.button_one).visibility = View.GONE
                findViewById<TextView>(R.id.button_two).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.button_two).visibility = View.GONE
                findViewById<TextView>(R.id.button_one).text = buttonTypes[0].name
                findViewById<TextView>(R.id.button_one).setOnClickListener { _ ->
                    buttonActionListener(buttonTypes[0], it)
                }
            }
            2 -> {
                findViewById<TextView>(R.id.button_one).text = buttonTypes[0].name
                findViewById<TextView>(R.id.button_two).text = buttonTypes[1].name
                findViewById<TextView>(R.id.button_one).setOnClickListener { _ ->
                    buttonActionListener(buttonTypes[0], it)
                }
                findViewById<TextView>(R.id.button_two).setOnClickListener { _ ->
                    buttonActionListener(buttonTypes[1], it)
                }
            }
            else -> {
                //显示更多按钮
                findViewById<TextView>(R.id.button_one).text = buttonTypes[0].name
                findViewById<TextView>(R.id.button_two).text = "更多"
                findViewById<TextView>(R.id.button_one).setOnClickListener { _ ->
                    buttonActionListener(buttonTypes[0], it)
                }
                // The copy drops the first entry, which already has its own button, leaving
                // buttonTypes unchanged for later taps.
                findViewById<TextView>(R.id.button_two).setOnClickListener {
                    val t = ArrayList<ButtonType>()
                    t.addAll(buttonTypes)
                    t.removeAt(0)
                    showMorePopButtons(findViewById<TextView>(R.id.button_two), t)
                }
            }
        }
    }


    private fun showMorePopButtons(v: View, buttons: ArrayList<ButtonType>) {
        val view = View.inflate(this, R.layout.pop_release_more_button, null)
        // The popup is 130dp wide and closes on an outside touch.
        val popupWindow = PopupWindow(dip2px(this, 130f), RecyclerView.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = view
        popupWindow.isOutsideTouchable = true
        // Estimated popup height is 50dp per button plus 60dp; for two buttons that is 160dp.
        val height = dip2px(this, (buttons.size * 50).toFloat() + 60f)
        val location = intArrayOf(0, 0)
        v.getLocationInWindow(location)
        // Shifted 30dp left; when the anchor sits lower in the window than the estimate, the y
        // offset of -height raises the popup over the anchor, otherwise it drops below it.
        popupWindow.showAsDropDown(
            v,
            -dip2px(this, 30f),
            if (location[1] > height) -height else 0
        )
        val rc = view.findViewById<RecyclerView>(R.id.rc_container)
        rc.layoutManager = LinearLayoutManager(this)
        val adapter = MoreButtonAdapter(this, buttons)
        rc.adapter = adapter
        rc.isNestedScrollingEnabled = false
        adapter.setItemClickListener { data, _ ->
            popupWindow.dismiss()
            // Uses the LiveData's current order rather than a captured one, and the !! throws if
            // it is null.
            buttonActionListener(data, mViewModel?.order?.value!!)
        }
    }


    /**
     * The viewer gets the image string, the tapped index and the tapped view's on-screen
     * coordinates under "location".
     */
    private fun scanImage(position: Int, imgs: String, v: View) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        startActivity(
            Intent(this, ImageScanActivity::class.java).putExtra("position", position)
                .putExtra("imgUrl", imgs).putExtra("location", location)
        )
    }

    override fun onClick(v: View?) {
        // A null view maps to 0, which matches neither branch.
        when (v?.id ?: 0) {
            R.id.iv_copy -> {
                // Copies the text shown in the release-code view, which setOrderData fills with
                // the order id.
                val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                cmb!!.text = findViewById<TextView>(R.id.tv_release_code).text
                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
            }
            R.id.tv_connect_people -> {
                CommonTagDialog(this).show(
                    null,
                    "您要联系该客户么？"
                ).setOnSureClickListener {
                    //直接拨打电话
                    val url = "tel:" + mViewModel?.order?.value?.applicantPhone
                    val intent = Intent()
                    // With CALL_PHONE granted the call starts at once; otherwise the dialer opens
                    // with the number filled in. The number is read from the LiveData order at tap
                    // time.
                    intent.action = if (ContextCompat.checkSelfPermission(this@ReleaseDetailActivity, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Types 1, 2, 4 and 5 open an edit dialog whose entered text goes to auditApplicantion with
     * status 2, 4, 3 and 5 respectively; type 3 opens ChangeOrderActivity with the order under
     * "order". Unknown types do nothing.
     */
    fun buttonActionListener(buttonType: ButtonType, order: ReleaseOrder) {
        when (buttonType.type) {
            1 -> {
                // Approve and confirm-release prefill "已核实"; the two refusal dialogs start empty.
                CommonEditDialog(this).show("审核通过").setDefaultContent("已核实")
                    .setOnSureClickListener {
                        mViewModel?.auditApplicantion(order.id, it, 2)
                    }
            }
            2 -> {
                CommonEditDialog(this).show("不予通过").setOnSureClickListener {
                    mViewModel?.auditApplicantion(order.id, it, 4)
                }
            }
            3 -> {
                // The order is passed through the Serializable putExtra overload, so ReleaseOrder
                // must be Serializable at runtime or the cast throws.
                startActivity(
                    Intent(
                        this,
                        ChangeOrderActivity::class.java
                    ).putExtra("order", order as Serializable)
                )
            }
            4 -> {
                CommonEditDialog(this).show("确认放行").setDefaultContent("已核实")
                    .setOnSureClickListener {
                        mViewModel?.auditApplicantion(order.id, it, 3)
                    }
            }
            5 -> {
                CommonEditDialog(this).show("不予放行").setOnSureClickListener {
                    mViewModel?.auditApplicantion(order.id, it, 5)
                }
            }
        }
    }

}
