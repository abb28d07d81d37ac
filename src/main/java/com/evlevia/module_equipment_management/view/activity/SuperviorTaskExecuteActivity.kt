/*
 * Runs one supervision task: the user types a cause and a corrective measure, each capped at 100
 * characters with a live counter, and attaches up to nine photos. Photos picked in the dialog go
 * to the view model for upload, and the returned URLs are added to the grid adapter. Commit checks
 * that both texts are filled, then passes them with the adapter's real image list to the view
 * model. When commitResult emits, two EventBus events carrying the task id are posted and the
 * screen closes. The observers write into mAdapter, which initImage creates.
 */
package com.evlevia.module_equipment_management.view.activity

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import androidx.recyclerview.widget.GridLayoutManager
import com.dz.module_base.dialog.SelectImageDialog
import com.dz.module_base.utils.EmojiInputFilter
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.view.adapter.SelectImageAdapter
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.events.FinshSuperviorDetailEvent
import com.evlevia.module_equipment_management.events.RefreshSuperviorTask
import com.evlevia.module_equipment_management.viewModel.SuperviorExecutorViewModel
import com.luck.picture.lib.ImageScanActivity
import kotlinx.android.synthetic.main.activity_supervior_task_excuteor.*
import org.greenrobot.eventbus.EventBus

class SuperviorTaskExecuteActivity : BaseActivity<SuperviorExecutorViewModel>() {
    override fun getLayoutId(): Int =
        R.layout.activity_supervior_task_excuteor

    /**
     * Photo cap, also used to work out how many more photos the dialog may pick and to show the
     * "(n/9)" counter.
     */
    val maxNum = 9

    //照片列表
    var mAdapter: SelectImageAdapter? = null

    override fun isHaveTitles(): Boolean =
        true

    override fun isHaveStatus(): Boolean =
        true

    override fun setTitle(): String = "任务执行"

    override fun initView() {
        setTitleBarColor("#3D68FF", "#ffffff")
        //过滤emoji
        et_cause.filters = arrayOf<InputFilter>(EmojiInputFilter())
        // Enforces the 100-character cap: longer text, such as a pasted 120 characters, is cut to
        // its first 100 with the cursor at the end. setText fires this watcher again, and that
        // pass sees exactly 100 and only sets "100/100".
        et_cause.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    tv_cause_nums.text = "0/100"
                } else {
                    // The !! cannot fail here, since isEmpty is true for null.
                    val length = s!!.length
                    if (length > 100) {
                        val nedata = s.subSequence(0, 100)
                        tv_cause_nums.text = "100/100"
                        et_cause.setText(nedata)
                        et_cause.setSelection(100)
                    } else {
                        tv_cause_nums.text = s.length.toString() + "/100"
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        //过滤emoji
        et_correct.filters = arrayOf<InputFilter>(EmojiInputFilter())
        // Same 100-character cut and counter as the cause field.
        et_correct.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    tv_correct_nums.text = "0/100"
                } else {
                    val length = s!!.length
                    if (length > 100) {
                        val nedata = s.subSequence(0, 100)
                        tv_correct_nums.text = "100/100"
                        et_correct.setText(nedata)
                        et_correct.setSelection(100)
                    } else {
                        tv_correct_nums.text = s.length.toString() + "/100"
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        tv_supervior_cancel.setOnClickListener {
            finish()
        }
        // Both texts are required; photos are optional.
        tv_supervior_commit.setOnClickListener {
            if (TextUtils.isEmpty(et_cause.text)) {
                snackBar("原因不能为空")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_correct.text)) {
                snackBar("纠正措施不能为空")
                return@setOnClickListener
            }
            // The outcome arrives through the commitResult observer in obserAble, not here.
            mViewModel?.commitTask(
                et_cause.text.toString(),
                et_correct.text.toString(),
                mAdapter?.getRealImageList()
            )
        }
        initImage()
    }

    fun initImage() {


        //选择图片弹窗
        val dialog =
            SelectImageDialog(this) {
                //上传图片
                showLoadingDialog()
                mViewModel?.uploadImage(it)
            }

        rc_image_supervior.apply {
            layoutManager = GridLayoutManager(this@SuperviorTaskExecuteActivity, 3)
            mAdapter = SelectImageAdapter(maxNum)
            //设置空数据
            mAdapter?.addImageData(mutableListOf<String>())
            adapter = mAdapter

            isNestedScrollingEnabled = false
        }

        mAdapter?.apply {
            addChildClickViewIds(R.id.image)
            setOnItemChildClickListener { _, view, position ->
                if (mAdapter!=null && position == mAdapter?.realSize) {
                    dialog.setMaxNum(maxNum - (mAdapter?.realSize!!).toInt())
                    dialog.showPhotoSelectedDialog()
                } else {
                    // Any other tap opens the viewer at that photo, passing the on-screen location
                    // of the tapped cell and the adapter's data string; nothing opens if that
                    // string is empty.
                    val locations = IntArray(2)
                    rc_image_supervior
                        .getChildAt(position)
                        .getLocationOnScreen(locations)
                    val intent = Intent(
                        this@SuperviorTaskExecuteActivity,
                        ImageScanActivity::class.java
                    )
                    val imgUrl = mAdapter?.getDataStr()
                    intent.putExtra("position", position)
                    intent.putExtra("imgUrl", imgUrl)
                    intent.putExtra("location", locations)
                    if (!TextUtils.isEmpty(imgUrl)) {
                        startActivity(intent)
                    }
                }
            }
        }

        mAdapter?.apply {
            // Keeps the counter in step with the photo count the adapter reports.
            setChangeListence {
                str_image_num.text = "($it/$maxNum)"
            }
        }
    }

    override fun initData() {
        // The task id is kept on the view model, and the events posted after commit read it back.
        intent?.getStringExtra("id")?.let {
            mViewModel?.id = it
        }
        intent?.getStringExtra("taskType")?.let {
            tv_type_name.text = it
        }
        intent?.getStringExtra("taskName")?.let {
            tv_task_name.text = it
        }
        intent?.getStringExtra("surplusTime")?.let {
            tv_surplus_time.text = it
        }
        obserAble()
    }

    fun obserAble() {
        mViewModel?.failureMessage?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
        })

        mViewModel?.imagesListLive?.observe(this, androidx.lifecycle.Observer {
            dismissLoadingDialog()
            // Entries with a blank URL are skipped, and an empty result leaves the grid as it is.
            // Loading is dismissed in every case.
            if (!it.isNullOrEmpty()) {
                val imageList = mutableListOf<String>()
                it.forEach {
                    if (!TextUtils.isEmpty(it.url)){
                        imageList.add(it.url)
                    }
                }
                mAdapter?.addImageData(imageList)
            }
        })

        mViewModel?.commitResult?.observe(this, androidx.lifecycle.Observer {
            // The detail-finish event is posted first, then the task-refresh event, both tagged
            // with the same task id, and then the screen closes.
            val finshSuperviorDetailEvent = FinshSuperviorDetailEvent()
            finshSuperviorDetailEvent.taskId = mViewModel?.id.toString()
            EventBus.getDefault()?.post(finshSuperviorDetailEvent)
            val replaceWorkOrderEvent = RefreshSuperviorTask()
            replaceWorkOrderEvent.taskId = mViewModel?.id.toString()
            EventBus.getDefault()?.post(replaceWorkOrderEvent)
            finish()
        })
    }
}
