/*
 * Binds "my task" Task records into the task-card layout and turns each card's four text buttons
 * into actions that depend on the task's status. convert fills the shared fields, attaches a
 * GreenDao session so taskSpaceList can be read, shows a progress bar only for statuses 2 and 3,
 * then calls setButton. setButton picks labels and action codes per status and, through isGone,
 * hides each button whose ButtonPower flag is false. Clicks go through OnBtnClick to the single
 * actionListener as (action code, task, layout position), so taps do nothing until
 * setActionListener has been called.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.BaseApplication
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.widget.HorizontalProgressBarWithNumber
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.utils.ButtonPower

//我的任务 列表适配器
class EquipmentMyTaskAdapter : BaseQuickAdapter<Task, BaseViewHolder>(R.layout.item_equipment_task_card) {
    /**
     * Receives (action code, task, position) from every button; while it is null, clicks are
     * dropped.
     */
    private var actionListener: ((Int, Task, Int) -> Unit)? = null //事件监听
    /**
     * setButton reads these permission flags on every bind, and its !! reads require this field to
     * stay non-null.
     */
    var buttonPower: ButtonPower? = ButtonPower()
    /**
     * Rebinds recycled cards, so both visibility branches are set for the frequency views, the
     * progress bar and the divider.
     */
    override fun convert(holder: BaseViewHolder, item: Task) {
        //任务类型
        holder.setText(R.id.tv_task_type, if (item.taskType != null && item.taskType == 0) "临时任务" else "日常任务")
        //标题
        holder.setText(R.id.tv_task_name, item.taskName)
        //状态
        holder.setText(R.id.tv_status, item.taskStatusName)//状态名称
        // taskStatus must be non-null, because the !! throws before any button is set up
        // otherwise.
        val taskStatus = item.taskStatus!!
        setStatus(holder, taskStatus)
        holder.setText(R.id.tv_begin_time, item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time, item.taskLimitEndTime)
        if (item.frequency != null) {
            if (item.frequency.length != 0) {
                holder.setVisible(R.id.tv_frequency, true)
                holder.setVisible(R.id.frequency_str, true)
                holder.setVisible(R.id.tv_frequency_type, true)
                holder.setText(R.id.tv_frequency, item.frequency)
                holder.setText(R.id.tv_frequency_type, item.taskFrequencyTypeName)
            } else {
                holder.setGone(R.id.tv_frequency, true)
                holder.setGone(R.id.frequency_str, true)
                holder.setGone(R.id.tv_frequency_type, true)
            }
        } else {
            holder.setGone(R.id.tv_frequency, true)
            holder.setGone(R.id.frequency_str, true)
            holder.setGone(R.id.tv_frequency_type, true)
        }
        holder.setText(R.id.tv_project_name, item.projectName)

        //设置数据库对象，用于子对象的获取
        item.__setDaoSession(GreenDaoManager.getInstance(BaseApplication.getContext(), PreferenceManager.userId).session)
        //任务空间列表
        val taskSpaceList = item.taskSpaceList

        //状态为2或3时才显示进度条
        if (item.taskStatus == 2 || item.taskStatus == 3) {
            // The bar needs both the space list and taskSpaceNum; if either is null, the bar is
            // gone and line1 is shown, as for every other status.
            if (taskSpaceList != null && item.taskSpaceNum != null) {
                //显示进度条
                holder.setVisible(R.id.progressBar_MyTask, true)
                holder.setGone(R.id.line1, true)
                if (taskSpaceList.isNotEmpty()) {
                    taskSpaceList.forEach {
                        it.finishFlag
                    }
                }
                //任务总点位数、完成点位数
                val progressBar = holder.getView<HorizontalProgressBarWithNumber>(R.id.progressBar_MyTask)
                // max comes from taskSpaceNum and progress from taskFinishNum, not from counting
                // taskSpaceList; e.g. 10 spaces with 4 finished shows 4 of 10. taskFinishNum must
                // also be non-null here.
                progressBar.max = item.taskSpaceNum!!
                progressBar.progress = item.taskFinishNum!!
            } else {
                //隐藏进度条
                holder.setGone(R.id.progressBar_MyTask, true)
                holder.setVisible(R.id.line1, true)
            }
        } else {
            holder.setGone(R.id.progressBar_MyTask, true)
            holder.setVisible(R.id.line1, true)
        }
        //设置按钮
        setButton(holder, item)
    }

    /**
     * 根据条件，设置按钮
     */
    fun setButton(holder: BaseViewHolder, task: Task) {
        //初始化显示
        holder.setVisible(R.id.tv_one, true)
        // All four buttons start visible so a recycled card whose buttons were hidden starts
        // clean, and each branch below then hides the buttons it does not use.
        holder.setVisible(R.id.tv_two, true)
        holder.setVisible(R.id.tv_three, true)
        holder.setVisible(R.id.tv_four, true)
        //各个状态对应的按钮
        when (task.taskStatus) {
            // Status 1 uses buttons one, two and four with action codes 5, 7 and 9. A buttonFlag
            // of 0 hides buttons one and two whatever the permissions say, and null or any other
            // value leaves them to ButtonPower.
            1 -> {
                holder.setText(R.id.tv_one, "退回")
                holder.setText(R.id.tv_two, "转单")
                holder.setText(R.id.tv_four, "申请关闭")
                if (task.buttonFlag != null && task.buttonFlag == 0) {
                    holder.setGone(R.id.tv_one, true)
                    holder.setGone(R.id.tv_two, true)
                } else {
                    isGone(R.id.tv_one, buttonPower!!.equipmentReback, holder)
                    isGone(R.id.tv_two, buttonPower!!.equipmentChange, holder)
                }
                holder.setGone(R.id.tv_three, true)
                isGone(R.id.tv_four, buttonPower!!.equipmentApplyClose, holder)
                // layoutPosition is captured at bind time and passed to the listener together with
                // the task.
                holder.getView<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(5, task, holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(7, task, holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_four).setOnClickListener(OnBtnClick(9, task, holder.layoutPosition))
            }
            // Status 2 puts scan (code 6) first and shifts the status-1 actions right by one, so
            // the codes per button are 6, 5, 7 and 9.
            2 -> {
                holder.setText(R.id.tv_one, "扫码")
                holder.setText(R.id.tv_two, "退回")
                holder.setText(R.id.tv_three, "转单")
                holder.setText(R.id.tv_four, "申请关闭")

                isGone(R.id.tv_one, buttonPower!!.equipmentScan, holder)
                if (task.buttonFlag != null && task.buttonFlag == 0) {
                    holder.setGone(R.id.tv_two, true)
                    holder.setGone(R.id.tv_three, true)
                } else {
                    isGone(R.id.tv_two, buttonPower!!.equipmentReback, holder)
                    isGone(R.id.tv_three, buttonPower!!.equipmentChange, holder)
                }
                isGone(R.id.tv_four, buttonPower!!.equipmentApplyClose, holder)
                holder.getView<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(6, task, holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(5, task, holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_three).setOnClickListener(OnBtnClick(7, task, holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_four).setOnClickListener(OnBtnClick(9, task, holder.layoutPosition))
            }
            3 -> {
                holder.setText(R.id.tv_one, "扫码")
                isGone(R.id.tv_one, buttonPower!!.equipmentScan, holder)
                // setVisible(false) leaves the unused buttons invisible but still taking space,
                // unlike the setGone calls in the other branches.
                holder.setVisible(R.id.tv_two, false)
                holder.setVisible(R.id.tv_three, false)
                holder.setVisible(R.id.tv_four, false)
                holder.getView<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(6, task, holder.layoutPosition))
            }
            // Status 4 offers only the withdraw action, with code 10, on button one.
            4 -> {
                holder.setText(R.id.tv_one, "撤回")
                isGone(R.id.tv_one, buttonPower!!.equipmentCancel, holder)
                holder.setVisible(R.id.tv_two, false)
                holder.setVisible(R.id.tv_three, false)
                holder.setVisible(R.id.tv_four, false)
                holder.getView<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(10, task, holder.layoutPosition))
            }
            // Status 7 puts apply-close on button one and scan on button two, so button one sends
            // 9 and button two sends 6, the reverse of the scan-first order in status 2.
            7 -> {
                holder.setText(R.id.tv_one, "申请关闭")
                holder.setText(R.id.tv_two, "扫码")
                isGone(R.id.tv_one, buttonPower!!.equipmentApplyClose, holder)
                isGone(R.id.tv_two, buttonPower!!.equipmentScan, holder)
                holder.setVisible(R.id.tv_three, false)
                holder.setVisible(R.id.tv_four, false)
                holder.getView<TextView>(R.id.tv_two).setOnClickListener(OnBtnClick(6, task, holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_one).setOnClickListener(OnBtnClick(9, task, holder.layoutPosition))
            }
            else -> {
                // Any other status, including 5 and 6, shows no buttons.
                holder.setVisible(R.id.tv_one, false)
                holder.setVisible(R.id.tv_two, false)
                holder.setVisible(R.id.tv_three, false)
                holder.setVisible(R.id.tv_four, false)
            }
        }
    }

    /**
     * 设置控件的可见性
     */
    fun isGone(id: Int, b: Boolean, holder: BaseViewHolder) {
        // true shows the button; false makes it gone, which frees its space instead of leaving it
        // invisible.
        if (b) {
            holder.setVisible(id, true)
        } else {
            holder.setGone(id, true)

        }
    }

    /**
     * Replaces any earlier listener; a single listener serves every card.
     */
    fun setActionListener(listener: (Int, Task, Int) -> Unit) {
        actionListener = listener
    }

    /**
     * 设置状态颜色
     */
    private fun setStatus(holder: BaseViewHolder, status: Int) {
        // Uses the same code-to-color table as the history adapter, so statuses look alike in both
        // lists.
        when (status) {
            1 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#4B9BFF"))
            2 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#888888"))
            3 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#EFA900"))
            4 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            5 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#6BC839"))
            6 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#888888"))
            7 -> holder.setTextColor(R.id.tv_status, Color.parseColor("#D55342"))
            else -> holder.setTextColor(R.id.tv_status, Color.parseColor("#eeeeee"))
        }
    }


    /**
     * 按钮点击监听器
     */
    inner class OnBtnClick(var type: Int, var task: Task, var position: Int) : View.OnClickListener {
        /**
         * Forwards the stored code, task and position, and does nothing while no listener is set.
         */
        override fun onClick(v: View?) {
            actionListener?.invoke(type, task, position)
        }
    }

}
