/*
 * Binds each work-circle post to a row that holds a horizontal pager of its images and videos, and
 * reports which page the user lands on. Every bind builds a new ViewPagerLayoutManager and
 * ImageVideoAdapter for the row's nested RecyclerView and fills it with the post's imgList. When a
 * page is selected, its index is written back onto the bound item and passed, with its Img, to the
 * listener registered through setImageSelectListence.
 */
package com.evlevia.module_workcircle.adapter

import android.text.TextUtils
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlevia.module_workcircle.utils.OnViewPagerListener
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.Img
import com.evlevia.module_workcircle.bean.WorkcircleBean
import com.evlevia.module_workcircle.utils.ViewPagerLayoutManager

class WorkCircleMainAdapter() : BaseQuickAdapter<WorkcircleBean, BaseViewHolder>(R.layout.item_main_workcircle) {

    /**
     * These fields hold only the most recently bound row and are overwritten on every convert
     * call. They do not track the row that is on screen.
     */
    var imageAdapter: ImageVideoAdapter? = null
    var workBean: WorkcircleBean? = null
    var recyclerImage : RecyclerView? = null
    var holder: BaseViewHolder? = null
    /**
     * This is read each time a page is selected, so a listener registered after rows are bound
     * still takes effect.
     */
    var imageListence: ((Int,Img)->Unit)? = null

    override fun convert(holder: BaseViewHolder, item: WorkcircleBean) {
            this.holder = holder
            this.workBean = item
            recyclerImage = holder.getView(R.id.recycler_image)
            // 配置RecyclerView的布局管理器
            val viewPagerLayoutManager  = ViewPagerLayoutManager(context,  RecyclerView.HORIZONTAL,false)
            // A new manager is created on every bind, so the page listener below captures this
            // row's item and not one from a reused row.
            recyclerImage!!.layoutManager = viewPagerLayoutManager
            imageAdapter = ImageVideoAdapter()
            recyclerImage?.adapter = imageAdapter
            imageAdapter?.setNewInstance(item.imgList)
            viewPagerLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
                override fun onInitComplete() {
                    Log.i(
                        "TAG", "onPageRelease: "
                    )
                }

                override fun onPageRelease(isNext: Boolean, position: Int) {
                    Log.i(
                        "TAG", "onPageRelease  position: ${position}  isNext: ${isNext}"
                    )
                }

                override fun onPageSelected(position: Int, isBottom: Boolean) {
                    // 记录当前位置
                    item.currentPosition = position
                    Log.i(
                        "TAG", "onPageSelected  position: ${position}  isNext: ${isBottom}"
                    )
                    // position is used directly as an index into imgList, so it must lie within
                    // that list's range.
                    val img = item.imgList[position]
                    imageListence?.invoke(position,img)
                }
            })

    }

    /**
     * Empty text hides the view with GONE, and any other text shows the view and sets it. For
     * example, "" hides the view, while "Done" shows "Done".
     */
    fun setTaskText(holder: BaseViewHolder, id: Int, text: String) {
        if (TextUtils.isEmpty(text)) {
            holder.setGone(id, true)
        } else {
            holder.setVisible(id, true)
            holder.setText(id, text)
        }
    }

    /**
     * This replaces any earlier listener, because only one is kept.
     */
    fun setImageSelectListence(listence :(Int,Img)->Unit){
        this.imageListence = listence
    }


}
