/*
 * Shows a vertically paged feed of work-circle tasks, each holding images or videos, with follow,
 * praise and comment actions backed by WorkCircleViewModel LiveData. initView runs once: it builds
 * the tabs, the ViewPager2 with its adapter and page callback, the pull-to-refresh and the click
 * handlers, then registers every observer in obserable. A tab change writes selectLive, and its
 * observer calls load, which fills dataLive. The dataLive observer feeds the page adapter,
 * selecting a page sets currentTask, currentTask sets currentImage, and currentImage drives the
 * praise counts and video playback. Follow and praise taps change the icons at once, and their
 * result LiveData then either confirms the change on the bean or puts the icon back.
 */
package com.evlevia.module_workcircle.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dz.module_base.utils.XLog
import com.dz.module_base.view.fragment.base.BaseFragment
import com.dz.module_base.widget.OnLoadMoreListener
import com.google.android.material.tabs.TabLayout
import com.evlevia.module_workcircle.R
import com.evlevia.module_workcircle.adapter.CommentAdapter
import com.evlevia.module_workcircle.adapter.WorkCirclePageAdapter
import com.evlevia.module_workcircle.bean.Img
import com.evlevia.module_workcircle.bean.WorkCircleFilter
import com.evlevia.module_workcircle.bean.WorkcircleBean
import com.evlevia.module_workcircle.dialog.CommentBottom
import com.evlevia.module_workcircle.utils.GlidePre
import com.evlevia.module_workcircle.view.FullScreenVideoView
import com.evlevia.module_workcircle.view.InterceptConstraint
import com.evlevia.module_workcircle.view.MyFlowLayout
import com.evlevia.module_workcircle.viewmodel.WorkCircleViewModel
import java.lang.reflect.Field
import java.util.ArrayList

/**
 * Implements OnRefreshListener so the SwipeRefreshLayout's pull gesture lands in onRefresh, which
 * runs the same load path as a tab change.
 */
class WorkCircleMainFragment() : BaseFragment<WorkCircleViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in initView and refilled from each dataLive emission; the image listener it carries
     * reports which image of the current task is on screen.
     */
    var adapter: WorkCirclePageAdapter?=null
    var commentAdapter: CommentAdapter?=null
    /**
     * Kept so the commentSuccessLive observer can clear and dismiss the same dialog that sent the
     * comment.
     */
    var commentDialog:CommentBottom?=null
    /**
     * Guards initView so the listeners, the page callback and the LiveData observers are attached
     * only once, even if initView runs again.
     */
    private var ifInit = false

    /**
     * Set by load only when a view-model load starts, and read by the dataLive observer to close
     * the video, select the first task and jump to page 0; it is cleared after that. The arguments
     * path in load leaves it false.
     */
    private var mIsRefresh = false

    /**
     * Puts the given list into the fragment arguments under "workTaskList" for the first load to
     * read; with a null list, arguments stay unset and load goes straight to the view model.
     */
    constructor(workTaskList: ArrayList<WorkcircleBean>?) : this() {
        if (workTaskList != null) {
            val bundle = Bundle().apply {
                putParcelableArrayList("workTaskList", workTaskList)
            }
            arguments = bundle
        }
    }

    override  fun getLayoutId(): Int = R.layout.activity_workcircle_main

    override  fun initData() {}

    val TAG = "WorkCircleMainActivity"
    override  fun initView() {
        if (!ifInit) {
            viewOnClick()
            ifInit = true
            requireView().findViewById<TabLayout>(R.id.tab_workcircle).removeAllTabs()
            titles.forEach {
                requireView().findViewById<TabLayout>(R.id.tab_workcircle).addTab(requireView().findViewById<TabLayout>(R.id.tab_workcircle)
                    .newTab().setText(it))
            }
            requireView().findViewById<TabLayout>(R.id.tab_workcircle).addOnTabSelectedListener(OnTabSelectedListener())
            adapter =
                WorkCirclePageAdapter()
            // The callback gets the index of the image shown within the current task; an index
            // outside imgList is ignored, otherwise currentImage is updated (which refreshes
            // praise info and video) and the dot indicator moves to that index.
            adapter?.setImageListence(
                { index: Int ->
                    Log.i(TAG, "okhttp 当前img: $index")
                    val task = mViewModel?.currentTask?.value
                    if (task != null) {
                        Log.i(TAG, "okhttp 当前task: ${task.taskName}")
                        if (task.imgList.size > index) {
                            mViewModel?.currentImage?.value = task.imgList[index]
                            selectPoint(index, task.imgList.size)
                        }
                    }

                })
            requireView().findViewById<ViewPager2>(R.id.recycler_workcircle).orientation =
                ViewPager2.ORIENTATION_VERTICAL

            requireView().findViewById<ViewPager2>(R.id.recycler_workcircle).adapter = adapter
            val pager = requireView().findViewById<ViewPager2>(R.id.recycler_workcircle)
            // Makes a vertical swipe travel further before the pager starts to scroll; see
            // desensitization.
            desensitization(pager)

            //下拉刷新
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(this)

            //页面改变监听器
            requireView().findViewById<ViewPager2>(R.id.recycler_workcircle).registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                // Any empty data list shows the empty state. Otherwise the bean at the position is
                // handed to the adapter and made currentTask, which in turn drives setViews and
                // currentImage through the observers.
                override fun onPageSelected(position: Int) {
                    Log.i(TAG, "当前任务: ${requireView().findViewById<ViewPager2>(R.id.recycler_workcircle).currentItem}")
                    if (mViewModel?.dataLive?.value?.isEmpty() == true || mViewModel?.dataLive?.value!!.size < position) {
                        setEmpty()
                        return
                    }
                    val bean = mViewModel?.dataLive?.value?.get(position)
                    adapter?.setImageAdapter(bean, position)
                    Log.i(TAG, "当前图片: okhttp ${bean?.currentPosition}")

                    XLog.i(
                        TAG,
                        "任务：  okhttp ${bean?.taskName} $position  ${adapter?.workBean?.taskName}"
                    )
                    if (bean != null) {
                        mViewModel?.currentTask?.value = bean
                    }
                    // Asks for more data when the fourth-from-last page is selected, e.g. with 10
                    // tasks at position 6; only that exact position triggers it, so it fires again
                    // only after the list size changes.
                    if (position == mViewModel?.dataLive?.value?.size!! - 4) {
                        //load more data
                        mViewModel?.loadMore()

                    }
                }
            })
            obserable()
        }

    }

    fun viewOnClick() {
        requireView().findViewById<ViewPager2>(R.id.recycler_workcircle).setOnClickListener {
            XLog.i(TAG, "recycler_workcircle")
        }

        // Pages the comment list through OnSwipeRefreshCommentScroller as it scrolls toward its
        // end.
        requireView().findViewById<RecyclerView>(R.id.recycler_dialog_comment).setOnScrollListener(OnSwipeRefreshCommentScroller())
        //屏蔽点击
        requireView().findViewById<View>(R.id.v_bg).setOnClickListener {
            XLog.i(TAG, "v_bg")
            if (requireView().findViewById<Group>(R.id.group_comment).visibility == View.VISIBLE) {
                requireView().findViewById<Group>(R.id.group_comment).visibility = View.GONE
            }

        }
        // The empty listener makes the panel clickable, so taps inside it are taken by the panel
        // rather than falling through to the background view.
        requireView().findViewById<InterceptConstraint>(R.id.cons_comment).setOnClickListener {
        }

        // Hides the unread-message banner as the message screen opens; the next getRecordCount
        // result decides whether it shows again.
        requireView().findViewById<TextView>(R.id.tv_show_msg).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_show_msg).visibility = View.GONE
            startActivity(Intent(requireContext(), WorkCircleMessageActivity::class.java))
        }

        // Passes the current filter's project and executor ids (empty strings when none) to the
        // filter screen; request code 298 is matched in onActivityResult.
        requireView().findViewById<ImageView>(R.id.tv_sift).setOnClickListener {
            //跳转筛选界面
            val intent = Intent(requireContext(), WorkCircleFillterActivity::class.java)
            val select = mViewModel?.selectLive?.value ?: 1
            val filter = mViewModel?.myFilterLive?.value
            val projectId = filter?.projectId ?: ""
            intent.putExtra("projectId", projectId)
            intent.putExtra("taskExecutor", filter?.taskExecutorId ?: "")
            startActivityForResult(intent, 298)

        }
    //关注
    requireView().findViewById<ImageView>(R.id.im_logo_main).setOnClickListener {
        // Does nothing when no task is current. The icon changes immediately, while followFlag on
        // the bean is only changed by the addFollowLive/removeFollowLive observers, which also
        // restore the icon on failure.
        val bean = mViewModel?.currentTask?.value
        bean?.also {
            //添加关注
            val taskExecutorId = it.taskExecutorId
            if (it.followFlag == 0) {
                mViewModel?.addFollow(taskExecutorId)
                requireView().findViewById<ImageView>(R.id.im_follow_main).setImageResource(R.mipmap.ic_attented)
            } else {
                //取关
                mViewModel?.removeFollow(taskExecutorId)
                requireView().findViewById<ImageView>(R.id.im_follow_main)
                    .setImageResource(R.mipmap.ic_attention)
            }
        }
    }
    //点赞
    requireView().findViewById<ImageView>(R.id.im_love_main).setOnClickListener {
        // Adding shows the red heart and praiseNum + 1 at once, e.g. 5 shows "6", without touching
        // the bean; praiseFlag and praiseNum are updated only in the
        // addPraiseLive/removePraiseLive observers. The remove branch changes just the icon here
        // and leaves the count to the observer.
        val bean = mViewModel?.currentImage?.value
        bean?.also {
            val imgId = it.id
            if (it.praiseFlag == 0){
                //添加点赞
                mViewModel?.addPraise("${mViewModel?.currentImage?.value?.id}")
                val praiseNum = mViewModel?.currentImage?.value?.praiseNum ?: 0
                requireView().findViewById<ImageView>(R.id.im_love_main)
                    .setImageResource(R.mipmap.ic_love_red)
                requireView().findViewById<TextView>(R.id.tv_love_main).text =
                    "${praiseNum + 1}"

            } else {
                //取消点赞
                mViewModel?.removePraise("${mViewModel?.currentImage?.value?.id}")
                requireView().findViewById<ImageView>(R.id.im_love_main)
                    .setImageResource(R.mipmap.ic_love_white)
            }
        }
    }
    //评论
    requireView().findViewById<TextView>(R.id.tv_comment).setOnClickListener {
        //弹出评论键盘
        commentDialog = CommentBottom(requireContext(), "") {
            mViewModel?.sendComment(it)
        }.show()
    }
    //评论
    requireView().findViewById<ImageView>(R.id.im_msg).setOnClickListener {
        //显示评论
        loadComment()
    }
}


/**
 * URLs ending in "mp4" in any case are played, e.g. "a.MP4", while anything else, such as "a.jpg",
 * hides the video, play icon and cover. For video, Glide loads frame 0 into im_bg_full as a cover,
 * the URI is set and started, and once prepared it loops and the cover is hidden shortly after, so
 * no blank frame shows while decoding starts.
 */
fun startVideo(imgUrl: String) {
    XLog.i(TAG, "okhttp startVideo: $imgUrl")
    if (imgUrl.endsWith("mp4", true)) {
        //设置背景信息
        requireView().findViewById<ImageView>(R.id.im_bg_full)?.visibility = View.VISIBLE
        requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.visibility = View.VISIBLE
        Glide.with(this).setDefaultRequestOptions(RequestOptions().frame(0))
            .load(imgUrl)
            .into(requireView().findViewById<ImageView>(R.id.im_bg_full))
        requireView().findViewById<FullScreenVideoView>(R.id.videoView).resume()
        val uri = Uri.parse(imgUrl)
        currentImgUrl = imgUrl
        requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.setVideoURI(uri)
        requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.start()
        requireView().findViewById<FullScreenVideoView>(R.id.videoView)
            .setOnPreparedListener {
                it.isLooping = true
                // 准备完成200毫秒之后，隐藏首帧背景
                object : CountDownTimer(200, 200) {
                    override fun onFinish() {
                        requireView().findViewById<ImageView>(R.id.im_bg_full)?.visibility = View.GONE
                    }
                    override fun onTick(millisUntilFinished: Long) {
                    }
                }.start()
            }
    } else {
        if (requireView().findViewById<FullScreenVideoView>(R.id.videoView).isPlaying){
            requireView().findViewById<FullScreenVideoView>(R.id.videoView).resume()
        }
        requireView().findViewById<FullScreenVideoView>(R.id.videoView).setBackgroundColor(0)
        requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.im_play)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.im_bg_full)?.visibility = View.GONE
    }

}
/**
 * Records the URL most recently given to the video view; it is only written in startVideo.
 */
var currentImgUrl = ""

/**
 * A no-argument Handler binds to the looper of the thread that builds the fragment; addPoint and
 * selectPoint post dot updates through it so they run after the current message, once visibility
 * has changed.
 */
val handler = Handler()
/**
 * Hides the dots, the video and the task info and action groups, then shows the base no-data view;
 * called when a selected page has no data behind it.
 */
fun setEmpty() {
    requireView().findViewById<MyFlowLayout>(R.id.ll_point_main).visibility = View.GONE
    requireView().findViewById<FullScreenVideoView>(R.id.videoView).visibility = View.GONE
    requireView().findViewById<Group>(R.id.group_info).visibility = View.GONE
    requireView().findViewById<Group>(R.id.group_right).visibility = View.GONE
    showNoDataView()
}

/**
 * Called from the currentImage observer, so the heart icon and the praise and comment counts
 * always follow the image on screen.
 */
fun setLoves(img: Img) {
    // The heart colour follows praiseFlag, not the count.
    if (img.praiseFlag == 0) {
        requireView().findViewById<ImageView>(R.id.im_love_main)
            .setImageResource(R.mipmap.ic_love_white)
    } else {
        requireView().findViewById<ImageView>(R.id.im_love_main)
            .setImageResource(R.mipmap.ic_love_red)
    }
    requireView().findViewById<TextView>(R.id.tv_love_main).text =
        img.praiseNum.toString()
    requireView().findViewById<TextView>(R.id.tv_msg_main).text =
        img.commentNum.toString()
}

/**
 * normal() first restores the content state in case a no-data view was showing. The follow icon
 * comes from followFlag, the avatar is circle-cropped by Glide or falls back to the male
 * placeholder when empty, and the text fields and dot indicator follow.
 */
fun setViews(item: WorkcircleBean) {
    normal()
    requireView().findViewById<Group>(R.id.group_info).visibility = View.VISIBLE
    requireView().findViewById<Group>(R.id.group_right).visibility = View.VISIBLE
    if (item.followFlag == 0) {
        requireView().findViewById<ImageView>(R.id.im_follow_main)
            .setImageResource(R.mipmap.ic_attention)
    } else {
        requireView().findViewById<ImageView>(R.id.im_follow_main)
            .setImageResource(R.mipmap.ic_attented)
    }


    if (TextUtils.isEmpty(item.avatar)) {
        requireView().findViewById<ImageView>(R.id.im_logo_main)
            .setImageResource(R.mipmap.ic_people_male)
    } else {
        Glide.with(this).load(item?.avatar)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .placeholder(R.mipmap.ic_people_male)
            .into(requireView().findViewById<ImageView>(R.id.im_logo_main))
    }
    requireView().findViewById<TextView>(R.id.tv_taskName).text = item.taskName.toString()
    requireView().findViewById<TextView>(R.id.tv_useName).text =
        "${item.taskExecutorName.toString()}"
    requireView().findViewById<TextView>(R.id.tv_orgName).text = "${item.orgName.toString()}"
    requireView().findViewById<TextView>(R.id.tv_projectName).text =
        "${item.projectName.toString()}"

   
    addPoint(item)
}

/**
 * The dots are hidden when imgList is empty, when currentPosition is past the list size, or when
 * there is only one image. For example, 3 images with currentPosition 1 give three dots with the
 * second one selected.
 */
private fun addPoint(task: WorkcircleBean) {
    Log.i(TAG, "addPoint size: ${task.imgList.size} currentPosition: ${task.currentPosition}")
    if (task.imgList.isNullOrEmpty() || task.imgList.size < task.currentPosition) {
        requireView().findViewById<MyFlowLayout>(R.id.ll_point_main).visibility = View.GONE
    } else {
        if (task.imgList.size<=1){
            requireView().findViewById<MyFlowLayout>(R.id.ll_point_main).visibility = View.GONE
            return
        }
        requireView().findViewById<MyFlowLayout>(R.id.ll_point_main).visibility = View.VISIBLE
        handler.post {
            requireView().findViewById<MyFlowLayout>(R.id.ll_point_main)?.setViews(task.imgList.size)
            requireView().findViewById<MyFlowLayout>(R.id.ll_point_main)
                ?.setSelect(task.currentPosition)
        }
    }

}

/**
 * Same dot logic as addPoint but driven by the index reported by the adapter's image listener.
 * With size 1 or 0 the dots are hidden, since a single image needs no indicator.
 */
private fun selectPoint(position: Int, size: Int) {
    Log.i(TAG, "selectPoint: $size")
    if (size<=1){
        requireView().findViewById<MyFlowLayout>(R.id.ll_point_main).visibility = View.GONE
        return
    }
    requireView().findViewById<MyFlowLayout>(R.id.ll_point_main).visibility = View.VISIBLE
    handler.post {
        requireView().findViewById<MyFlowLayout>(R.id.ll_point_main)?.setViews(size)
        requireView().findViewById<MyFlowLayout>(R.id.ll_point_main)?.setSelect(position)
    }
}

/**
 * Needs a current task. The loading dialog opened here is closed by the commentListLive or
 * failureMessage observer.
 */
private fun loadComment() {
    if (mViewModel?.currentTask?.value == null) return
    showLoadingDialog()
    mViewModel?.loadComment()
}

/**
 * Maps tab positions 0, 1 and 2 to selectLive values 1, 2 and 3; init sets 1 for the first tab,
 * and that value reaches the selectLive observer registered later, which triggers the first load.
 */
inner class OnTabSelectedListener : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>{
    init {
        mViewModel?.selectLive?.value = 1
    }
    override fun onTabSelected(p0: TabLayout.Tab?) {
        mViewModel?.selectLive?.value = p0!!.position + 1
    }

    /**
     * Tapping the tab already selected reloads its list without changing selectLive.
     */
    override fun onTabReselected(p0: TabLayout.Tab?) {
        load()
    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {
    }
}

/**
 * True only until the first load, so the list passed through the constructor is used once at most.
 */
private var mIsPreLoad = true
override fun onResume() {
    super.onResume()

}

/**
 * The unread count is always refreshed. The first call with a non-empty arguments list puts it
 * straight into dataLive, with no loading dialog and no reset to page 0. Every other call shows
 * the loading dialog, marks a full refresh and asks the view model to load.
 */
fun load() {
    mViewModel?.getRecordCount()
    if (mIsPreLoad) {
        mIsPreLoad = false
        val list = arguments?.getParcelableArrayList<WorkcircleBean>("workTaskList")
        if (!list.isNullOrEmpty()) {
            mViewModel?.dataLive?.value = list
            return
        }
    }
    showLoadingDialog()
    mIsRefresh = true
    mViewModel?.load()
}

override fun isHaveTitles(): Boolean  = false
override fun setTitle(): String = ""

/**
 * Tab order matters: index + 1 becomes selectLive, so these map to 1, 2 and 3.
 */
private val titles = arrayOf("我的项目", "关注", "全公司")

override fun isHaveStatus(): Boolean = true

/**
 * Every observer is bound to this fragment's lifecycle, so each one receives the latest value when
 * it becomes active and stops when the fragment is destroyed.
 */
fun obserable() {
    mViewModel?.failureMessage?.observe(this, Observer {
        dismissLoadingDialog()
    })

    // Each emission replaces the pager content and clears the refresh spinner. On a full refresh,
    // the first task becomes currentTask and the pager jumps to page 0 without animation; on a
    // loadMore emission, the current page is kept.
    mViewModel?.dataLive?.observe(this, Observer {
        dismissLoadingDialog()
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }

        // On a full reload the playing video is closed before the pages are replaced, so it does
        // not keep running behind new data.
        if (mIsRefresh) {
            closeVideo()
        }
        if (it.isNullOrEmpty()) {
            showNoDataView()
        } else {
            normal()
            if (mIsRefresh) {
                mViewModel?.currentTask?.value = it[0]
            }
        }
        // The adapter is cleared before the new list is set, so the emitted list is the whole
        // content and is not appended to the old one.
        adapter?.clearAll()
        adapter?.setNewInstance(it)

        //预加载数据
        val preList = arrayListOf<String>()
        it.forEach { task ->
            task.imgList?.apply {
                if (!task.imgList.isNullOrEmpty()) {
                    task.imgList.forEach {
                        //过滤非法字段和视频的预加载
                        if (!TextUtils.isEmpty(it.imgUrl)&&!it.imgUrl.endsWith("mp4",true)){
                            preList.add(it.imgUrl)
                        }
                    }
                }
            }
        }
        GlidePre.createGlidePre().preLoad(preList, context)

        if (mIsRefresh) {
            //如果是全局刷新，那么我们就将整个页面重置。否则不进行页面的切换
            mIsRefresh = false
            requireView().findViewById<ViewPager2>(R.id.recycler_workcircle).setCurrentItem(0, false)
        }
    })

    // Fires on every tab change and for the initial value 1, so this is what starts the first
    // load.
    mViewModel?.selectLive?.observe(this, Observer {
        load()
    })

    // 关注回调
    mViewModel?.addFollowLive?.observe(this, Observer {
        // On success, the current task's followFlag is set to 1 so later taps take the unfollow
        // branch; on failure, the icon goes back to not-followed.
        if (it == true) {
            mViewModel?.currentTask?.value?.followFlag = 1
            requireView().findViewById<ImageView>(R.id.im_follow_main)
                .setImageResource(R.mipmap.ic_attented)
        } else {
            //恢复关注条件
            requireView().findViewById<ImageView>(R.id.im_follow_main)
                .setImageResource(R.mipmap.ic_attention)
        }

    })

    //取关回调
    mViewModel?.removeFollowLive?.observe(this, Observer {
        if (it == true) {
            mViewModel?.currentTask?.value?.followFlag = 0
            requireView().findViewById<ImageView>(R.id.im_follow_main)
                .setImageResource(R.mipmap.ic_attention)
        } else {
            //恢复关注条件
            requireView().findViewById<ImageView>(R.id.im_follow_main)
                .setImageResource(R.mipmap.ic_attented)
        }
    })

    //点赞
    mViewModel?.addPraiseLive?.observe(this, Observer {
        // On success, praiseFlag becomes 1 and praiseNum rises by one from the stored value, e.g.
        // 5 becomes 6 and the label shows "6". On failure, the white heart returns and the label
        // shows the unchanged stored count.
        if (it == true) {
            mViewModel?.currentImage?.value?.praiseFlag = 1
            val praiseNum = mViewModel?.currentImage?.value?.praiseNum ?: 0
            mViewModel?.currentImage?.value?.let { img ->
                img.praiseNum = praiseNum + 1
            }
            requireView().findViewById<ImageView>(R.id.im_love_main)
                .setImageResource(R.mipmap.ic_love_red)
            requireView().findViewById<TextView>(R.id.tv_love_main).text =
                "${praiseNum + 1}"
        } else {
            //恢复点赞状态
            requireView().findViewById<ImageView>(R.id.im_love_main)
                .setImageResource(R.mipmap.ic_love_white)
            requireView().findViewById<TextView>(R.id.tv_love_main).text =
                "${mViewModel?.currentImage?.value?.praiseNum}"
        }
    })

    //取消点赞
    mViewModel?.removePraiseLive?.observe(this, Observer {
        // On success, the stored count is lowered by one but never below zero: 4 becomes 3, and 0
        // stays 0. On failure, the red heart is put back.
        if (it == true) {
            val praiseNum = mViewModel?.currentImage?.value?.praiseNum ?: 0
            mViewModel?.currentImage?.value?.praiseFlag = 0
            val index = praiseNum - 1
            if (index < 0) {
                mViewModel?.currentImage?.value?.praiseNum = 0
                requireView().findViewById<TextView>(R.id.tv_love_main).text =
                    "0"
            } else {
                mViewModel?.currentImage?.value?.praiseNum = index
                requireView().findViewById<TextView>(R.id.tv_love_main).text =
                    "$index"
            }

            requireView().findViewById<ImageView>(R.id.im_love_main)
                .setImageResource(R.mipmap.ic_love_white)

        } else {
            requireView().findViewById<ImageView>(R.id.im_love_main)
                .setImageResource(R.mipmap.ic_love_red)
        }
    })

    //消息未读
    mViewModel?.recordCountLive?.observe(this, Observer {
        dismissLoadingDialog()
        if (it != null && it > 0) {
            requireView().findViewById<TextView>(R.id.tv_show_msg).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_show_msg).text =
                "${it.toString()}条新消息"
        } else {
            requireView().findViewById<TextView>(R.id.tv_show_msg).visibility = View.GONE
        }

    })


    //获取评论数据
    mViewModel?.commentListLive?.observe(this, Observer {
        dismissLoadingDialog()
        requireView().findViewById<Group>(R.id.group_comment).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.v_bg).visibility = View.VISIBLE
        if (mViewModel?.commentNums == 0) {
            requireView().findViewById<TextView>(R.id.tv_title_comment).text =
                "没有评论"
            requireView().findViewById<TextView>(R.id.tv_msg_main).text = "0"
            mViewModel?.currentImage?.value?.commentNum=0
        } else {
            requireView().findViewById<TextView>(R.id.tv_title_comment).text =
                "${mViewModel?.commentNums}条评论"
            requireView().findViewById<TextView>(R.id.tv_msg_main).text =
                "${mViewModel?.commentNums.toString()}"
            mViewModel?.currentImage?.value?.commentNum= mViewModel?.commentNums?:0
        }
        if (commentAdapter == null || requireView().findViewById<RecyclerView>(R.id.recycler_dialog_comment).adapter == null) {
            commentAdapter =
                CommentAdapter()
            requireView().findViewById<RecyclerView>(R.id.recycler_dialog_comment).adapter = commentAdapter
        }
        commentAdapter?.setNewInstance(it)
    })

    // After a comment is sent, the dialog's text is cleared and the dialog closed, and comments
    // are reloaded so the new one and the new count appear.
    mViewModel?.commentSuccessLive?.observe(this, Observer {
        commentDialog?.clearEditView()
        commentDialog?.dismiss()
        loadComment()
    })

    // Also sets currentImage to the image at the task's currentPosition when that index is in
    // range; for example, currentPosition 2 with 2 images leaves currentImage as it was.
    mViewModel?.currentTask?.observe(this, {
        setViews(it)
        if (it.imgList.size > it.currentPosition) {
            mViewModel?.currentImage?.value = it.imgList[it.currentPosition]
        }
    })

    // Null images are skipped. Otherwise the image id is sent to readRecord before the praise
    // display and video playback are updated.
    mViewModel?.currentImage?.observe(this, {
        if (it == null) return@observe
        mViewModel?.readRecord(it.id.toString())
        //底部的 点赞评论信息
        setLoves(it)
        //视频修改
        startVideo(it.imgUrl)
    })
}


/**
 * Only request 298 with RESULT_OK is handled. The filter is built from the returned taskExecutor
 * and projectId extras, with empty strings as defaults and in that argument order, stored in
 * myFilterLive, and the current tab is reloaded.
 */
override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 298) {
        if (resultCode != Activity.RESULT_OK) return
        val filter = WorkCircleFilter(data?.extras?.getString("taskExecutor", ""), data?.extras?.getString("projectId", ""))
        val select = mViewModel?.selectLive?.value ?: 1
        mViewModel?.myFilterLive?.value = filter
        load()

    }

}


/**
 * Run before a full refresh replaces the pages, so the video view, play icon and cover are hidden.
 */
fun closeVideo() {
    requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.resume()
    requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.visibility = View.GONE
    requireView().findViewById<ImageView>(R.id.im_play).visibility = View.GONE
    requireView().findViewById<ImageView>(R.id.im_bg_full).visibility = View.GONE

}

/**
 * A visible, playing video is paused; when the video view is not visible, the video, play icon and
 * cover are hidden instead.
 */
override fun onStop() {
    super.onStop()
    //暂停视频
    if (requireView().findViewById<FullScreenVideoView>(R.id.videoView) != null && requireView().findViewById<FullScreenVideoView>(R.id.videoView).visibility == View.VISIBLE) {
        if (requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.isPlaying == true) {
            requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.pause()
        }
    } else {
        requireView().findViewById<FullScreenVideoView>(R.id.videoView)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.im_play).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.im_bg_full).visibility = View.GONE
    }

}


/**
 * 加载评论
 */
inner class OnSwipeRefreshCommentScroller : OnLoadMoreListener() {
    /**
     * Asks for the next comment page only while commentHasMoreLive is true; a null value there
     * throws, because of the !! operators.
     */
    override fun onLoading(countItem: Int, lastItem: Int) {
        if (mViewModel?.commentHasMoreLive!!.value!!) {
            mViewModel?.loadMoreComment()
        }
    }

}


/**
 * 脱敏操作。
 */
private fun desensitization(pager: ViewPager2) {
    // Reads the private mRecyclerView of ViewPager2 and the mTouchSlop of that RecyclerView by
    // reflection, then triples the slop, e.g. 8 px becomes 24 px, so a vertical swipe must travel
    // three times as far before paging starts. If either field cannot be found or set, the failure
    // is only logged and the default sensitivity stays.
    try {
        val recyclerViewField: Field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.setAccessible(true)
        val mRecyclerView: RecyclerView = recyclerViewField.get(pager) as RecyclerView
        val touchSlopField: Field = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.setAccessible(true)
        val touchSlop: Int = touchSlopField.get(mRecyclerView) as Int
        touchSlopField.set(mRecyclerView, touchSlop * 3)
        XLog.d(TAG, "修改ViewPager2灵敏度成功")
    } catch (e: Exception) {
        XLog.d(TAG, "修改ViewPager2灵敏度失败")
    }


}

/**
 * Pull-to-refresh reloads the current tab; the dataLive observer stops the spinner when the data
 * arrives.
 */
override fun onRefresh() {
    load()

}
}
