/*
 * Builds a centred, full-width dialog for requesting a postponement: the user types a duration,
 * picks a reason type from a dropdown popup, and writes a reason. The views are inflated and wired
 * in the constructor, so the chained setters only store values. Those values are read later, when
 * the user clicks. Confirming runs the checks in a fixed order and stops at the first failure with
 * a snackbar. Only if every check passes do the trimmed time and reason text and the chosen type
 * go to the listener, and then the dialog closes.
 */
package com.dz.module_work_order.view.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.utils.snackBar
import com.dz.module_base.utils.dip2px
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.OrderLevel
import com.dz.module_work_order.view.adapter.PostponeReasonTypeAdapter

/**
 * 工单延期弹窗
 */
class PostponeDialog(var context: Context, var title: String = "提示") {
    private lateinit var dialog: Dialog //弹窗
    private lateinit var cancel: TextView//取消
    private lateinit var sure: TextView//确认
    private lateinit var etTime: EditText//时间
    private lateinit var reason: EditText//原因
    private lateinit var tvTag: TextView//标题
    private lateinit var tvType: TextView//原因类型
    /**
     * Set only by a click on an item in the reason-type popup; while it stays null, confirmation
     * stops at the reason-type check.
     */
    private var selectedReasonType: OrderLevel? = null//选中的原因类型
    //弹窗回调监听
    private var onSureClickListener: ((time: String,reason:String,selectedReasonType:OrderLevel) -> Unit)? = null
    /**
     * Zero means no limit, so both the click check and the text watcher skip capping.
     */
    private var maxTime = 0//项目配置最大延期时长
    //延期原因类型列表
    private var projectTimeReasonTypeList = ArrayList<OrderLevel>()

    init {
        initDialog()
    }

    /**
     * 初始化弹窗
     */
    private fun initDialog() {
        val dialogLayout =
            LayoutInflater.from(context).inflate(R.layout.dialog_work_order_postpone, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(dialogLayout)
        // Width is set to MATCH_PARENT here and takes effect once the attributes are written back.
        val lp = dialog.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.attributes = lp
        etTime = dialogLayout.findViewById<EditText>(R.id.et_time)
        cancel = dialogLayout.findViewById<TextView>(R.id.tv_cancel)
        sure = dialogLayout.findViewById<TextView>(R.id.tv_sure)
        reason = dialogLayout.findViewById<EditText>(R.id.et_reason)
        tvTag = dialogLayout.findViewById<TextView>(R.id.tv_tag)
        tvType = dialogLayout.findViewById<TextView>(R.id.tv_type)
        tvTag.text = title
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        sure.setOnClickListener {
            if (TextUtils.isEmpty(etTime.text.toString())) {
                snackBar("请输入时间")
                return@setOnClickListener
            }
            // This compares the text itself, not a parsed number.
            if (etTime.text.toString() == "0") {
                snackBar("请输入的时间必须大于0")
                return@setOnClickListener
            }
            // The text is parsed only when a cap is set. For example, with maxTime 240, "300"
            // shows the limit message, while "abc" throws and shows the invalid-input message.
            if (maxTime > 0) {
                try {
                    if (etTime.text.toString().toFloat() > maxTime) {
                        snackBar("申请时长大于该项目配置的延期最大限定$maxTime")
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                    snackBar("您输入的时间不合规")
                    return@setOnClickListener
                }
            }
           if (selectedReasonType==null){
               snackBar("请选择申请原因")
               return@setOnClickListener
           }
            if (reason.text.toString().trim().isEmpty()) {
                snackBar("请填写原因")
                return@setOnClickListener
            }
            // The null check above guarantees a selected type at this point. The listener runs
            // before the dialog is dismissed.
            onSureClickListener?.invoke(etTime.text.toString().trim(),reason.text.toString().trim(),selectedReasonType!!)
            dialog.dismiss()
        }
        //选择原因类型
        tvType.setOnClickListener {
            selectedReasonType(it)
        }
        etTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // When maxTime is above 0, any value above it is replaced with maxTime. The setText call fires this
            // watcher again, but the new value is no longer greater, so it stops after one extra
            // pass. Empty or non-numeric text throws and is left as typed.
            override fun afterTextChanged(s: Editable?) {
                try {
                    if (maxTime > 0 && etTime.text.toString().toFloat() > maxTime) {
                        etTime.setText("$maxTime")
                    }
                } catch (e: Exception) {
                }
            }

        })
    }

    /**
     * 展示弹窗
     */
    fun show(): PostponeDialog {
        dialog.show()
        return this
    }

    /**
     * 设置按钮回调
     */
    fun setOnSureClickListener(listener: ((time: String,reason:String,selectedReasonType:OrderLevel) -> Unit)) {
        onSureClickListener = listener
    }

    /**
     * 设置项目最大延期数据
     */
    fun setMaxTime(maxTime: Int): PostponeDialog {
        this.maxTime = maxTime
        if (maxTime < 0) {
            // A negative argument becomes 60 * 4 * 10 = 2400, so a cap stays active. Zero is kept
            // as-is and disables the cap.
            this.maxTime = 60 * 4 * 10
        }
        return this
    }

    /**
     * 设置延期申请原因类型
     */
    fun setProjectTimeReasonType(list: ArrayList<OrderLevel>): PostponeDialog {
        // Only the reference is kept, and the popup reads this list each time it opens. Later
        // changes to the same list therefore show up in the next popup.
        projectTimeReasonTypeList = list
        return this
    }

    /**
     * 选择延期原因类型
     */
    private fun selectedReasonType(v: View) {
        //设置contentView
        val contentView = View.inflate(context, R.layout.pop_work_order_staff, null) as RecyclerView
        // A new popup is created on every tap. It is exactly as wide as the tapped label and 80dp
        // tall, shown below it.
        val mPopWindow = PopupWindow(v.width, dip2px(context, 80f))
        mPopWindow.contentView = contentView
        //点击外部可关闭
        mPopWindow.isOutsideTouchable = true
        mPopWindow.showAsDropDown(v)
        contentView.layoutManager = LinearLayoutManager(context)
        val adapter = PostponeReasonTypeAdapter(context)
        contentView.adapter = adapter
        adapter.setData(projectTimeReasonTypeList)
        // Choosing an item stores it, shows its name on the label, and closes this popup.
        adapter.setOnItemClickListener {
            selectedReasonType = it
            tvType.text = it.name
            mPopWindow.dismiss()
        }
    }

}
