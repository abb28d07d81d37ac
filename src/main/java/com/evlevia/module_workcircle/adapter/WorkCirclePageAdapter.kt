/*
 * Binds each work-circle row, and rows whose bean has images get a horizontal RecyclerView driven
 * by ViewPagerLayoutManager and filled by ImageVideoAdapter. The fields holder, workBean,
 * viewList, recyclerImage and currentView are single slots that each convert call overwrites, so
 * they describe the most recently bound row. The page-change callbacks read workBean and
 * currentView to store the selected page and load a picture, or a video's first frame, with Glide.
 * clearAll drops that shared state, after which PageChangeCallback returns early.
 */
package com.evlevia.module_workcircle.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.utils.XLog
import com.evlevia.module_workcircle.utils.OnViewPagerListener
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.WorkcircleBean
import com.evlevia.module_workcircle.utils.ViewPagerLayoutManager

class WorkCirclePageAdapter : BaseQuickAdapter<WorkcircleBean, BaseViewHolder>(R.layout.item_main_workcircle) {

    val TAG = "WorkCirclePageAdapter"
    /**
     * Set through setImageListence and invoked with the page index each time a row's image pager
     * selects a page.
     */
    private var listence: ((position: Int) -> Unit)? = null
    /**
     * Holds one inflated item_image_video view per image of the last bound bean, and the pager
     * adapter takes both its count and its pages from this list.
     */
    var viewList = ArrayList<View>()
    /**
     * Overwritten by every convert call, so it points at the last bound row, and
     * PageChangeCallback does nothing while this or workBean is null.
     */
    var holder: BaseViewHolder? = null
    var workBean: WorkcircleBean? = null

    var recyclerImage: RecyclerView? = null

    fun setImageListence(listence: (position: Int) -> Unit) {
        this.listence = listence
    }

    /**
     * Empties the adapter data and nulls the shared references, including pageCallback, so later
     * callbacks find no bean to update.
     */
    fun clearAll() {
        data?.clear()
        recyclerImage?.clearFocus()
        recyclerImage?.clearDisappearingChildren()
        holder = null
        workBean = null
        pageCallback = null
        currentView = null
    }


    override fun convert(holder: BaseViewHolder, item: WorkcircleBean) {

        Log.i(TAG, "okhttp convert: ")
        this.holder = holder
        this.workBean = item


        // A null or empty imgList leaves the row's image area unconfigured.
        if (item.imgList?.isNotEmpty() == true) {
            recyclerImage = holder.getView(R.id.recycler_image_main)
            val layoutManager = ViewPagerLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            recyclerImage?.layoutManager = layoutManager
            // Cleared first so its size matches this bean's list: a bean with 3 images leaves
            // exactly 3 views.
            viewList.clear()
            item.imgList!!.forEach {
                var viewHolderView = LayoutInflater.from(context).inflate(R.layout.item_image_video, null, false)
                viewList.add(viewHolderView)

            }
            var adapter = ImageVideoAdapter()
            recyclerImage?.adapter = adapter
            adapter.setNewInstance(item.imgList)


            // The listener captures item rather than the workBean field, so a selection updates
            // this row's bean even after other rows have been bound.
            layoutManager.setOnViewPagerListener(object : OnViewPagerListener {
                override fun onInitComplete() {
                    Log.i(TAG, "onInitComplete: ")
                }

                override fun onPageRelease(isNext: Boolean, position: Int) {
                    Log.i(TAG, "onPageRelease: $isNext  position: $position")
                }

                override fun onPageSelected(position: Int, isBottom: Boolean) {
                    Log.i(TAG, "onPageSelected: $position  isBottom: $isBottom name: ${item.taskName}")
                    // Records the selected page on this row's bean, then reports it to the
                    // callback from setImageListence.
                    item.currentPosition = position
                    listence?.invoke(position)
                }

            })

            val pagerAdapter = object : PagerAdapter() {
                override fun getCount() = viewList.size
                override fun isViewFromObject(view: View, `object`: Any) = view === `object`

                // Each page's key is its own view, which is why isViewFromObject compares identity
                // and destroyItem casts the key back to a View.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    var view = viewList[position]
                    // A view already set as currentView is returned without being added to the
                    // container again.
                    if (currentView != null && currentView === view) {
                        return currentView!!
                    }

                    Log.i(TAG, "okhttp instantiateItem: ${workBean?.taskName}  max: ${workBean?.imgList?.size}  position: ${position}")
                    var imImageView = view.findViewById<ImageView>(R.id.im_bg_video)
                    // When position is at or past the list size, for example position 2 with 2
                    // images, the view is added without loading anything.
                    if (workBean?.imgList?.isNotEmpty() == true && workBean?.imgList!!.size <= position) {
                        currentView = view
                        container.addView(view)
                        return view
                    }
                    val remoteUrl = workBean?.imgList!![position].imgUrl
                    // URLs ending in mp4, in any letter case, are decoded at frame 0 to give a
                    // still cover, and all other URLs load as images, both with the loading-failed
                    // placeholder.
                    if (remoteUrl.endsWith("mp4", true) == true) {
                        Glide.with(context)
                                .setDefaultRequestOptions(
                                        RequestOptions()
                                                .frame(0)
                                                .fitCenter()
                                ).load(remoteUrl)
                                .placeholder(R.mipmap.icon_loading_failed)
                                .into(imImageView)
                    } else {
                        Glide.with(context)
                                .load(remoteUrl)
                                .placeholder(R.mipmap.icon_loading_failed)
                                .fitCenter()
                                .into(imImageView)
                    }
                    // The last page instantiated becomes currentView, which PageChangeCallback
                    // later draws into.
                    currentView = view
                    container.addView(view)
                    return view
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }
            }

        }

    }

    var currentView: View? = null

    //监听ViewPager切换页面
    var pageCallback: PageChangeCallback? = null
    var page2Callback: PageChange2Callback? = null

    /**
     * On selection it stores the position on workBean and reloads currentView's ImageView. imgList
     * must be non-null and non-empty here, because a null list throws and an empty one makes the
     * modulo divide by zero.
     */
    inner class PageChangeCallback : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {

            if (holder == null || workBean == null) {
                return
            }
            XLog.i(TAG, "okhttp 当前页：${workBean!!.currentPosition}  切换页: ${position} max: ${workBean!!.imgList!!.size} name: ${workBean!!.taskName}")
            workBean!!.currentPosition = position
            val newPosition = position % workBean!!.imgList!!.size

            if (currentView != null) {

                var imImageView = currentView!!.findViewById<ImageView>(R.id.im_bg_video)
                // An out-of-range position returns and keeps whatever image is already shown.
                if (workBean?.imgList?.isNotEmpty() == true && workBean?.imgList!!.size <= position) {
                    return
                }
                val remoteUrl = workBean?.imgList!![position].imgUrl
                // This uses the same mp4 split as instantiateItem, but without a placeholder.
                if (remoteUrl.endsWith("mp4", true) == true) {
                    Glide.with(context)
                            .setDefaultRequestOptions(
                                    RequestOptions()
                                            .frame(0) // 取0帧作为封面
                                            .fitCenter()
                            )
                            .load(remoteUrl)
                            .into(imImageView)

                } else {
                    Glide.with(context)
                            .load(remoteUrl)
                            .fitCenter()
                            .into(imImageView)

                }

            }


        }

        /**
         * Left empty, because only page selection is acted on.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }

    }

    /**
     * This ViewPager2 variant only records the selected position on workBean.
     */
    inner class PageChange2Callback : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            XLog.i(TAG, "okhttp 当前页：${workBean?.currentPosition}  切换页: ${position}")

            workBean?.currentPosition = position
            val newPosition = position % workBean?.imgList!!.size
        }
    }


    /**
     * Replaces the shared bean only when task differs from it by equals. A null task makes
     * PageChangeCallback return early afterwards.
     */
    fun setImageAdapter(task: WorkcircleBean?, position: Int) {

        Log.i(TAG, "okhttp setImageAdapter: ${workBean?.taskName}  task: ${task?.taskName}")
        if (workBean != task) {
            workBean = task
        }

    }

}
