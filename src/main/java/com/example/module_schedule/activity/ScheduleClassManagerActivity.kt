/*
 * Lists shifts and leads to creating or editing them. A text button added to the title bar opens
 * ScheduleAddClassActivity with no extras, while tapping a list item opens it with that
 * ShiftManagerBean as the data extra. The list is requested again in every onResume, so changes
 * made on the add screen show up on return. The observers registered in initData dismiss the
 * loading dialog and load the result into the adapter.
 */
package com.example.module_schedule.activity

import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.example.module_schedule.R
import com.example.module_schedule.adapter.ShiftManagerAdapter
import com.example.module_schedule.bean.ShiftManagerBean
import com.example.module_schedule.viewmodule.ShiftManagerViewModel
import kotlinx.android.synthetic.main.activity_schedule_class_manager.*

class ScheduleClassManagerActivity : BaseActivity<ShiftManagerViewModel>()  {

    val TAG = "ScheduleClassActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_class_manager
    }

    override fun initView() {
        addAddBtn()
        adapter = ShiftManagerAdapter()
        recycler_manager.adapter = adapter
        // Only ShiftManagerBean items open the editor, so a tap on any other item type does
        // nothing.
        adapter?.setOnItemClickListener { adapte, view, pos ->
            val item = adapte.getItem(pos)
            if (item is ShiftManagerBean) {
                val intent = Intent(this, ScheduleAddClassActivity::class.java)
                intent.putExtra("data",item)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        obserable()

    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and again after coming back from the add screen. Either observer
        // below dismisses the dialog, on success or on failure.
        showLoadingDialog()
        mViewModel?.getShiftList()
    }

    fun obserable() {
        mViewModel?.run {
            failureMessage?.observe(this@ScheduleClassManagerActivity, Observer {
                dismissLoadingDialog()
            })
            shiftManagerLive?.observe(this@ScheduleClassManagerActivity, Observer {
                dismissLoadingDialog()
                // setNewInstance replaces the whole list instead of appending, so repeated reloads
                // never duplicate rows.
                adapter?.setNewInstance(it)
            })
        }
    }

    private fun addAddBtn() {
        val view = TextView(this)
        view.text = "新建班次"
        view.textSize = 16f
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(this, R.color.black_one))
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // Sets a 15 dp gap from the right edge, converted to pixels for the screen density.
        params.rightMargin = dip2px(this, 15f)
        view.layoutParams = params
        // Appends the button to the title bar's right-hand container from the base layout.
        findViewById<LinearLayout>(R.id.title_bar_right).addView(view)
        view.setOnClickListener {
            startActivity(Intent(this, ScheduleAddClassActivity::class.java))
        }
    }
    override fun isHaveTitles() = true

    override fun isHaveStatus() = true

    override fun setTitle() = "班次管理"

    var adapter: ShiftManagerAdapter? = null
}
