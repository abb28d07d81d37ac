/*
 * Lets the user pick devices to report for a space. The space, its address and any devices chosen
 * earlier arrive through the launching intent. When a Space is supplied, the view model receives
 * it and is asked for that space's equipment, and a loading dialog stays up until either the
 * device list or a failure message is observed. Earlier choices are matched into the fetched list,
 * and the adapter tracks checks and reports the count. Confirming returns the adapter's selection
 * to the caller under "checked".
 */
package com.dz.module_work_order.view.activity

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.ProjectDeviceInfo
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_database.equipment.Space
import com.dz.module_work_order.R
import com.dz.module_work_order.view.adapter.RepairObjectAdapt
import com.dz.module_work_order.viewModel.RepairObjectViewModel

class RepairObjectActivity : BaseActivity<RepairObjectViewModel>() {
    lateinit var repairAdapter : RepairObjectAdapt
    /**
     * Devices chosen on an earlier visit; null or empty when none were passed in.
     */
    var repairList: ArrayList<ProjectDeviceInfo>? = null
    override fun createViewModule(): RepairObjectViewModel {
        return ViewModelProvider(this).get(RepairObjectViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_module_work_order_repair_object

    override fun isHaveStatus(): Boolean  =true

    override fun isHaveTitles(): Boolean  =true
    override fun setTitle(): String  = "报修对象"
    override fun initView() {
        repairAdapter = RepairObjectAdapt()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        recyclerView.adapter = repairAdapter
        val space = intent.getSerializableExtra("space")
        val address = intent.getStringExtra("spaceAddress")
        repairList = intent.getParcelableArrayListExtra<ProjectDeviceInfo>("repairList")
        findViewById<TextView>(R.id.tv_address).text = address
        // Without a Space extra nothing is fetched and the list stays empty.
        if(space != null && space is Space){
            mViewModel?.spaceLive?.value = space
            load()
        }
        // Only a non-empty list overwrites the counter, so three preselected devices show 3 before
        // the fetch completes.
        if(!repairList.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_checked_num).text = repairList?.size.toString()
        }


        findViewById<Button>(R.id.btn_reset).setOnClickListener{
            findViewById<TextView>(R.id.tv_checked_num).text ="0"
                repairAdapter.clearChecked()
        }
        findViewById<Button>(R.id.btn_sure).setOnClickListener{
            val intent = Intent()
            //发送选中的设备
            intent.putParcelableArrayListExtra("checked",repairAdapter.selectList)
            // The caller receives result code 0, and the selection travels in the intent.
            setResult(0,intent)
            finish()
        }
    }
    fun load(){
        // Either observer registered in initData closes this dialog.
        showLoadingDialog()
        mViewModel?.getProjectEquipment()
    }
    override fun initData() {
        // Keeps the counter in step with checks made in the list.
        repairAdapter.setCheckedChangeListence {
            findViewById<TextView>(R.id.tv_checked_num).text = it.toString()
        }
        mViewModel?.deviceListLvie!!.observe(this, Observer {
            dismissLoadingDialog()
            // A null or empty result leaves the adapter's current list and selection untouched.
            if(it.isNullOrEmpty()) return@Observer
            if(!repairList.isNullOrEmpty()){
                // The preselection is rebuilt from the fetched objects, matched by deviceCode. A
                // repairList entry with no match is dropped, and duplicate codes in repairList add
                // the same device more than once.
                val repair = arrayListOf<ProjectDeviceInfo>()
                it.forEach { esquipment->
                    repairList?.forEach { repair_equiment ->
                        if(esquipment.deviceCode == repair_equiment.deviceCode){
                            repair.add(esquipment)
                        }
                    }
                }
                // This is assigned before setList so the selection is already in place when the
                // new list reaches the adapter.
                repairAdapter.selectList = (repair)
            }
            repairAdapter.setList(it)
        })
        mViewModel?.failureMessage!!.observe(this, Observer {
            dismissLoadingDialog()
        })
    }
}
