/*
 * Builds a dialog pinned to the bottom of the screen. In it the user picks a service zone, then
 * either an importance or a problem-belongings option depending on that zone, and types a
 * suggestion. Construction inflates the layout and sets up three grids of three columns each. The
 * zone adapter's selection listener toggles which of the two secondary groups is visible. On send,
 * the chosen zone decides which secondary grid needs a selection. If it has one, the stored
 * listener receives all three positions plus the text, and the dialog closes.
 */
package com.evlevia.module_customer_service.view.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.view.adapter.ImportanceAdapter
import com.evlevia.module_customer_service.view.adapter.ProblemBelongingsAdapter
import com.evlevia.module_customer_service.view.adapter.ServiceZoneAdapter

class DealOrderDialog(var context: Context) {
    private lateinit var dialog: Dialog
    /**
     * Gets the zone, importance and problem-belongings positions and the suggestion text; while
     * null, send only validates and dismisses.
     */
    private var onSureListener: ((Int, Int, Int, String) -> Unit)? = null

    init {
        // show depends on the lateinit dialog being assigned here during construction, so no
        // instance can be shown before setup.
        initDialog()
    }

    private fun initDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_customer_service_deal_order, null)
        dialog = Dialog(context, R.style.BottomDialogStyle)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(view)
        // Full width, content height and bottom gravity are applied only when a window exists;
        // otherwise the sizing is left unchanged.
        dialog.window?.let { window ->
            val lp: WindowManager.LayoutParams? = window.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            //设置对话框的显示位置
            window.setGravity(Gravity.BOTTOM)
            //设置属性
            window.setAttributes(lp)
        }
        initView(view)
    }

    private fun initView(v: View) {
        val serviceZoneContainer = v.findViewById<RecyclerView>(R.id.service_zone_container)
        val importanceContainer = v.findViewById<RecyclerView>(R.id.importance_container)
        val problemBelongingsContainer = v.findViewById<RecyclerView>(R.id.problem_belongings_container)
        val groupProblemBelongings = v.findViewById<Group>(R.id.group_problem_belongings)
        val groupImportance = v.findViewById<Group>(R.id.group_importance)
        val cancel = v.findViewById<TextView>(R.id.cancel)
        val send = v.findViewById<TextView>(R.id.send)
        val dealSuggestion = v.findViewById<EditText>(R.id.deal_suggestion)
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        serviceZoneContainer.run {
            layoutManager = GridLayoutManager(this@DealOrderDialog.context, 3)
            ServiceZoneAdapter(this@DealOrderDialog.context).apply {
                adapter = this
                setOnItemSelectedListener {
                    // Position 0 shows only the importance group; any other position shows problem
                    // belongings instead.
                    if (it == 0) {
                        groupImportance.visibility = View.VISIBLE
                        groupProblemBelongings.visibility = View.GONE
                    } else {
                        groupImportance.visibility = View.GONE
                        groupProblemBelongings.visibility = View.VISIBLE
                    }
                }
            }
        }

        importanceContainer.run {
            layoutManager = GridLayoutManager(this@DealOrderDialog.context, 3)
            ImportanceAdapter(this@DealOrderDialog.context).apply {
                adapter = this
            }
        }

        problemBelongingsContainer.run {
            layoutManager = GridLayoutManager(this@DealOrderDialog.context, 3)
            ProblemBelongingsAdapter(this@DealOrderDialog.context).apply {
                adapter = this
            }
        }
        //处理意见输入控制最大长度
        dealSuggestion.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Caps input at 200 characters. Trimming happens before take, so a 205-character text
            // with leading spaces can end up shorter than 200. setText fires this watcher again,
            // but the new length is at most 200, so it stops there.
            override fun afterTextChanged(s: Editable?) {
                if(dealSuggestion.text.length > 200){
                    val newS = dealSuggestion.text.toString().trim().take(200)
                    dealSuggestion.setText(newS)
                }
            }

        })


        /**
         * 完成
         */
        send.setOnClickListener {
            // For zone 0 an importance choice is required; -1 means nothing is selected, so a
            // toast appears and the dialog stays open.
            if((serviceZoneContainer.adapter as ServiceZoneAdapter).selectedPosition == 0){
                if((importanceContainer.adapter as ImportanceAdapter).selectedPosition == -1){
                    Toast.makeText(context,"请选择要紧程度",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // For zone 1 a problem-belongings choice is required; any other zone value skips both
            // checks.
            if((serviceZoneContainer.adapter as ServiceZoneAdapter).selectedPosition == 1){
                if((problemBelongingsContainer.adapter as ProblemBelongingsAdapter).selectedPosition == -1){
                    Toast.makeText(context,"请选指定问题归属",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // All three positions are passed whatever the zone, so the hidden grid's position is
            // included too. For example, zone 0 with importance 2 and no belongings choice yields
            // (0, 2, -1, text).
            onSureListener?.invoke(
                (serviceZoneContainer.adapter as ServiceZoneAdapter).selectedPosition,
                (importanceContainer.adapter as ImportanceAdapter).selectedPosition,
                (problemBelongingsContainer.adapter as ProblemBelongingsAdapter).selectedPosition,
                dealSuggestion.text.toString()
            )
            dialog.dismiss()
        }
    }

    fun show(): DealOrderDialog{
        dialog.show()
        // Returns this so setOnSureClickListener can be chained after show; the listener is read
        // only at click time.
        return this
    }

    fun setOnSureClickListener(listener: (Int,Int,Int,String) -> Unit) {
        // Replaces any earlier listener; only the latest one is invoked.
        onSureListener = listener
    }
}
