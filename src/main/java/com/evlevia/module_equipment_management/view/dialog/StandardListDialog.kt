/*
 * Builds a full-width, centred dialog that lists Standard items with a total count and an optional
 * tag label. All setup runs from init, so the dialog and adapter exist before show() is called.
 * setCanActive passes a flag to the adapter and returns this, so it can be chained with show().
 * The cancel icon, a click on the root view, an outside touch and the back key all end in the
 * dialog's dismiss listener, which calls the callback given to setDismissListener.
 */
package com.evlevia.module_equipment_management.view.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_database.equipment.Standard
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.adapter.StandardListAdapter

class StandardListDialog(
    val context: Context,
    private val dataList: List<Standard>,
    private val typeStr: String? = ""
) {
    private lateinit var dialog: Dialog
    private var dismissListener: (() -> Unit)? = null
    /**
     * Nullable in type, but initView assigns it during init, so it is set before any public method
     * can run.
     */
    private var projectListAdapter: StandardListAdapter? = null
    private var isActive = false

    init {
        initDialog()
    }

    private fun initDialog() {
        val view = View.inflate(context, R.layout.dialog_equipment_standard, null)
        dialog = Dialog(context, R.style.MNCustomDialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT   //设置dialog横向全屏
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.CENTER)
        window?.attributes = lp
        initView(view)
    }

    private fun initView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.task_standard_container)
        val standardNum = view.findViewById<TextView>(R.id.standard_num_str)
        val checkTV = view.findViewById<TextView>(R.id.tv_check_tag)
        recyclerView.layoutManager = LinearLayoutManager(context)
        projectListAdapter = StandardListAdapter(context)
        recyclerView.adapter = projectListAdapter
        projectListAdapter?.setData(dataList)
        // The count is the size of the list passed in; for an empty list it reads 0 and the list
        // area stays empty.
        standardNum.text = "标准总数：${dataList.size}"
        checkTV.text = typeStr
        // TextUtils.isEmpty treats null and the empty default alike, so in either case the tag
        // label is hidden.
        checkTV.visibility = if (TextUtils.isEmpty(typeStr)) View.GONE else View.VISIBLE
        // Registered once here; cancel() also leads to dismissal, so this callback fires for every
        // close path, not only for dismiss().
        dialog.setOnDismissListener { dismissListener?.invoke() }
        view.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            dialog.cancel()
        }
        view.findViewById<View>(R.id.root).setOnClickListener {
            dialog.dismiss()
        }
    }

    fun show(): StandardListDialog {
        dialog.show()
        return this
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * The adapter already holds the data by this point, so this only changes its flag; the value
     * is also kept in isActive.
     */
    fun setCanActive(isActive: Boolean): StandardListDialog {
        this.isActive = isActive
        projectListAdapter?.setCanActive(isActive)
        return this
    }
}
