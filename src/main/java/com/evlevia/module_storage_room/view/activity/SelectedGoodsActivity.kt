/*
 * Shows the goods passed in the "selectedGoods" extra, along with the stored account and user
 * name, and sends them with the remark text as an out-of-storage request. The send click opens a
 * loading dialog and calls the view model. The ifResponseSucceed observer closes that dialog on
 * every response, but it finishes with RESULT_OK only when the code is "200".
 */
package com.evlevia.module_storage_room.view.activity

import android.app.Activity
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_storage_room.R
import com.dz.module_base.bean.storageRoom.Goods
import com.evlevia.module_storage_room.view.adapter.SelectedGoodsListAdapter
import com.evlevia.module_storage_room.viewModel.SelectedGoodsViewModel
import kotlinx.android.synthetic.main.activity_module_storage_selected_goods.*

class SelectedGoodsActivity : BaseActivity<SelectedGoodsViewModel>(), View.OnClickListener {

    private lateinit var selectedGoodsListAdapter: SelectedGoodsListAdapter

    override fun createViewModule(): SelectedGoodsViewModel =
        ViewModelProvider(this).get(SelectedGoodsViewModel::class.java)


    override fun getLayoutId() = R.layout.activity_module_storage_selected_goods

    override fun isHaveStatus() = true

    override fun isHaveTitles() = true

    override fun setTitle() = "领料申请"


    override fun initView() {
        goods_container.layoutManager = LinearLayoutManager(this)
        selectedGoodsListAdapter = SelectedGoodsListAdapter(this)
        goods_container.adapter = selectedGoodsListAdapter
        goods_container.isNestedScrollingEnabled = false
        tv_phone.text = PreferenceManager.account
        tv_name.text = PreferenceManager.userName
        bt_send.setOnClickListener(this)
    }

    override fun initData() {
        val extras = intent.extras
        // The safe cast yields null when the extra is absent or not a List; because generics are
        // erased, the element type is not checked at runtime.
        selectedGoodsListAdapter.setData(extras?.getSerializable("selectedGoods") as? List<Goods>)
        observeIfResponseSucceed()
    }

    private fun observeIfResponseSucceed() {
        // The dialog closes on every response, but only code "200" ends the screen; any other code
        // leaves it open so the user can send again.
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            if (it.code == "200") {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_send -> {
                showLoadingDialog()
                // Sends the list the adapter holds at click time together with the trimmed remark
                // text; the loading dialog stays up until ifResponseSucceed emits.
                mViewModel?.outStorageRoom(
                    selectedGoodsListAdapter.getData(),
                    extra_info.text.toString().trim()
                )
            }
        }
    }

}
