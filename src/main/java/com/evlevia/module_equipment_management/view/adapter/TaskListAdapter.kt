/*
 * Shows Task records as cards in a RecyclerView, each with its type, name, time window, optional
 * frequency, project, progress and a coloured status. Before a card is filled in, the task's
 * status may be recomputed from the current time. The task is changed in place. fragmentType, set
 * through setFragmentType, decides which action buttons a card shows. Each button click passes an
 * action code, the task and its row position to the callback given to setActionListener, and
 * tapping the card opens TaskDetailActivity. Both values are read at bind time, so set them before
 * setData or rebind afterwards.
 */
package com.evlevia.module_equipment_management.view.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dz.module_base.utils.getTimeTwo
import com.dz.module_database.equipment.Task
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.activity.TaskDetailActivity

class TaskListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater: LayoutInflater
    private var taskList: ArrayList<Task>
    /**
     * Defaults to 1, so cards show task-pool buttons until setFragmentType is called; it is also
     * passed to the detail screen.
     */
    private var fragmentType = 1
    /**
     * Stays null until setActionListener is called; button clicks before then do nothing because
     * of the safe call in OnBtnClick.
     */
    private var actionListener: ((actionType: Int, item: Task, position: Int)->Unit)? = null

    init {
        inflater = LayoutInflater.from(context)
        taskList = ArrayList()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            inflater.inflate(
                R.layout.item_equipment_task,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return taskList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        setItemViewHolder(holder as ItemViewHolder)
    }

    private fun setItemViewHolder(holder: ItemViewHolder){
        val task = taskList[holder.layoutPosition]
        // Runs before any field is read, so the status text, colour and buttons all use the
        // recomputed status.
        checkTaskTime(task)
        // Only 0 counts as a temporary task; any other value, null included, shows as daily.
        holder.tvTaskType.text = if (task.taskType == 0) "临时任务" else "日常任务"
        holder.tvTaskName.text = task.taskName
        holder.tvBeginTime.text = task.taskLimitStartTime
        holder.tvEndTime.text = task.taskLimitEndTime
        // A null or empty frequency both hide the label and the value; both branches set
        // visibility because recycled holders keep the previous card's state.
        if (task.frequency != null){
            if (task.frequency!!.isNotEmpty()){
                holder.tvFrequency.visibility = View.VISIBLE
                holder.strFrequency.visibility = View.VISIBLE
                holder.tvFrequency.text = task.frequency
            }else{
                holder.tvFrequency.visibility = View.GONE
                holder.strFrequency.visibility = View.GONE
            }
        }else{
            holder.tvFrequency.visibility = View.GONE
            holder.strFrequency.visibility = View.GONE
        }
        holder.tvProjecctName.text = task.projectName
        // Shows finished over total, for example 3 finished of 10 gives "3/10".
        holder.tvProgress.text = "${task.taskFinishNum}/${task.taskSpaceNum}"
        setStatus(holder, task)
        setButton(holder, task)
        // The listener is set again on every bind, so a recycled view opens the task it now shows.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtra("id", task.id)
            intent.putExtra("fragmentType", fragmentType)
            context.startActivity(intent)
        }
    }

    /**
     * 任务类型  0 临时任务  其他 日常任务
     * 任务状态  2 待执行  7 已超期
     */
    private fun checkTaskTime(item: Task){
        // Status 1 becomes 2 (pending) only while the current time lies strictly between the
        // getTimeTwo values of the start and end limits.
        if ( item.taskStatus == 1 && (System.currentTimeMillis() - (item.taskLimitStartTime.getTimeTwo())>0)
            && (System.currentTimeMillis() - (item.taskLimitEndTime.getTimeTwo())<0)){
            item.taskStatus = 2
            item.taskStatusName = "待执行"
        }
        // Any status outside 4..7 becomes 7 (overdue) once the end limit has passed; for example,
        // 1, 2 or 3 with a past end becomes 7. A null taskStatus throws here.
        if (item.taskStatus!! !in 4..7 && (System.currentTimeMillis() - (item.taskLimitEndTime.getTimeTwo()) > 0)){
            item.taskStatus = 7
            item.taskStatusName = "已超期"
        }
    }

    private fun setStatus(holder: ItemViewHolder, item: Task){
        holder.tvStatus.text = item.taskStatusName
        // The divider is reset on every bind because only status 5 recolours it, and holders are
        // reused.
        holder.line1.setBackgroundColor(Color.parseColor("#eeeeee"))
        when(item.taskStatus){
            1->{
                holder.tvStatus.setTextColor(Color.parseColor("#4B9BFF"))
            }
            2->{
                holder.tvStatus.setTextColor(Color.parseColor("#888888"))
            }
            3->{
                holder.tvStatus.setTextColor(Color.parseColor("#EFA900"))
            }
            4->{
                holder.tvStatus.setTextColor(Color.parseColor("#D55342"))
            }
            5->{
                holder.tvStatus.setTextColor(Color.parseColor("#6BC839"))
                holder.line1.setBackgroundColor(Color.parseColor("#6BC839"))
                holder.tvProgress.visibility
            }
            6->{
                holder.tvStatus.setTextColor(Color.parseColor("#888888"))
            }
            7->{
                holder.tvStatus.setTextColor(Color.parseColor("#D55342"))
            }
            else ->{
                holder.line1.setBackgroundColor(Color.parseColor("#eeeeee"))
            }
        }
    }

    private fun setButton(holder: ItemViewHolder, item: Task){
        // 1 is the task pool, 2 task management and 3 my tasks; 4 and any other value hide all
        // three buttons.
        when(fragmentType){
            1 -> setTaskPoolButton(item, holder)
            2 -> setTaskManageButton(holder, item)
            3 -> setMyTaskButton(item, holder)
            4 -> {
                holder.btnOne.visibility = View.GONE
                holder.btnTwo.visibility = View.GONE
                holder.btnThree.visibility = View.GONE
            }
            else -> {
                holder.btnOne.visibility = View.GONE
                holder.btnTwo.visibility = View.GONE
                holder.btnThree.visibility = View.GONE
            }
        }
    }

    /**
     * This runs after setStatus, so in management mode the audit name and colour replace the task
     * status text.
     */
    private fun setTaskManageButton(holder: ItemViewHolder, item: Task) {
        //审核状态  0待审核  1通过  2驳回
        if (item.auditStatus == 0){
            holder.btnOne.text = "通过"
            holder.btnTwo.text = "驳回"
            holder.btnOne.visibility = View.VISIBLE
            holder.btnTwo.visibility = View.VISIBLE
            holder.btnThree.visibility = View.GONE
            // Sends action 3 (pass) or 4 (reject) with the position as it was at bind time.
            holder.btnOne.setOnClickListener(OnBtnClick(3, item, holder.layoutPosition))
            holder.btnTwo.setOnClickListener(OnBtnClick(4, item, holder.layoutPosition))
        }
        else{
            holder.btnOne.visibility = View.GONE
            holder.btnTwo.visibility = View.GONE
            holder.btnThree.visibility = View.GONE
        }
        holder.tvStatus.text = item.auditStatusName
        // auditStatus indexes the three colours, so 1 picks the second; null or a value outside
        // 0..2 throws.
        holder.tvStatus.setTextColor(Color.parseColor(arrayListOf("#4B9BFF", "#6BC839", "#D55342")[item.auditStatus!!]))
    }

    private fun setTaskPoolButton(item: Task, holder: ItemViewHolder) {
        //已有执行人时不显示按钮
        if (item.taskExecutorId != null){
            holder.btnOne.visibility = View.GONE
            holder.btnTwo.visibility = View.GONE
            holder.btnThree.visibility = View.GONE
        }
        else{
            holder.btnOne.text = "领取"
            holder.btnTwo.text = "指派"
            holder.btnOne.visibility = View.VISIBLE
            holder.btnTwo.visibility = View.VISIBLE
            holder.btnThree.visibility = View.GONE
            holder.btnOne.setOnClickListener(OnBtnClick(1, item, holder.layoutPosition))
            holder.btnTwo.setOnClickListener(OnBtnClick(2, item, holder.layoutPosition))
        }
    }


    private fun setMyTaskButton(item: Task, holder: ItemViewHolder) {
        // All three buttons are shown first, and each status branch hides the ones it does not
        // use.
        holder.btnOne.visibility = View.VISIBLE
        holder.btnTwo.visibility = View.VISIBLE
        holder.btnThree.visibility = View.VISIBLE
        when(item.taskStatus){
            // Status 1 offers return (5) and transfer (7) with the middle button hidden.
            1->{
                holder.btnOne.text = "退回"
                holder.btnThree.text = "转单"
                holder.btnOne.setOnClickListener(OnBtnClick(5, item, holder.layoutPosition))
                holder.btnThree.setOnClickListener(OnBtnClick(7, item, holder.layoutPosition))
                holder.btnTwo.visibility = View.GONE
            }
            // Pending tasks offer scan (6), return (5) and transfer (7).
            2->{
                holder.btnOne.text = "扫码"
                holder.btnTwo.text = "退回"
                holder.btnThree.text = "转单"
                holder.btnOne.setOnClickListener(OnBtnClick(6, item, holder.layoutPosition))
                holder.btnTwo.setOnClickListener(OnBtnClick(5, item, holder.layoutPosition))
                holder.btnThree.setOnClickListener(OnBtnClick(7, item, holder.layoutPosition))
            }
            // Status 3 offers submit (8) and scan (6).
            3->{
                holder.btnOne.text = "提交"
                holder.btnTwo.text = "扫码"
                holder.btnOne.setOnClickListener(OnBtnClick(8, item, holder.layoutPosition))
                holder.btnTwo.setOnClickListener(OnBtnClick(6, item, holder.layoutPosition))
                holder.btnThree.visibility = View.GONE
            }
            // Status 4 offers only withdraw (10).
            4->{
                holder.btnOne.text = "撤回"
                holder.btnOne.setOnClickListener(OnBtnClick(10, item, holder.layoutPosition))
                holder.btnTwo.visibility = View.GONE
                holder.btnThree.visibility = View.GONE
            }
            // Overdue tasks offer only apply-to-close (9); every other status hides all buttons.
            7->{
                holder.btnOne.text = "申请关闭"
                holder.btnTwo.visibility = View.GONE
                holder.btnThree.visibility = View.GONE
                holder.btnOne.setOnClickListener(OnBtnClick(9, item, holder.layoutPosition))
            }
            else -> {
                holder.btnOne.visibility = View.GONE
                holder.btnTwo.visibility = View.GONE
                holder.btnThree.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up each child view once per holder, so binding does no view searches.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTaskType: TextView = v.findViewById(R.id.tv_task_type)
        var tvTaskName: TextView = v.findViewById(R.id.tv_task_name)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)
        var tvBeginTime: TextView = v.findViewById(R.id.tv_begin_time)
        var tvEndTime: TextView = v.findViewById(R.id.tv_end_time)
        var tvFrequency: TextView = v.findViewById(R.id.tv_frequency)
        var strFrequency: TextView = v.findViewById(R.id.frequency_str)
        var tvProjecctName: TextView = v.findViewById(R.id.tv_project_name)
        var tvProgress: TextView = v.findViewById(R.id.tv_progress)
        var line1: View = v.findViewById(R.id.line1)
        var btnOne: TextView = v.findViewById(R.id.tv_one)
        var btnTwo: TextView = v.findViewById(R.id.tv_two)
        var btnThree: TextView = v.findViewById(R.id.tv_three)
    }

    /**
     * true clears the list first, while false or null appends; for example, 10 rows plus 5 with
     * false gives 15. notifyDataSetChanged rebinds every row, which runs checkTaskTime again.
     */
    fun setData(list: ArrayList<Task>, isRefresh: Boolean? = true){
        if (isRefresh == true){
            taskList.clear()
        }
        taskList.addAll(list)
        notifyDataSetChanged()
    }

    //操作类型  1领取  2指派  3通过  4驳回  5退回  6扫码  7转单  8提交  9申请关闭  10撤回
    inner class OnBtnClick(var type:Int, var task: Task, var position: Int) : View.OnClickListener{
        override fun onClick(v: View?) {
            // Calls whatever listener is current at click time, not the one present at bind time.
            actionListener?.invoke(type, task, position)
        }
    }

    fun setFragmentType(fragmentType: Int){
        this.fragmentType = fragmentType
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setActionListener(listener: (type:Int, task: Task, position: Int)->Unit){
        this.actionListener = listener
    }

}
