/*
 * Renders supervision task rows: text fields, a status label coloured by taskStatus, and four
 * action slots whose labels and click codes depend on taskStatus and buttonFlag. Each visible slot
 * gets an OnBtnClick carrying an action code, the task and the row position. OnBtnClick hands
 * these to the one listener set by setActionListener. convert runs setStatus and then setButton on
 * every bind. Each branch of setButton sets the visibility of all four slots, so a recycled row
 * does not keep buttons from its previous task.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.bean.SupervisorTask

class MySupervisorAdaper : BaseQuickAdapter<SupervisorTask, BaseViewHolder>(R.layout.item_task_my_supervisor) {
    /**
     * Receives the action code chosen in setButton; each label keeps the same code in every
     * status: 退回 5, 整改 6, 转单 7, 申请关闭 9, 撤回 10.
     */
    private var actionListener:((type:Int, task: SupervisorTask,position:Int)-> Unit)?=null
    override fun convert(holder: BaseViewHolder, item: SupervisorTask) {

        holder.setText(R.id.tv_task_name,item.taskName)
        holder.setText(R.id.tv_begin_time,item.taskLimitStartTime)
        holder.setText(R.id.tv_end_time,item.taskLimitEndTime)
        holder.setText(R.id.tv_project_name,item.projectName)
        holder.setText(R.id.tv_status_supervior,item.taskStatusName)

        setStatus(holder,item.taskStatus)
        setButton(holder,item)
    }

    /**
     * Slots per status are 2: 整改/退回/转单/申请关闭, 1: 退回/转单/申请关闭, 3: 整改, 4: 撤回, 7: 申请关闭. Any other
     * status hides all four slots.
     */
    fun setButton(holder: BaseViewHolder,task:SupervisorTask){
        when(task.taskStatus){
            2->{
                // Slots are made visible first because setGone below may have hidden them when
                // this holder showed an earlier task.
                holder.setVisible(R.id.tv_mysupervior_one,true)
                holder.setVisible(R.id.tv_mysupervior_two,true)
                holder.setVisible(R.id.tv_mysupervior_three,true)
                holder.setVisible(R.id.tv_mysupervior_four,true)
                holder.setText(R.id.tv_mysupervior_one,"整改")
                holder.setText(R.id.tv_mysupervior_two,"退回")
                holder.setText(R.id.tv_mysupervior_three,"转单")
                holder.setText(R.id.tv_mysupervior_four,"申请关闭")

                // With buttonFlag 0 the 退回 and 转单 slots are removed from the layout (GONE), so
                // only 整改 and 申请关闭 remain.
                if(task.buttonFlag==0){
                    holder.setGone(R.id.tv_mysupervior_two,true)
                    holder.setGone(R.id.tv_mysupervior_three,true)
                }

                // The position passed on is the layout position at bind time; it is not read again
                // when the slot is clicked.
                holder.getView<TextView>(R.id.tv_mysupervior_one).setOnClickListener(OnBtnClick(6,task,holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_mysupervior_two).setOnClickListener(OnBtnClick(5,task,holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_mysupervior_three).setOnClickListener(OnBtnClick(7,task,holder.layoutPosition));
                holder.getView<TextView>(R.id.tv_mysupervior_four).setOnClickListener(OnBtnClick(9,task,holder.layoutPosition));
            }
            1->{
                holder.setVisible(R.id.tv_mysupervior_one,true)
                holder.setVisible(R.id.tv_mysupervior_two,true)
                holder.setVisible(R.id.tv_mysupervior_three,true)

                holder.setText(R.id.tv_mysupervior_one,"退回")
                holder.setText(R.id.tv_mysupervior_two,"转单")
                holder.setText(R.id.tv_mysupervior_three,"申请关闭")
                // With buttonFlag 0 only 申请关闭 remains in this status, because slots one and two
                // are removed.
                if(task.buttonFlag==0){
                    holder.setGone(R.id.tv_mysupervior_one,true)
                    holder.setGone(R.id.tv_mysupervior_two,true)
                }
                // setVisible(false) makes the slot INVISIBLE, so it still takes its space in the
                // row, unlike setGone.
                holder.setVisible( R.id.tv_mysupervior_four,false)
                holder.getView<TextView>(R.id.tv_mysupervior_one).setOnClickListener(OnBtnClick(5,task,holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_mysupervior_two).setOnClickListener(OnBtnClick(7,task,holder.layoutPosition))
                holder.getView<TextView>(R.id.tv_mysupervior_three).setOnClickListener(OnBtnClick(9,task,holder.layoutPosition))
            }
            3->{
                holder.setVisible(R.id.tv_mysupervior_one,true)

                holder.setText(R.id.tv_mysupervior_one,"整改")

                holder.setVisible(R.id.tv_mysupervior_two,false)
                holder.setVisible(R.id.tv_mysupervior_three, false)
                holder.setVisible(R.id.tv_mysupervior_four,false)
                holder.getView<TextView>(R.id.tv_mysupervior_one).setOnClickListener(OnBtnClick(6,task,holder.layoutPosition))
            }
            4->{
                holder.setVisible(R.id.tv_mysupervior_one,true)
                holder.setText(R.id.tv_mysupervior_one,"撤回")
                holder.setVisible(R.id.tv_mysupervior_two,false)
                holder.setVisible(R.id.tv_mysupervior_three, false)
                holder.setVisible(R.id.tv_mysupervior_four,false)
                holder.getView<TextView>(R.id.tv_mysupervior_one).setOnClickListener(OnBtnClick(10,task,holder.layoutPosition))
            }
            7->{
                holder.setVisible(R.id.tv_mysupervior_one,true)
                holder.setText(R.id.tv_mysupervior_one,"申请关闭")
                holder.setVisible(R.id.tv_mysupervior_two,false)
                holder.setVisible(R.id.tv_mysupervior_three, false)
                holder.setVisible(R.id.tv_mysupervior_four,false)
                holder.getView<TextView>(R.id.tv_mysupervior_one).setOnClickListener(OnBtnClick(9,task,holder.layoutPosition))
            }
            else->{
                holder.setVisible(R.id.tv_mysupervior_one,false)
                holder.setVisible(R.id.tv_mysupervior_two,false)
                holder.setVisible(R.id.tv_mysupervior_three, false)
                holder.setVisible(R.id.tv_mysupervior_four,false)
            }
        }
    }

    /**
     * Shows the view when b is true; otherwise it removes the view from layout with GONE rather
     * than leaving a blank INVISIBLE space.
     */
    fun isGone(id:Int, b:Boolean, holder: BaseViewHolder){
        if(b){
            holder.setVisible(id,true)
        }else{
            holder.setGone(id,true)
        }
    }

    /**
     *
    待整改0xFF4B9BFF,已整改0xFF888888,待核查0xFFEFA900,已退回0xFFD55342,
    已消缺0xFF6BC839,已撤回0xFF888888,待关闭0xFFD55342
     * */
    private fun setStatus(holder: BaseViewHolder, status: Int) {
        // Statuses 2 and 6 share the grey colour and 4 and 7 share the red one. Any status outside
        // 1 to 7 gets #eeeeee.
        when (status) {
            1 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#4B9BFF"))
            2 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#888888"))
            3 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#EFA900"))
            4 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#D55342"))
            5 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#6BC839"))
            6 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#888888"))
            7 -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#D55342"))
            else -> holder.setTextColor(R.id.tv_status_supervior, Color.parseColor("#eeeeee"))
        }

    }

    fun setActionListener(listener:(type:Int,task: SupervisorTask,position:Int)->Unit){
        actionListener=listener;
    }

    /**
     * As an inner class it reads actionListener when clicked, so a listener set after rows were
     * bound still receives their clicks.
     */
    inner class OnBtnClick(var type:Int,var task: SupervisorTask,var position:Int) : View.OnClickListener{
        override fun onClick(v: View?) {
            actionListener?.invoke(type,task,position);
        }
    }
}
