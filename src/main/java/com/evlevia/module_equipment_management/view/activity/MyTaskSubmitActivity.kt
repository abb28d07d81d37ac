/*
 * Collects camera photos and a written work summary for a task, then submits them through
 * MyTaskSubmitVM. initData copies the task fields from the intent extras into the view model and
 * uses fragmentType to choose which labels show. The adapter's add action either asks for camera
 * permission or launches the camera, and each returned path is appended to the adapter's list.
 * Save checks that there is at least one item and a summary, asks for confirmation, then calls
 * submit. On success the observer deletes captured photos under the app's pictures directory, sets
 * RESULT_OK and finishes.
 */
package com.evlevia.module_equipment_management.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.checkPermission
import com.dz.module_base.utils.requestPermission
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.evlevia.module_equipment_management.R
import com.evlevia.module_equipment_management.view.adapter.InputImageAdapter
import com.evlevia.module_equipment_management.viewModel.MyTaskSubmitVM
import com.sytevia.camera.MyCameraXActivity
import com.luck.picture.lib.ImageScanActivity
import com.luck.picture.lib.PictureVideoPlayActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description: 提交任务
 */
@Route(path = "/module_equipment_management/MyTaskSubmitActivity")
class MyTaskSubmitActivity:BaseActivity<MyTaskSubmitVM>(),View.OnClickListener {

    /**
     * 相机
     */
    private val cameraRegister: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // The camera activity hands back the captured file under the "path" extra; when that
            // extra is absent nothing is added, so a result without a path leaves the list
            // unchanged.
            val imgPath = result.data?.getStringExtra("path")
            if (imgPath != null) {
                inputImageAdapter.addImage(imgPath)
            }
        }
    }

    /**
     * 图片（视频）选择适配器
     */
    private lateinit var inputImageAdapter: InputImageAdapter


    override fun getLayoutId(): Int = R.layout.activity_my_task_submit

    override fun setTitle(): String = "提交任务"

    override fun isHaveTitles(): Boolean = true

    override fun isHaveStatus(): Boolean = true

    override fun initView() {
        setTitleBarColor("#3D68FF","#ffffff")

        // Thumbnails are laid out three per row.
        findViewById<RecyclerView>(R.id.rv_photo).layoutManager = GridLayoutManager(this,3)
        inputImageAdapter = InputImageAdapter(this)
        findViewById<RecyclerView>(R.id.rv_photo).adapter = inputImageAdapter

        // The adapter's add action goes through the permission check in onAddPhoto before any
        // camera launch.
        inputImageAdapter.setOnAddImageListener {
            onAddPhoto()
        }

        inputImageAdapter.setOnImageItemClickListener {
            imageItemClickListener(it)
        }

        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)

    }

    override fun initData() {
        intent?.extras?.apply {

            // Bundle getters return 0 for a missing number and null for a missing string, so
            // absent extras become 0 or null in the view model rather than failing.
            getMViewModel()?.apply {
                // 设置数据
                taskId = getLong("taskId")
                projectId = getInt("projectId")
                fragmentType = getInt("fragmentType")
                planType = getString("planType")
                taskName = getString("taskName")
                surplusTime = getString("surplusTime")
                workContent = getString("workContent")
            }
        }

        // Type 5 hides the work-content row and shows the plan type; type 6 below does the
        // reverse; any other value leaves both rows as the layout defines them.
        if (getMViewModel()?.fragmentType == 5){
            findViewById<TextView>(R.id.tv_work_content_title).visibility = View.GONE
            findViewById<TextView>(R.id.tv_work_content).visibility = View.GONE
            findViewById<TextView>(R.id.tv_plan_type).text = getMViewModel()?.planType
        }

        if (getMViewModel()?.fragmentType == 6){
            findViewById<TextView>(R.id.plan_type_str).visibility = View.GONE
            findViewById<TextView>(R.id.tv_plan_type).visibility = View.GONE
            findViewById<TextView>(R.id.tv_work_content).text = getMViewModel()?.workContent
        }

        getMViewModel()?.apply {
            findViewById<TextView>(R.id.tv_task_name).text = taskName
            findViewById<TextView>(R.id.tv_surplus_time).text = surplusTime
        }

        observe()

    }

    private fun observe(){
        getMViewModel()?.apply {
            // Every emission is treated as success: it closes the loading dialog shown on confirm,
            // cleans up photos and closes the screen.
            isResponseSucceed?.observe(this@MyTaskSubmitActivity,{

                dismissLoadingDialog()
                // 提交成功，需要销毁之前拍摄的图片
                inputImageAdapter.dataList?.let { list ->
                    lifecycleScope.launch {
                        // Passes the app-specific pictures directory so that only files the camera
                        // stored there are removed; a null directory makes deletePhotos remove
                        // nothing.
                        deletePhotos(list, getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath)
                    }
                }

                setResult(RESULT_OK)
                finish()
            })

            failureMessage?.observe(this@MyTaskSubmitActivity,{
                dismissLoadingDialog()
            })
        }
    }

    /**
     * 删除位于 cacheDir 下的文件（相机拍摄的图片），其他路径不处理
     */
    private suspend fun deletePhotos(files: List<String>, cacheDir: String?) {
        withContext(Dispatchers.IO) {
            files.forEach { path ->
                try {
                    // 删除在相机出的拍摄的图片
                    if (cacheDir != null && path.startsWith(cacheDir)) {
                        File(path).delete()
                    }
                } catch (e: Exception) {
                    // A failure on one file is only logged, and the loop continues with the
                    // remaining paths.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 点击增加图片
     */
    private fun onAddPhoto(){
        if (checkPermission(this,android.Manifest.permission.CAMERA)){
            openCamera()
        }else{
            // openCamera is reached only from the branch above, where the permission is already
            // held.
            requestPermission(this, arrayOf(android.Manifest.permission.CAMERA))
        }
    }

    private fun openCamera(){
        val intent = Intent(this, MyCameraXActivity::class.java)
        cameraRegister.launch(intent)
    }

    private fun imageItemClickListener(position:Int){

        val path = inputImageAdapter.dataList[position]

        // Paths ending in "mp4" in any letter case open the video player, and the method returns
        // without opening the image viewer.
        if (path.endsWith("mp4", ignoreCase = true)) {
            val intent = Intent(this, PictureVideoPlayActivity::class.java)
            intent.putExtra("videoPath", path)
            startActivity(intent)
            return
        }

        val location = IntArray(2)
        // The on-screen position of the tapped grid cell is sent to the image viewer with the
        // index and the joined path string.
        findViewById<RecyclerView>(R.id.rv_photo).getChildAt(position).getLocationOnScreen(location)
        val intent = Intent(this, ImageScanActivity::class.java)
        intent.putExtra("position",position)
        val imgUrlList = inputImageAdapter.getDataStr()
        intent.putExtra("imgUrl",imgUrlList)
        intent.putExtra("location",location)
        // The viewer opens only when getDataStr yields a non-empty string.
        if (!TextUtils.isEmpty(imgUrlList)){
            startActivity(intent)
        }
    }

    override fun onClick(v: View?) {

        when(v?.id){
            R.id.btn_save -> {
                // 文件必填
                val imageNum = inputImageAdapter.imageNum
                // imageNum comes from the adapter, so a count of zero blocks submission before the
                // summary is checked.
                if (imageNum < 1){
                    snackBar("请至少拍一张照片或一段视频")
                    return
                }
                // 描述必填
                val desc = findViewById<EditText>(R.id.et_work_summary).text.toString()
                // Only an empty string is rejected, so a summary made of spaces passes this check.
                if (desc.isEmpty()){
                    snackBar("请填写工作总结")
                    return
                }

                AlertDialog.Builder(this).apply {
                    setTitle("提示")
                    setMessage("是否确认提交任务")
                    setPositiveButton("确认") { _, _ ->
                        showLoadingDialog()
                        // The loading dialog shown just before this call is closed by whichever
                        // observer in observe fires first, success or failure.
                        getMViewModel()?.submit(inputImageAdapter.dataList,desc)
                    }
                    setNegativeButton("取消",null)
                }.create().show()


            }
            else -> {}
        }

    }

}
