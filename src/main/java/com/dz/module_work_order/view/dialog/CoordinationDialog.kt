/*
 * Builds a centered, full-width dialog that lists staff for selection and collects a reason, then
 * passes both to a caller-supplied callback. The constructor inflates and wires everything, so
 * show() can be called right away. The callback is read only when confirm is clicked, so
 * setOnSureClickListener can be called before or after show() as long as it comes before the user
 * confirms.
 */
package com.dz.module_work_order.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.snackBar
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Staff
import com.dz.module_work_order.view.adapter.CoordinationStaffSelectedAdapter

/**
 * The adapter receives staffList once during construction, so reassigning staffList afterwards
 * does not change the displayed list.
 */
class CoordinationDialog(var context: Context,var staffList:List<Staff>) {

    private lateinit var  dialog: Dialog
    private lateinit var cancel: TextView
    private lateinit var sure: TextView
    private lateinit var reason: EditText
    private lateinit var peopleContainer: RecyclerView

    init {
        initDialog()
    }

    private fun initDialog(){
        val view= LayoutInflater.from(context).inflate(R.layout.dialog_work_order_coordination,null)
        dialog= Dialog(context,R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        val window=dialog.window
        val lp=window?.attributes
        lp?.width= WindowManager.LayoutParams.MATCH_PARENT
        lp?.height= WindowManager.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.CENTER)
        window?.attributes=lp

        cancel=view.findViewById(R.id.tv_cancel)
        sure=view.findViewById(R.id.tv_sure)
        reason=view.findViewById(R.id.et_reason)
        peopleContainer=view.findViewById(R.id.re_people_container)
        peopleContainer.layoutManager=LinearLayoutManager(context)

        val adapter=CoordinationStaffSelectedAdapter(context)
        adapter.setData(staffList)
        peopleContainer.adapter=adapter

        cancel.setOnClickListener {
            dialog.dismiss()
        }
        sure.setOnClickListener {
            // The selection is checked before the reason, so with neither filled in only the
            // selection message appears; on any failed check the dialog stays open.
            if (adapter.getSelectedStaff().size==0) {
                snackBar("请选择工程师")
                return@setOnClickListener
            }
            if (reason.text.toString().trim().isEmpty()) {
                snackBar("请填写原因")
                return@setOnClickListener
            }
            // Selected IDs are joined with commas and no trailing separator, so ids 3, 7 and 9
            // become "3,7,9".
            var selectedIDs=""
            adapter.getSelectedStaff().forEach {
                if (selectedIDs.isEmpty()) {
                    selectedIDs=it.id
                }else{
                    selectedIDs=selectedIDs+","+it.id
                }
            }
            // The reason is passed trimmed. If no listener was set, the dialog still closes
            // without reporting anything.
            onSureClickListener?.invoke(selectedIDs,reason.text.toString().trim())
            dialog.dismiss()
        }
    }

    /**
     * Returns this so construction and display can be chained.
     */
    fun show(): CoordinationDialog {
        dialog.show()
        return this
    }

    private var onSureClickListener:((String,String)->Unit)?=null
    fun setOnSureClickListener(listener:(String,String)->Unit){
        onSureClickListener=listener
    }
}
