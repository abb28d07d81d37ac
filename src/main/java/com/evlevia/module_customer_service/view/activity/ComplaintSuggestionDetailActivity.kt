/*
 * Shows one complaint or suggestion work order, looked up by the "id" intent extra, and lets staff
 * handle or finish it, depending on its status and the permission list stored in preferences.
 * initData attaches LiveData observers to the view model and then requests the details; each
 * complaintOrder emission rebuilds the screen in initDetailData, and each successful handle or
 * complete response triggers a reload. Finishing with pictures takes two steps: the text and order
 * are kept on the view model while the images upload, then the netImageList observer joins the
 * returned URLs and calls complete. Tapping an image opens an ImageViewer overlay that loads
 * pictures through Glide.
 */
package com.evlevia.module_customer_service.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.dip2px
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_customer_service.R
import com.evlevia.module_customer_service.bean.ComplaintOrder
import com.evlevia.module_customer_service.view.adapter.ComplaintSuggestionListImageListAdapter
import com.evlevia.module_customer_service.view.dialog.DealOrderDialog
import com.evlevia.module_customer_service.view.dialog.FinishOrderDialog
import com.evlevia.module_customer_service.viewModel.ComplaintSuggestionDetailViewModel
import com.luck.picture.lib.viewer.ImageLoader
import com.luck.picture.lib.viewer.ImageViewer
import com.luck.picture.lib.viewer.ViewData

@Route(path = "/module_customer_service/ComplaintSuggestionDetailActivity")
class ComplaintSuggestionDetailActivity :
    BaseActivity<ComplaintSuggestionDetailViewModel>() {

    private  var finishOrderDialog: FinishOrderDialog? = null
    /**
     * Read once when the activity is constructed and split on commas; only the entries
     * "complainHandle" and "complainFinish" are ever checked, to decide which action button shows.
     */
    private val powers:List<String> = PreferenceManager.getWorkOrderPower().split(",");
    private var complaintSuggestionListImageListAdapter: ComplaintSuggestionListImageListAdapter? =
        null
    private var staffImageAdapter: ComplaintSuggestionListImageListAdapter? = null
    private lateinit var imageViewer: ImageViewer
    /**
     * Rebuilt from scratch on every image tap, so the viewer only ever holds the list that was
     * tapped.
     */
    private lateinit var mVdList: ArrayList<ViewData>

    override fun getLayoutId(): Int = R.layout.activity_module_customer_service_complaint_suggestion_detail

    override fun createViewModule(): ComplaintSuggestionDetailViewModel =
        ViewModelProvider(this).get(ComplaintSuggestionDetailViewModel::class.java)


    override fun initView() {
        // Two three-column grids, one for customer images and one for staff result images, each
        // with its own click handler so the viewer opens the matching full-size URL list.
        findViewById<RecyclerView>(R.id.customer_image_container).layoutManager = GridLayoutManager(this, 3)
        complaintSuggestionListImageListAdapter = ComplaintSuggestionListImageListAdapter(this)
        findViewById<RecyclerView>(R.id.customer_image_container).adapter = complaintSuggestionListImageListAdapter
        complaintSuggestionListImageListAdapter?.setOnImageClickListener(::imageClickListener)

        findViewById<RecyclerView>(R.id.staff_image_container).layoutManager = GridLayoutManager(this, 3)
        staffImageAdapter = ComplaintSuggestionListImageListAdapter(this)
        findViewById<RecyclerView>(R.id.staff_image_container).adapter = staffImageAdapter
        staffImageAdapter?.setOnImageClickListener(::handlerImageClickListener)
        // Must run during view setup because both click handlers use the lateinit imageViewer.
        addImageViewer()
    }

    override fun initData() {
        mViewModel?.id = intent.extras?.getString("id")
        val pushRecordId = intent.extras?.getString("pushRecordId")
        // Observers are attached before any request starts, so every response reaches a handler.
        observeIfResponseSucceed()
        observeNetImageList()
        observeComplaintOrder()
        showLoadingView()

        /* 更新推送记录的状态 */
        if (pushRecordId!=null) {
            // Marks the push notification record as handled when the screen was opened from one.
            mViewModel?.updatePushRecordStatus(pushRecordId)
        }

        // Details are only requested when an id extra was passed.
        mViewModel?.id?.let {
            mViewModel?.getDetails(it)
        }
    }

    private fun observeComplaintOrder() {
        mViewModel?.complaintOrder?.observe(
            this,
            Observer { order ->
                normal()
                // Runs on every emission, including reloads after handling or finishing, so views
                // and click listeners are set again each time.
                initDetailData(order)
            }
        )
    }

    private fun initDetailData(order: ComplaintOrder) {
        // Icons are indexed directly by order.type, so types 0 and 1 both get the praise icon and
        // the type must lie in 0 to 3.
        val list:ArrayList<Int> = ArrayList<Int>(listOf(
            R.mipmap.icon_customer_service_praise_green,
            R.mipmap.icon_customer_service_praise_green,
            R.mipmap.icon_customer_service_cry_green,
            R.mipmap.icon_customer_service_laugh_green,
        ));
        findViewById<TextView>(R.id.order_type).setText(order.typeName)
        // Compound drawables need explicit bounds, which getTopDrawable sets.
        findViewById<TextView>(R.id.order_type).setCompoundDrawables(null,getTopDrawable(list[order.type]), null, null);
        findViewById<TextView>(R.id.complaint_code).setText(order.id.toString())
        findViewById<TextView>(R.id.project).setText(order.projectName)
        findViewById<TextView>(R.id.submit_person).setText(order.creatorName)
        findViewById<TextView>(R.id.submit_time).setText(order.createTime)
        findViewById<TextView>(R.id.customer).setText(order.clientName + "（客户）")
        findViewById<TextView>(R.id.customer_describe).setText(order.reason)

        // With no thumbnail URL the full image URLs are shown in the grid instead.
        if (order.thumbImgUrl == null) {
            order.thumbImgUrl = order.imgUrl
        }
        order.thumbImgUrl?.let {
            if (!TextUtils.isEmpty(it)) {
                complaintSuggestionListImageListAdapter?.setData(
                    it
                )
            }
        }

        // The handler section is hidden when no handler name is set.
        findViewById<Group>(R.id.group_handler).visibility = if (TextUtils.isEmpty(order.handlerName)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.handler_people).setText(order.handlerName + "(处理人)")
        // belong 1 means inside the service range and shows the urgency level; any other value
        // shows the problem ownership name instead.
        if (order.belong == 1) {
            findViewById<TextView>(R.id.service_zone).setText("服务范围：服务范围内")
            findViewById<TextView>(R.id.importance).setText("紧急程度：" + order.levelName)
        } else {
            findViewById<TextView>(R.id.service_zone).setText("服务范围：服务范围外")
            findViewById<TextView>(R.id.importance).setText("问题归属：" + order.belongName)
        }
        findViewById<TextView>(R.id.handler_detail).setText(order.handlingSuggestions)

        // The result section shows only once an updater name exists.
        findViewById<Group>(R.id.group_result).visibility = if (TextUtils.isEmpty(order.updaterName)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.status).setText(order.statusName)
        findViewById<TextView>(R.id.staff).setText(order.updaterName + "(客服人员)")
        findViewById<TextView>(R.id.staff_describe).setText(order.result)
        if (!TextUtils.isEmpty(order.resultThumbImgUrl)) {
            staffImageAdapter?.setData(
                order.resultThumbImgUrl!!
            )
        }
            // Status 0 shows the handle button for users with "complainHandle"; status 1 shows the
            // finish button for users with "complainFinish"; any other status hides both.
            when(order.status){
                0->{ //未处理
                    findViewById<TextView>(R.id.tv_deal).visibility= if (powers.contains("complainHandle")) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_finish).visibility= View.GONE
                }
                1->{  //已处理
                    findViewById<TextView>(R.id.tv_deal).visibility= View.GONE
                    findViewById<TextView>(R.id.tv_finish).visibility= if (powers.contains("complainFinish")) View.VISIBLE else View.GONE
                }
                else->{
                    findViewById<TextView>(R.id.tv_deal).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_finish).visibility=View.GONE
                }
            }
        // The click listener replaces the one set on the previous load, so it always acts on the
        // latest order.
        findViewById<TextView>(R.id.tv_deal).setOnClickListener {
            DealOrderDialog(this)
                .show()
                .setOnSureClickListener { _, type, belong, advise ->
                    showLoadingDialog()
                    // -1 表示未选择
                    val problemType = if (type == -1) null else arrayListOf(3, 2, 1)[type]
                    // Dialog indices are mapped to codes: type 0, 1, 2 become 3, 2, 1 and -1
                    // becomes null; belong 0, 1, 2 become 2, 3, 4 and -1 becomes 1. For example,
                    // type 1 with belong 2 sends problemType 2 and problemBelongings 4.
                    val problemBelongings =
                        if (belong == -1) 1 else arrayListOf(2, 3, 4)[belong]
                    // The result comes back through ifResponseSucceed, which closes the loading
                    // dialog and reloads on success.
                    mViewModel?.handle(
                        order.id.toString(),
                        advise,
                        problemType,
                        problemBelongings
                    )
                }
        }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener{
            // Kept in a field so onActivityResult can pass photo results to the open dialog.
            finishOrderDialog = FinishOrderDialog( this)
                .show()
                .setOnSureClickListener{  content, mImgList ->
                    showLoadingDialog()
                    // With images, the text and order are stored on the view model and only the
                    // upload starts; observeNetImageList later reads them to call complete.
                    // Without images, complete is called at once.
                    if(mImgList.size > 0){
                        mViewModel?.finishDetail = content
                        mViewModel?.currentOrder = order
                        mViewModel?.uploadMultiType(mImgList)
                    }else{
                        mViewModel?.complete(order.id.toString(), content)
                    }
                }
        }
    }


    private fun observeIfResponseSucceed() {
        mViewModel?.ifResponseSucceed?.observe(this,
            Observer { baseResponse ->
                dismissLoadingDialog()
                // The loading dialog closes on any response, but the details reload only for code
                // "200".
                if (baseResponse.code == "200") {
                    mViewModel?.id?.let {
                        mViewModel?.getDetails(it)
                    }
                }
            }
        )
    }

    private fun observeNetImageList() {
        mViewModel?.netImageList?.observe(this,
            Observer { fileList ->
                val realPicList = fileList
                var strPathList: String? = null
                var url: String? = null
                // Builds two comma-joined strings in upload order, thumbnails and full URLs; for
                // example, two files give "t1,t2" and "u1,u2". An empty list leaves both null.
                for (fileBean in realPicList) {
                    if (strPathList == null) {
                        strPathList = fileBean.thumbImgUrl
                    } else {
                        strPathList = strPathList + "," + fileBean.thumbImgUrl
                    }

                    if (url == null) {
                        url = fileBean.url
                    } else {
                        url = url + "," + fileBean.url
                    }
                }
                // Depends on finishDetail and currentOrder having been set before the upload
                // began.
                mViewModel?.complete(
                    mViewModel?.currentOrder?.id.toString(),
                    mViewModel?.finishDetail!!,
                    strPathList,
                    url
                )
            }
        )
    }

    /**
     * Returns the drawable sized to its minimum width and height, ready for use as a compound
     * drawable.
     */
    private fun getTopDrawable(id: Int): Drawable {
        val drawable: Drawable = resources.getDrawable(id)
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        return drawable
    }
    override fun setTitle(): String? = "投诉建议"

    override fun isHaveTitles(): Boolean {
        return true
    }


    override fun isHaveStatus(): Boolean {
        return true
    }

    // 拍照返回路径
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results are handled: request code 4 tells the dialog a picture was
        // taken, and code 5 hands it the compressed image path from the "key_image_path" extra.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                4 -> {
                    finishOrderDialog?.onPicTacked()
                }
                5 -> {
                    if (data == null) {
                        // This early return also skips the super call below.
                        return
                    }
                    val stringExtra = data.getStringExtra("key_image_path")
                    finishOrderDialog?.picCompressed(stringExtra)
                }
                else -> {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The viewer shows the full-size imgUrl entries, not thumbnails, so position must match the
     * same index in both lists. Every entry uses the tapped view's screen position and an 80 dp
     * target size as the point the viewer animates from and back to.
     */
    fun imageClickListener(position: Int, path: String, view: View) {
        mVdList = ArrayList()
        val pathList =
            mViewModel?.complaintOrder?.value?.imgUrl?.split(",")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Each comma-separated URL becomes one viewer page in the same order.
        for (s in pathList!!) {
            val viewData = ViewData()
            viewData.setImageSrc(s)
            viewData.setTargetWidth(dip2px(this, 80f))
            viewData.setTargetHeight(dip2px(this, 80f))
            viewData.setTargetX(location[0])
            viewData.setTargetY(location[1])
            mVdList.add(viewData)
        }
        // Opens the viewer on the tapped index.
        imageViewer.viewData(mVdList).watch(position)
    }

    /**
     * Same as imageClickListener, but for the staff result images, using resultUrl.
     */
    fun handlerImageClickListener(position: Int, path: String, view: View) {
        mVdList = ArrayList()
        val pathList =
            mViewModel?.complaintOrder?.value?.resultUrl?.split(",")
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        for (s in pathList!!) {
            val viewData = ViewData()
            viewData.setImageSrc(s)
            viewData.setTargetWidth(dip2px(this, 80f))
            viewData.setTargetHeight(dip2px(this, 80f))
            viewData.setTargetX(location[0])
            viewData.setTargetY(location[1])
            mVdList.add(viewData)
        }
        imageViewer.viewData(mVdList).watch(position)
    }

    /**
     * Connects the image viewer to Glide; the viewer is told of success only once the drawable is
     * ready and set.
     */
    inner class PhotoLoader :
        ImageLoader() {
        override fun displayImage(src: Any?, imageView: ImageView, callback: ImageLoader.LoadCallback?) {
            val target: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    imageView.setImageDrawable(resource)
                    callback?.onLoadSucceed(src)
                }
            }

            // Loads are tied to the activity's lifecycle through Glide.with.
            Glide.with(this@ComplaintSuggestionDetailActivity)
                .load(src)
                .into(target);
        }
    }

    /**
     * The viewer is added as a child of the root FrameLayout, so it draws above the detail content
     * without covering the status bar.
     */
    private fun addImageViewer() {
        imageViewer = ImageViewer(
            this
        )
        imageViewer.overlayStatusBar(false).imageLoader(
            PhotoLoader()
        )
        findViewById<FrameLayout>(R.id.root).addView(imageViewer)
    }
}
