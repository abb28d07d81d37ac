/*
 * Renders each DynamicBean post with an avatar, text fields, a nested image grid, a nested comment
 * list and a praise summary. convert assigns mHold, dynamicBean, picAdapter and answerAdapter,
 * binds the text, then calls setPicAdapter, setAnswer and setPrise. Those helpers work only
 * through the fields, so they must run inside the same convert call, after the assignments.
 * Tapping a grid cell opens a video player for an mp4 entry, or an image viewer over the post's
 * still images.
 */
package com.evlevia.module_workcircle.adapter

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dz.module_base.manager.PreferenceManager
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.bean.DynamicBean
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureVideoPlayActivity

class DynamicAdapter :
    BaseQuickAdapter<DynamicBean, BaseViewHolder>(R.layout.item_dynamic) {
    /**
     * Holder of the row being bound right now. The set* helpers write views through it, so it
     * points at the correct row only during convert.
     */
    var mHold: BaseViewHolder? = null
    var picAdapter: DetailPicAdapter? = null
    var answerAdapter: DetailAnswerAdapter? = null
    var dynamicBean: DynamicBean? = null
    override fun convert(holder: BaseViewHolder, item: DynamicBean) {
        mHold = holder
        dynamicBean = item
        val imHead = holder.getView<ImageView>(R.id.im_logo_dynamic)
        // The avatar comes from stored preferences, not from the item, so every row shows the same
        // head image. When none is stored, the male placeholder is used.
        val headPath = PreferenceManager.getAvatar()
        if (!TextUtils.isEmpty(headPath)) {
            Glide.with(context).load(headPath)
                .apply(
                    RequestOptions.bitmapTransform(CircleCrop())
                ).placeholder(R.mipmap.ic_people_male).into(imHead)
        } else {
            imHead.setImageResource(R.mipmap.ic_people_male)
        }
        val recyclerPic = holder.getView<RecyclerView>(R.id.recycler_image_dynamic)
        val recyclerAnswer = holder.getView<RecyclerView>(R.id.recycler_answer_dynamic)
        // A new grid layout manager and new nested adapters are created on every bind, so a
        // recycled row cannot keep the previous post's images or comments.
        recyclerPic.layoutManager = GridLayoutManager(context, 3)
        picAdapter = DetailPicAdapter()
        recyclerPic.adapter = picAdapter
        answerAdapter = DetailAnswerAdapter()
        recyclerAnswer.adapter = answerAdapter
        holder.setText(R.id.tv_name_dynamic, item.taskExecutorName)
        holder.setText(R.id.tv_positionName_dynamic, item.positionName)
        holder.setText(R.id.tv_task_date_dynamic, item.taskSubmitTime)
        holder.setText(R.id.tv_taskName_dynamic, item.taskName)
        holder.setText(R.id.tv_addressName_dynamic, item.orgName)

        // These calls rely on the mHold, picAdapter and answerAdapter values assigned above.
        setPicAdapter(item)

        setAnswer(item)

        setPrise(item)

        picAdapter?.setOnItemClickListener { _, _, position ->
            Log.i("TAG", "convert: " + position)
            // position indexes the grid's data, which is a prefix of imgList even when collapsed,
            // so it maps directly onto imgList.
            val imgUrl1 = item.imgList?.get(position)?.imgUrl
            if (TextUtils.isEmpty(imgUrl1)) {

                return@setOnItemClickListener
            }
            if (imgUrl1!!.endsWith("mp4", true)) {
                val intent = Intent(context, PictureVideoPlayActivity::class.java)
                intent.putExtra("videoPath", imgUrl1)
                context.startActivity(intent)
                return@setOnItemClickListener
            }
            val loc = IntArray(2)
            recyclerPic.getLocationOnScreen(loc)
            val intent = Intent(context, ImageScanActivity::class.java)
            // The viewer receives only still-image URLs, so the index counts the non-video entries
            // before the tapped one. For a.jpg, b.mp4, c.jpg, tapping position 2 sends 1.
            intent.putExtra("position", item.imgList!!.subList(0, position).count { it.imgUrl?.endsWith("mp4", true) != true })
            val strAry = StringBuilder()
            // Joins the post's non-mp4 URLs with commas; the substring below drops the trailing
            // comma, so "a.jpg,c.jpg," becomes "a.jpg,c.jpg".
            data[holder.layoutPosition].imgList!!.forEach {
                if (!it.imgUrl!!.endsWith("mp4", true)) {
                    strAry.append(it.imgUrl).append(",")
                }
            }
            val pics = strAry.substring(0, strAry.lastIndex)
            Log.e("TAG", "convert: $pics")
            intent.putExtra("imgUrl", pics)
            // Passes the grid's on-screen coordinates to the viewer along with the URLs.
            intent.putExtra("location", loc)
            // The viewer is started only when at least one still image remains after filtering.
            if (!TextUtils.isEmpty(pics)) {
                context.startActivity(intent)
            }
        }

    }

    //设置图片
    fun setPicAdapter(item: DynamicBean) {
        //是否有返回字段
        if (item.imgList == null || item.imgList!!.isEmpty()) {
            // A missing or empty imgList hides both the grid and the expand bar.
            mHold?.setGone(R.id.recycler_image_dynamic, true)
            mHold?.setGone(R.id.ll_expend_dynamic, true)
        } else {
            mHold?.setVisible(R.id.recycler_image_dynamic,true)
            //图片是否超过9张
            if (item.imgList!!.size > 9) {
                mHold?.setVisible(R.id.ll_expend_dynamic,true)
                if (!item.expand) {
                    //是否展开还是隐藏
                    val sublist = item.imgList!!.subList(0, 9)
                    // The full size is passed so DetailPicAdapter can subtract the nine shown
                    // cells.
                    picAdapter?.setCount(item.imgList!!.size)
                    picAdapter?.showAll(false)
                    picAdapter?.setNewInstance(sublist)
                    // The collapsed state pairs this bar text with the downward arrow; the
                    // expanded branch uses the other text and the up arrow.
                    mHold?.setText(R.id.tv_point_up_dynamic, "展示")
                    mHold?.setImageResource(R.id.im_point_dynamic, R.mipmap.icon_point_bottom)
                } else {
                    picAdapter?.showAll(true)
                    picAdapter?.setNewInstance(item.imgList)
                    mHold?.setText(R.id.tv_point_up_dynamic, "隐藏")
                    mHold?.setImageResource(R.id.im_point_dynamic, R.mipmap.icon_point_up)

                }
            } else {
                // Nine or fewer entries are shown in full with no expand bar.
                mHold?.setGone(R.id.ll_expend_dynamic, true)
                picAdapter?.showAll(true)
                picAdapter?.setNewInstance(item.imgList)
            }
        }
    }

    //设置评论
    fun setAnswer(item: DynamicBean) {
        val commentList = item.workCommentList
        if (commentList != null && commentList.size > 1) {
            // Sorts the bean's own list in place, by createTime descending, so the item's data
            // stays reordered after binding.
            commentList.sortByDescending {
                it.createTime
            }
        }
        // The list is passed even when null or empty.
        answerAdapter?.setNewInstance(item.workCommentList)
    }

    //设置赞
    fun setPrise(item: DynamicBean) {
        // With no praise entries the whole praise block is hidden.
        if (item.workPraiseList == null || item.workPraiseList!!.isEmpty()) {
            mHold?.setGone(R.id.cons_prise_dynamic, true)
        } else {
            mHold?.setVisible(R.id.cons_prise_dynamic, true)
            PreferenceManager.getUserId()
            val strs = StringBuilder()
            // Names are joined with 、 and the trailing separator is cut, so "A、B、" becomes "A、B".
            item.workPraiseList!!.forEach {
                strs.append(it.creatorName).append("、")
            }
            val string = strs.substring(0, strs.lastIndex)
            mHold?.setText(R.id.tv_follow_name_dynamic, string)
            // The count text shows the number of praise entries, not the number of distinct names.
            mHold?.setText(R.id.tv_nice_dynamic, "${item.workPraiseList!!.size}人觉得很赞")

        }

    }
}
