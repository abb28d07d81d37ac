/*
 * Shows a screen where staff are picked and a remark is entered, then submits them to confirm an
 * order (type 1) or redo it (any other type). initData reads the order id and type from the intent
 * and subscribes to the ViewModel's success and failure LiveData. sure() validates the input and
 * calls the matching ViewModel action. On a "200" response, the screen posts a sticky EventBus
 * event and closes.
 */
package com.evlevia.module_xiao_xing.view.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_xiao_xing.R
import com.evlevia.module_xiao_xing.bean.Staff
import com.evlevia.module_xiao_xing.view.adapter.StaffAdapter
import com.evlevia.module_xiao_xing.viewModel.ConfirmViewModel
import org.greenrobot.eventbus.EventBus

class ConfirmOrderActivity : BaseActivity<ConfirmViewModel>(), View.OnClickListener{

    /**
     * Assigned in initView. onActivityResult and sure() read it, so both rely on initView having
     * run first.
     */
    private lateinit var mStaffAdapter: StaffAdapter

    override fun isHaveTitles(): Boolean = true

    override fun setTitle(): String = "确认订单"

    override fun isHaveStatus(): Boolean = true

    override fun createViewModule(): ConfirmViewModel? = ViewModelProvider(this).get(ConfirmViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.activity_module_xiao_xing_confirm_order

    override fun initView() {
        findViewById<RecyclerView>(R.id.staff_container).layoutManager = LinearLayoutManager(this)
        mStaffAdapter = StaffAdapter(this)
        findViewById<RecyclerView>(R.id.staff_container).adapter = mStaffAdapter
        findViewById<RecyclerView>(R.id.staff_container).isNestedScrollingEnabled = false

        findViewById<Button>(R.id.bt_sure).setOnClickListener(this)
        findViewById<Button>(R.id.bt_close).setOnClickListener(this)

        findViewById<EditText>(R.id.et_extra).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // 备注最多 200 字
            override fun afterTextChanged(s: Editable) {
                // If 250 characters are pasted, the text is trimmed and its first 200 characters
                // are kept. setText fires this callback again, but the length is now within the
                // limit, so it stops there.
                if (findViewById<EditText>(R.id.et_extra).text.length > 200){
                    findViewById<EditText>(R.id.et_extra).setText(findViewById<EditText>(R.id.et_extra).text.trim().toString().take(200))
                }
            }

        })
    }

    override fun initData() {
        // If the extra is absent, toString on the null yields the text "null".
        mViewModel?.orderId = intent.extras?.getString("id").toString()
        // A missing "type" key defaults to 1. The !! throws if the intent has no extras at all.
        mViewModel?.type = intent.extras?.getInt("type", 1)!!
        findViewById<TextView>(R.id.tv_title).text = if (mViewModel?.type == 1) "确认订单" else "重做订单"
        observeIfResponseSucceed()
        observeFailureMessage()
    }

    private fun observeFailureMessage() {
        // A failure only closes the loading dialog and leaves the screen open for a retry.
        mViewModel?.failureMessage?.observe(this, Observer {
            dismissLoadingDialog()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK){
            // With RESULT_OK, the returned "selectedStaff" list replaces the adapter's data
            // instead of being added to it.
            if (requestCode == 1){
                mStaffAdapter.setData(data?.extras?.getSerializable("selectedStaff") as List<Staff>)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bt_sure -> sure()
            R.id.bt_close -> finish()
        }
    }

    private fun sure(){
        // An empty staff list stops submission before the loading dialog is shown.
        if (mStaffAdapter.getData().size == 0){
            snackBar("请添加工作人员")
            return
        }
        showLoadingDialog()
        if (mViewModel?.type == 1){
            // The remark is trimmed before it is sent.
            mViewModel?.confirm(mStaffAdapter.getData(), findViewById<EditText>(R.id.et_extra).text.trim().toString())
        }else{
            mViewModel?.again(mStaffAdapter.getData(), findViewById<EditText>(R.id.et_extra).text.trim().toString())
        }
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, Observer<BaseResponse<Any>> {
            dismissLoadingDialog()
            // The code is compared as the string "200". Any other code only dismisses the dialog.
            if (it.code == "200"){
                // Data is overwritten with "20000" before posting. Because the post is sticky,
                // subscribers that register later still receive it.
                it.data = "20000"
                EventBus.getDefault().postSticky(it)
                finish()
            }
        })
    }
}
