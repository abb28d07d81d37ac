/*
 * Lets the user reorder and remove the apps in their common-apps list. The view model supplies the
 * list from local data and the adapter shows it. Drag-and-drop runs through a DragManager set as
 * the RecyclerView's drag listener, with the adapter as its DragListener. A touch listener records
 * where the finger is, so a drag started by the adapter can draw its shadow under the finger.
 * After each move the list is renumbered and saved. Deletions are confirmed by a dialog first, and
 * a successful server response is broadcast on EventBus.
 */
package com.dz.module_home.view.activity

import android.graphics.Point
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.CommonTagDialog
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.drag.DragListener
import com.dz.module_base.widget.drag.DragManager
import com.dz.module_base.widget.drag.DragShadowBuilder
import com.dz.module_base.widget.drag.DragState
import com.dz.module_database.home.MenuBean
import com.dz.module_home.view.adapter.OrderApplicationAdapter
import com.dz.module_home.viewModel.OrderApplicationViewModel
import com.zh.module_home.R
import kotlinx.android.synthetic.main.activity_module_home_order_application.*
import org.greenrobot.eventbus.EventBus

/**
 *@describe  常用应用设置
 */
class OrderApplicationActivity : BaseActivity<OrderApplicationViewModel>() {
    private lateinit var applicationAdapter: OrderApplicationAdapter
    var dragManager: DragManager? = null
    /**
     * Last touch position in RecyclerView coordinates, updated on every touch before any drag
     * begins.
     */
    private val dragTouchPoint = PointF()

    override fun setTitle(): String {
        return "常用应用设置"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun createViewModule(): OrderApplicationViewModel {
        return ViewModelProvider(this).get(OrderApplicationViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_home_order_application
    }

    override fun initView() {
        app_container.layoutManager = LinearLayoutManager(this)
        applicationAdapter = OrderApplicationAdapter(this)
        app_container.adapter = applicationAdapter
        applicationAdapter.setBeginDragListener(::beginDrag)
        applicationAdapter.setOnDelOnClickListener(::delOnClickListener)
        applicationAdapter.setOnMovedListener(::movedListener)
        app_container.addOnItemTouchListener(ItemTouchListener())
        dragManager = DragManager(
            app_container,
            applicationAdapter as DragListener
        )
        dragManager!!.setCanDrag(true)
        app_container.setOnDragListener(dragManager)

    }

    override fun initData() {
        observeApplicationList()
        observeIfResponseSucceed()
        //获取本地数据
        mViewModel?.getNativeData()
    }

    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this, {
            dismissLoadingDialog()
            // Only a code of "200" triggers the broadcast; any other code just closes the loading
            // dialog.
            if (it.code == "200") {
                val baseResponse = BaseResponse<Any>()
                baseResponse.data = "80000"
                EventBus.getDefault().post(baseResponse)
            }
        })
    }

    private fun observeApplicationList() {
        mViewModel?.applicationList?.observe(this, {
            applicationAdapter.setData(it)
        })
    }

    //点击删除
    private fun delOnClickListener(menuBean: MenuBean) {
        CommonTagDialog(this).show(content = "您要删除该应用么").setOnSureClickListener {
            // Nothing is removed when menuId is null; otherwise the item is removed in the view
            // model and the adapter together.
            menuBean.menuId?.let { id ->
                mViewModel?.removeMenuActives(id.toInt())
                applicationAdapter.deleteItem(menuBean)
            }
        }
    }

    //拖拽移动
    private fun movedListener(position: Int) {
        var i = 0
        // Rewrites sort as the current index, e.g. items now ordered C, A, B get 0, 1, 2, so the
        // saved list keeps the new order.
        applicationAdapter.getData().forEach {
            it.sort = i
            i++
        }
        mViewModel?.saveMenuList(applicationAdapter.getData())
    }


    inner class ItemTouchListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(
            rv: RecyclerView,
            e: MotionEvent
        ): Boolean {
            // Returns false so scrolling and clicks still reach the RecyclerView; this method only
            // records the point.
            dragTouchPoint[e.x] = e.y
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    }

    private fun beginDrag(view: View, menuBean: MenuBean) {
        // menuBean.id must be non-null; the state is passed to the system as the drag's local
        // state.
        val dragState = DragState(menuBean, menuBean.id!!)
        val shadowBuilder = DragShadowBuilder(
            view,
            Point((dragTouchPoint.x - view.x).toInt(), (dragTouchPoint.y - view.y).toInt())
        )
        shadowBuilder.onProvideShadowMetrics(Point(), Point())
        view.startDrag(null, shadowBuilder, dragState, 0)
    }

}
