/*
 * Shows the workbench menu as a list of tappable entries, each with a name, an icon and an
 * optional to-do badge. setData builds the entries in a fixed order: a block of static entries,
 * then entries added for known codes in the given list (including the children of "storage" and
 * "complaint"), then the message entry last. Binding fills each row from menuList and attaches a
 * click handler that switches on the entry's code to open a screen, either with an explicit Intent
 * or by an ARouter path. setDot later changes the badge count of one entry in place, so it only
 * has an effect after setData has filled menuList.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dz.module_base.utils.setOnSingleClickListener
import com.dz.module_database.home.MenuBean
import com.dz.module_home.view.activity.MessageActivity
import com.dz.module_home.view.activity.SmartWashroomActivity
import com.zh.module_home.R

//工作台 adapter
class ApplicationListAdapter(var context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position. setData replaces its contents as a whole, setDot mutates
     * its beans in place, and getItemCount reports its size.
     */
    private var menuList = ArrayList<MenuBean>()
    /**
     * Built once from the constructor context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private var inflater = LayoutInflater.from(context)
    private val titles = arrayListOf<String>("检查任务","代办地点","草稿箱","问题跟踪","报事处理",
            "维修工单","我的报事","巡检任务","维保任务","报事工单池","维修工单池","巡检工单池","巡逻工单池","维保工单池","消息提醒","延时审批",
            "小新阿姨")
    private val images = arrayListOf<Int>(
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_xun_luo,
            R.mipmap.icon_module_home_wei_xiu_work_order,
            R.mipmap.icon_module_home_my_work_order,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_bao_shi,
            R.mipmap.icon_module_home_wei_xiu,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_gray,
            R.mipmap.icon_module_home_message,
            R.mipmap.icon_module_home_wei_bao,
            R.mipmap.icon_module_home_my_work_order)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        // attachToRoot is false: the parent supplies the layout params, but RecyclerView adds the
        // row itself.
        return ApplicationViewHolder(inflater.inflate(R.layout.item_module_home_app,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ApplicationViewHolder. The
        // position argument is not passed on; setAppViewHolder reads layoutPosition instead.
        setAppViewHolder(holder as ApplicationViewHolder)
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    /**
     * Looks up the three child views once per inflated row so rebinding does not repeat
     * findViewById.
     */
    class ApplicationViewHolder(v:View):RecyclerView.ViewHolder(v){
         var ivIcon: ImageView = v.findViewById(R.id.iv_icon)
         var tvName: TextView = v.findViewById(R.id.tv_name)
         var num: TextView = v.findViewById(R.id.num)
    }

    /**
     * Every read goes through layoutPosition, so the holder must already be laid out at the
     * position being bound.
     */
    private fun setAppViewHolder(applicationViewHolder: ApplicationViewHolder){
        applicationViewHolder.tvName.text = menuList[applicationViewHolder.layoutPosition].name
        // With a null imgResource the ImageView is left unchanged, so a reused row keeps whatever
        // image it showed before.
        if (menuList[applicationViewHolder.layoutPosition].imgResource!=null){
            applicationViewHolder.ivIcon.setImageResource(menuList[applicationViewHolder.layoutPosition].imgResource!!)
        }

        // A null or zero count hides the badge. Any other value shows it capped at two digits: 5
        // shows "5", 150 shows "99+", and a negative value such as -3 is shown as "-3".
        if (menuList[applicationViewHolder.layoutPosition].toDoNum==null ||menuList[applicationViewHolder.layoutPosition].toDoNum==0){
            applicationViewHolder.num.visibility = View.GONE
        }else{
            applicationViewHolder.num.visibility = View.VISIBLE
            applicationViewHolder.num.text = if (menuList[applicationViewHolder.layoutPosition].toDoNum!!>99) "99+" else menuList[applicationViewHolder.layoutPosition].toDoNum.toString()
        }
        // The listener is replaced on every bind. layoutPosition is read again when the tap
        // happens, so the code used is that of the entry at that moment.
        applicationViewHolder.itemView.setOnSingleClickListener {
            // The code must match a branch exactly. Codes with no branch, including the empty code
            // given to the static placeholder entries in setData, make the tap do nothing.
            when (menuList[applicationViewHolder.layoutPosition].code) {
                //消息提醒
                "message" -> {
                    // Started with the adapter's constructor context rather than the view's
                    // context.
                    val intent = Intent(context, MessageActivity::class.java)
                    context.startActivity(intent)
                }
                //智慧卫生间
                "wisdomToilet" -> {
                    val intent = Intent(context, SmartWashroomActivity::class.java)
                    context.startActivity(intent)
                }
                //小新阿姨
                "cleaning" -> {
                    // Each ARouter path is resolved at runtime against the routes registered by
                    // the target module, so the string must match that route exactly.
                    ARouter.getInstance().build("/module_xiao_xing/XiaoXingActivity").navigation()
                }
                "fixWorkOrderPool" -> {
                    ARouter.getInstance().build("/module_work_order/FixWorkOrderPoolActivity").navigation()
                }
                "fixWorkOrder" -> {
                    ARouter.getInstance().build("/module_work_order/FixWorkOrderListActivity").navigation()
                }
                "partAManager" -> {
                    ARouter.getInstance().build("/module_work_order/PartAManagerActivity").navigation()
                }
                "approvalOrder" -> {
                    ARouter.getInstance().build("/module_work_order/OvertimeApproveActivity").navigation()
                }
                //投诉建议
                "complain" -> {
                    ARouter.getInstance().build("/module_customer_service/ComplaintSuggestionActivity").navigation()
                }
                //咨询
                "ConsultingServiceActivity" -> {
                    ARouter.getInstance().build("/module_customer_service/ConsultingServiceActivity").navigation()
                }
                //工单池
                "workOrderPool" -> {
                    ARouter.getInstance().build("/module_work_order/WorkOrderManagerActivity").navigation()
                }

                //我的报事
                "myWorkOrder" -> {
                    ARouter.getInstance().build("/module_work_order/MyReportingWorkOrderActivity").navigation()
                }
                //报事处理
                "handleWorkOrder" -> {
                    ARouter.getInstance().build("/module_work_order/ReportingWorkOrderHandleActivity").navigation()
                }
                //转外单审核
                "turnOutOrderManager" -> {
                    ARouter.getInstance().build("/module_work_order/TurnOutOrderManagerActivity").navigation()
                }
                //物料管理
                "storageManage" -> {
                    ARouter.getInstance().build("/module_storage_room/GoodsManageActivity").navigation()
                }
                //投诉处理
                "complaintHandle" -> {
                    ARouter.getInstance().build("/module_customer_service/ComplaintDealActivity").navigation()
                }
                //建议管理
                "suggestionManage" -> {
                    ARouter.getInstance().build("/module_customer_service/SuggestionManageActivity").navigation()
                }
                //表扬管理
                "praiseManage" -> {
                    ARouter.getInstance().build("/module_customer_service/PraiseManageActivity").navigation()
                }
                //咨询管理
                "complaintConsult" -> {
                    ARouter.getInstance().build("/module_customer_service/ConsultingServiceManageActivity").navigation()
                }
                //我的物料
                "myStorage" -> {
                    ARouter.getInstance().build("/module_storage_room/StaffGoodsActivity").navigation()
                }
                //领料审批
                "storageApplyApproval" -> {
                    ARouter.getInstance().build("/module_storage_room/ApplyApproveActivity").navigation()
                }
                //入库审批
                "storageApprovalImport" -> {
                    ARouter.getInstance().build("/module_storage_room/EntryStorageRoomApproveActivity").navigation()
                }
                //出库审批
                "storageApprovalExprot" -> {
                    // The spelling must match the child code that setData copies through with
                    // j.code, or this branch is never taken.
                    ARouter.getInstance().build("/module_storage_room/OutboundStorageRoomApproveActivity").navigation()
                }
                "entryAndOutboundStorageRoom" -> {
                    ARouter.getInstance().build("/module_storage_room/EntryAndOutboundStorageRoomApproveActivity").navigation()
                }
                //投诉管理
                "complaintManager" -> {
                    ARouter.getInstance().build("/module_customer_service/ComplaintManageActivity").navigation()
                }
                //方案审批
                "complaintApproval" -> {
                    ARouter.getInstance().build("/module_customer_service/ComplaintProgrammeManageActivity").navigation()
                }
                //失物招领
                "lostAndFound" -> {
                    ARouter.getInstance().build("/module_lost_and_found/LostAndFoundManageActivity").navigation()
                }
                //放行管理
                "releaseManagement" -> {
                    // setData turns the server code "releaseManager" into "releaseManagement", so
                    // this branch matches the renamed code and not the server's.
                    ARouter.getInstance().build("/module_release_management/ReleaseManagementActivity").navigation()
                }

            }
        }



    }

    //设置数据
    fun setData(list : ArrayList<MenuBean>){
        // Entries are collected in a separate list so menuList changes only once, after the whole
        // list is built.
        var newList  = ArrayList<MenuBean>()
//      static datas

        newList.add(MenuBean("检查任务",R.mipmap.icon_module_home_gray,"",""))
        // The static entries come first on every call, whatever the input. Those whose last
        // argument is empty get no click route.
        newList.add(MenuBean("草稿箱",R.mipmap.icon_module_home_gray,"",""))
        newList.add(MenuBean("问题跟踪",R.mipmap.icon_module_home_gray,"",""))
        newList.add(MenuBean("报事处理",R.mipmap.icon_module_home_xun_luo,"","handleWorkOrder"))
        newList.add(MenuBean("维修工单",R.mipmap.icon_module_home_wei_xiu_work_order,"","fixWorkOrder"))
        newList.add(MenuBean("我的报事",R.mipmap.icon_module_home_my_work_order,"","myWorkOrder"))
        newList.add(MenuBean("巡检任务",R.mipmap.icon_module_home_gray,"",""))
        newList.add(MenuBean("维保任务",R.mipmap.icon_module_home_gray,"",""))
        newList.add(MenuBean("维修工单池",R.mipmap.icon_module_home_wei_xiu,"","fixWorkOrderPool"))
        newList.add(MenuBean("巡检工单池",R.mipmap.icon_module_home_gray,"",""))
        newList.add(MenuBean("巡逻工单池",R.mipmap.icon_module_home_gray,"",""))
        newList.add(MenuBean("维保工单池",R.mipmap.icon_module_home_gray,"",""))


        // Entries are added in input order, one branch per top-level code. "order",
        // "complaintData" and any code not listed add nothing. A code repeated in the input adds
        // its entry again.
        for (i in list){
            if (i.code.equals("order")){
                // work order entries are already in the static list above
            }else if (i.code.equals("lostAndFound")){
                newList.add(MenuBean("失物招领",R.mipmap.icon_module_home_wei_xiu_work_order,"","lostAndFound"))
            }else if (i.code.equals("releaseManager")){
                // Here the stored code is changed rather than copied, because the click switch
                // expects "releaseManagement".
                newList.add(MenuBean("放行管理",R.mipmap.icon_module_home_wei_xiu_work_order,"","releaseManagement"))
            }else if (i.code.equals("workOrderPool")){
                // From this branch on, i.code is passed through unchanged, so the click switch
                // must use the same strings the server sends.
                newList.add(MenuBean("报事工单池",R.mipmap.icon_module_home_bao_shi,"",i.code))
            }else if (i.code.equals("turnOutOrderManager")){
                newList.add(MenuBean("转外单审核",R.mipmap.icon_module_home_my_work_order,"",i.code))
            }else if (i.code.equals("partAManager")){
                newList.add(MenuBean("甲方审核",R.mipmap.icon_module_home_wei_xiu,"",i.code))
            }else if (i.code.equals("approvalOrder")){
                newList.add(MenuBean("延时审批",R.mipmap.icon_module_home_wei_bao,"",i.code))
            }else if (i.code.equals("cleaning")){
                newList.add(MenuBean("小新阿姨",R.mipmap.icon_module_home_my_work_order,"",i.code))
            }else if (i.code.equals("complain")){
                newList.add(MenuBean("投诉建议",R.mipmap.icon_module_home_complaint,"",i.code))
            }else if (i.code.equals("wisdomToilet")){
                newList.add(MenuBean("智慧卫生间",R.mipmap.icon_module_home_my_work_order,"",i.code))
            }else if (i.code.equals("storage")){
                // The "storage" entry itself is never shown. Its children are flattened into the
                // list in their own order. A null children list adds nothing, and unknown child
                // codes are skipped.
                i.children?.apply {
                    for (j in this){
                        if (j.code.equals("storageApplyApproval")){
                            newList.add(MenuBean("领料审批",R.mipmap.icon_module_home_my_work_order,"",j.code))
                        }else if (j.code.equals("storageApprovalImport")){
                            newList.add(MenuBean("入库审批",R.mipmap.icon_module_home_my_work_order,"",j.code))
                        }else if (j.code.equals("storageApprovalExprot")){
                            newList.add(MenuBean("出库审批",R.mipmap.icon_module_home_my_work_order,"",j.code))
                        }else if (j.code.equals("storageManage")){
                            newList.add(MenuBean("物料管理",R.mipmap.icon_module_home_my_work_order,"",j.code))
                        }else if (j.code.equals("myStorage")){
                            newList.add(MenuBean("我的物料",R.mipmap.icon_module_home_my_work_order,"",j.code))
                        }
                    }
                }
            }else if (i.code.equals("complaint")){
                // The "complaint" children are flattened the same way. Only the six listed codes
                // add entries.
                i.children?.apply {
                    for (j in this){
                        if (j.code.equals("complaintHandle")){
                            newList.add(MenuBean("投诉处理",R.mipmap.icon_module_home_complaint,"",j.code))
                        }else if (j.code.equals("complaintManager")){
                            newList.add(MenuBean("投诉管理",R.mipmap.icon_module_home_complaint,"",j.code))
                        }else if (j.code.equals("complaintApproval")){
                            newList.add(MenuBean("方案审批",R.mipmap.icon_module_home_complaint,"",j.code))
                        }else if (j.code.equals("suggestionManage")){
                            newList.add(MenuBean("建议管理",R.mipmap.icon_module_home_complaint,"",j.code))
                        }else if (j.code.equals("praiseManage")){
                            newList.add(MenuBean("表扬管理",R.mipmap.icon_module_home_complaint,"",j.code))
                        }else if (j.code.equals("complaintConsult")){
                            newList.add(MenuBean("咨询管理",R.mipmap.icon_module_home_complaint,"",j.code))
                        }else if (j.code.equals("complaintData")){
                        }
                    }
                }
            }


        }

        // The message entry is always last. For example, an empty input gives 12 static entries
        // plus this one (13 rows). The input [complain, storage with child myStorage] gives 12 + 2
        // + 1 = 15 rows.
        newList.add(MenuBean("消息提醒",R.mipmap.icon_module_home_message,"","message"))
        menuList.clear()
        // All entries are new MenuBean objects, so badge counts set earlier by setDot are not
        // carried over; they stay hidden until setDot is called again.
        menuList.addAll(newList)
        // A full refresh, because the list may change in length and order on every call.
        notifyDataSetChanged()
    }

    /**
     * Only the first entry whose code equals dot.code is updated, even if codes repeat. A dot
     * whose code is empty matches the first static entry. With no match, nothing changes, but the
     * list is still refreshed.
     */
    fun setDot(dot : MenuBean){
        for (i in menuList){
            if (i.code.equals(dot.code)){
                i.toDoNum = dot.toDoNum
                break
            }
        }
        notifyDataSetChanged()
    }
}
