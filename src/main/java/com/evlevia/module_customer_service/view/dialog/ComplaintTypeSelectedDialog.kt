/*
 * Shows the same kind of full-width, bottom-anchored, cancelable dialog, built in the constructor,
 * for picking ComplaintType entries. It lists projectList through ComplaintTypeAdapter. Each
 * selection change redraws the whole list. The button with id tv_sure confirms: it hands the
 * adapter's getSelectedData result to the listener set by setOnSureClickListener and then
 * dismisses. Closing by back press or an outside touch skips that listener.
 */
package com.evlevia.module_customer_service.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ComplaintType
import com.evlevia.module_customer_service.view.adapter.ComplaintTypeAdapter

/**
 * Inflation and setup run at construction, so context must be able to host a Dialog then, and
 * title falls back to the default text when omitted.
 */
class ComplaintTypeSelectedDialog(var context: Context, var projectList: ArrayList<ComplaintType>, var title: String? = "请选择") {

    private var listAdapter: ComplaintTypeAdapter? = null
    private var selectedListener: ((Int) -> Unit)? = null
    private lateinit var dialog: Dialog
    private var dataEngine: ((Int) -> String)? = null
    /**
     * Invoked only from the confirm button, with the adapter's current selection.
     */
    private var sureClickListener:((ArrayList<ComplaintType>)->Unit)? = null

    init {
        initDialog()
    }


    private fun initDialog() {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_customer_service_complaint_type, null)
        dialog = Dialog(
            context,
            R.style.BottomDialogStyle
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // lp stays null without a window, and the null-safe calls then do nothing; otherwise the
        // edited attributes must be assigned back to the window for the full width and bottom
        // gravity to apply.
        var lp: WindowManager.LayoutParams? = null
        if (dialogWindow != null) {
            lp = dialogWindow.attributes
        }
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.attributes = lp
        initView(view)
    }

    private fun initView(v: View) {
        val recyclerView            =   v.findViewById<RecyclerView>(R.id.container)
        val cancel                  =   v.findViewById<TextView>(R.id.tv_sure)
        v.findViewById<TextView>(R.id.tv_title).text  =   title
        //设置线性布局
        //设置布局管理器
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        listAdapter = ComplaintTypeAdapter(context)
        recyclerView.adapter = listAdapter
        listAdapter?.setData(projectList)
        // notifyDataSetChanged rebinds every row, so rows other than the tapped one also redraw to
        // show the current selection state.
        listAdapter?.setOnGoodsTypeSelectedListener {
            listAdapter?.notifyDataSetChanged()
        }
        // Despite its variable name, this view is the tv_sure confirm button; with no listener
        // set, it only dismisses.
        cancel.setOnClickListener {
            if (sureClickListener!=null){
                // listAdapter is assigned in initView before this click handler exists, so the
                // non-null assertion holds by the time a click arrives.
                sureClickListener!!.invoke(listAdapter!!.getSelectedData())
            }
            dialog.dismiss()
        }
    }

    fun show(): ComplaintTypeSelectedDialog {
        dialog.show()
        return this
    }

    /**
     * Returns Unit, so it cannot be chained like show, and it must be set before the user confirms
     * to receive the selection.
     */
    fun setOnSureClickListener(listener: (ArrayList<ComplaintType>) -> Unit) {
        sureClickListener = listener
    }
}
