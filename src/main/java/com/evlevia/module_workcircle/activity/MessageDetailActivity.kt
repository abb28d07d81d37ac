/*
 * Shows one work-circle task submission: the executor's details, a grid of images and videos, the
 * comments and who praised it. `load` asks the view model for the detail, and the `dataLive`
 * observer passes each result to `setViews`, which fills every section. Praise toggles and
 * comments also go to the view model, and their success LiveData calls `load` again to refresh the
 * whole screen. The `prise` and `expand` flags and the current `dataLive` value are shared between
 * the click handlers and the render methods.
 */
package com.evlevia.module_workcircle.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ToastUtils
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.adapter.DetailAnswerAdapter
import com.evlevia.module_workcircle.adapter.DetailPicAdapter
import com.evlevia.module_workcircle.bean.MessageDetail
import com.evlevia.module_workcircle.dialog.CommentBottom
import com.evlevia.module_workcircle.viewmodel.MessageDetailViewModel
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureVideoPlayActivity

class MessageDetailActivity : BaseActivity<MessageDetailViewModel>() {
    /**
     * Chooses between removing and adding a praise on a heart tap; `setPrise` sets it true when
     * the user's id is in the praise list, and the praise observers set it after a successful
     * request.
     */
    var prise = false
    var picAdapter: DetailPicAdapter? = null// 一次性最大9张
    var answerAdapter: DetailAnswerAdapter? = null

    val TAG = "WorkCircleMessageActivity"
    override fun isHaveStatus(): Boolean {
        return true
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun setTitle(): String {
        return "详情"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    /**
     * True while the full image list is shown; `setPicAdapter` sets it false whenever it collapses
     * a list of more than 9 items.
     */
    var expand = true

    override fun initView() {
        findViewById<RecyclerView>(R.id.recycler_image).layoutManager =
            GridLayoutManager(this, 3)
        // 图片
        picAdapter = DetailPicAdapter()
        findViewById<RecyclerView>(R.id.recycler_image).adapter = picAdapter
        // `position` indexes the full `imgList`, which lines up with the adapter rows because the
        // collapsed view shows only the first 9 items; paths ending in "mp4" (any case) open the
        // video player.
        picAdapter?.setOnItemClickListener { _, _, position ->
            var path: String? = getMViewModel()?.dataLive?.value?.imgList?.get(position)?.imgUrl
            if (TextUtils.isEmpty(path)) return@setOnItemClickListener
            if (path!!.endsWith("mp4", true)) {
                startActivity(
                    Intent(this, PictureVideoPlayActivity::class.java)
                        .putExtra("videoPath", path)
                )
            } else {
                // The tapped cell's screen coordinates are sent as "location".
                val terr = findViewById<RecyclerView>(R.id.recycler_image).getChildAt(position)
                val locate = IntArray(2)
                terr.getLocationOnScreen(locate)
                val intent = Intent(this, ImageScanActivity::class.java)
                // Counts only non-video items before the tap, so videos are skipped; for example,
                // [a.jpg, b.mp4, c.jpg] tapped at 2 gives 1.
                intent.putExtra("position", picAdapter!!.data.subList(0, position).count { !it.imgUrl.endsWith("mp4", true) })
                var path = picAdapter?.getDataStr()
                intent.putExtra("imgUrl", path)
                intent.putExtra("location", locate)
                // Stops before launching if the adapter produced no image string.
                if (TextUtils.isEmpty(path)) return@setOnItemClickListener
                startActivity(intent)
            }
        }

        // 回答
        answerAdapter = DetailAnswerAdapter()
        findViewById<RecyclerView>(R.id.recycler_answer).adapter = answerAdapter

        // The loading dialog stays up until `addPraiseLive` or `removePraiseLive` emits.
        findViewById<ImageView>(R.id.im_follow).setOnClickListener {
            showLoadingDialog()
            if (prise) {
                getMViewModel()?.removePraise()
            } else {
                getMViewModel()?.addPraise()
            }

        }
        findViewById<ImageView>(R.id.im_leave_msg).setOnClickListener {
            // The dialog is kept in `commentDialog` so the `commentSuccessLive` observer can clear
            // and close it.
            commentDialog = CommentBottom(this, "") {
                showLoadingDialog()
                getMViewModel()?.sendComment(it)
            }.show()
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // The inline box rejects empty text with a toast; unlike the dialog path, it shows no
            // loading dialog before sending.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_comment).text)) {
                ToastUtils.show("评论不能为空")
                return@setOnClickListener
            }
            getMViewModel()?.sendComment(findViewById<EditText>(R.id.et_comment).text.toString())

        }
    }

    var commentDialog: CommentBottom? = null
    override fun initData() {
        //任务id
        intent?.let {
            // The view model's `taskId` changes only when the extra is present.
            var taskId = it.getStringExtra("taskId")
            taskId?.let {
                getMViewModel()?.taskId = it
            }
        }
        // Every detail result closes the loading dialog; a null value leaves the views as they
        // were.
        getMViewModel()?.dataLive?.observe(this) { item ->
            dismissLoadingDialog()
            item?.let {
                setViews(item)
            }
        }
        // On failure, the only action is to close the loading dialog.
        getMViewModel()?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }

        getMViewModel()?.addPraiseLive?.observe(this) {
            dismissLoadingDialog()
            // A false result leaves `prise` unchanged and skips the reload.
            if (it == true) {
                prise = true
                load()
            }
        }
        getMViewModel()?.removePraiseLive?.observe(this) {
            dismissLoadingDialog()
            if (it == true) {
                prise = false
                load()
            }
        }
        // The value is not checked: any emission clears both comment inputs and reloads the
        // detail.
        getMViewModel()?.commentSuccessLive?.observe(this) {
            commentDialog?.clearEditView()
            commentDialog?.dismiss()
            dismissLoadingDialog()
            findViewById<EditText>(R.id.et_comment)?.setText("")
            load()
        }

        // Toggles between the first 9 items and the full list, reading the list from the view
        // model's current value.
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
            if (expand) {
                findViewById<TextView>(R.id.tv_point_up).text = "展示"
                findViewById<ImageView>(R.id.im_point).setImageResource(R.mipmap.icon_point_bottom)
                //取前9张
                val sub = getMViewModel()?.dataLive?.value?.imgList?.subList(0, 9)
                // `setCount` gets the full size, while only the 9-item sublist becomes the adapter
                // data.
                expand = false
                picAdapter?.showAll(false)
                getMViewModel()?.dataLive?.value?.imgList?.let {
                    picAdapter?.setCount(it.size)
                    picAdapter?.setNewInstance(sub)
                }
            } else {
                findViewById<TextView>(R.id.tv_point_up).text = "收起"
                findViewById<ImageView>(R.id.im_point).setImageResource(R.mipmap.icon_point_up)
                expand = true
                picAdapter?.showAll(true)
                getMViewModel()?.dataLive?.value?.imgList?.let {
                    picAdapter?.setNewInstance(it)
                }
            }
        }
    }

    /**
     * Renders one detail result; every reload runs this again, so each section is rebuilt from the
     * new data.
     */
    fun setViews(messageDetail: MessageDetail) {
        // An empty avatar skips loading, so the image view keeps whatever it already shows.
        if (!TextUtils.isEmpty(messageDetail.avatar))
            Glide.with(this).load(messageDetail.avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.ic_people_male)
                .into(findViewById<ImageView>(R.id.im_logo))
        findViewById<TextView>(R.id.tv_name).text = messageDetail.taskExecutorName
        findViewById<TextView>(R.id.tv_positionName).text = messageDetail.positionName
        findViewById<TextView>(R.id.tv_task_date).text = messageDetail.taskSubmitTime
        findViewById<TextView>(R.id.tv_taskName).text = messageDetail.taskName
        findViewById<TextView>(R.id.tv_addressName).text = messageDetail.orgName
        // 照片
        setPicAdapter(messageDetail)
        // 回答
        setAnswer(messageDetail)
        //点赞
        setPrise(messageDetail)
    }

    /**
     * Sorts `workCommentList` in place, newest `createTime` first; this changes the list held in
     * the current detail value.
     */
    fun setAnswer(messageDetail: MessageDetail) {
        messageDetail.workCommentList?.apply {
            if (size > 1) {
                sortByDescending {
                    it.createTime
                }
            }
        }
        answerAdapter?.setNewInstance(messageDetail.workCommentList)
    }


    /**
     * Three cases: no items hides the grid and toggle; more than 9 (e.g. 12) shows the first 9
     * with `setCount(12)` and the toggle; otherwise the full list shows with no toggle.
     */
    fun setPicAdapter(item: MessageDetail) {
        if (item.imgList.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.recycler_image).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_expend).visibility = View.GONE
        } else {
            if (item.imgList!!.size > 9) {
                findViewById<LinearLayout>(R.id.ll_expend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_point_up).text = "展示"
                findViewById<ImageView>(R.id.im_point).setImageResource(R.mipmap.icon_point_bottom)
                val sub = item.imgList!!.subList(0, 9)
                item.imgList?.apply {
                    picAdapter?.setCount(size)
                    // Each reload collapses the list again, even if the user had expanded it.
                    expand = false
                    picAdapter?.showAll(false)
                    picAdapter?.setNewInstance(sub)
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_expend).visibility = View.GONE
                // 显示全部
                picAdapter?.showAll(true)
                picAdapter?.setNewInstance(item.imgList)
            }
        }
    }

    /**
     * Joins the praisers' names with "、" and sets the heart icon from `prise`.
     */
    fun setPrise(messageDetail: MessageDetail) {
        if (messageDetail.workPraiseList.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.cons_prise).visibility = View.GONE
            findViewById<ImageView>(R.id.im_follow).setImageResource(R.mipmap.ic_love_grey)
        } else {
            val userId = PreferenceManager.getUserId()
            val sb = StringBuilder()
            messageDetail.workPraiseList?.forEach {
                // `creatorId` is turned into a string so it can be compared with the stored user
                // id.
                if (userId.equals("${it.creatorId}")) {
                    prise = true
                }
                sb.append(it.creatorName)
                sb.append("、")
            }
            // Drops the trailing separator: "A、B、" has lastIndex 3, so this gives "A、B".
            val substring = sb.substring(0, sb.lastIndex)
            findViewById<TextView>(R.id.tv_follow_name).text = (substring)
            findViewById<TextView>(R.id.tv_nice).text = "${messageDetail.workPraiseList!!.size}人觉得很赞"

            if (prise) {
                findViewById<ImageView>(R.id.im_follow).setImageResource(R.mipmap.ic_love_red)
            } else {
                findViewById<ImageView>(R.id.im_follow).setImageResource(R.mipmap.ic_love_grey)
            }
        }
    }

    /**
     * The loading dialog shown here is closed by the `dataLive` or `failureMessage` observer.
     */
    fun load() {
        showLoadingDialog()
        getMViewModel()?.getworkDetail()
    }

    /**
     * Refreshes the detail each time the screen comes back to the front, for example after closing
     * the image viewer.
     */
    override fun onResume() {
        super.onResume()
        load()
    }


}
