/*
 * Hosts a DWebView page and gives its JavaScript native features through a bridge: camera, album
 * and file picking, code scanning, location, building choice, voice recognition, task assignment
 * and opening detail screens. Most bridge methods store their CompletionHandler in currentHandler
 * and then start an activity, dialog, location request or view-model call. The reply arrives later
 * through onActivityResult, the location listener or a LiveData observer registered in initData,
 * and each of these completes whatever handler is stored at that moment. Only the most recent
 * caller's handler is held, so a newer bridge call replaces an older one. initView registers the
 * bridge objects before loading the URL with the token appended.
 */
package com.dz.module_home.view.activity

import com.alibaba.android.arouter.facade.annotation.Route

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.ActivityCollector
import com.dz.module_base.utils.GlideEngine
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.compress
import com.dz.module_base.utils.createImageFile
import com.dz.module_base.utils.getRealPathFromUri
import com.dz.module_base.utils.getStatusBarHeight
import com.dz.module_base.utils.getUriForFile
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_base.widget.dsbridge.CompletionHandler
import com.dz.module_base.widget.dsbridge.DWebView
import com.dz.module_home.view.dialog.VoiceIdentifyDialog
import com.dz.module_home.viewModel.CommonWebViewModel
import com.dz.module_work_order.view.activity.WorkOrderDetailActivity
import com.google.gson.Gson
import com.evlevia.module_equipment_management.bean.Staff
import com.evlevia.module_equipment_management.view.activity.SuperviorDetailActivity
import com.evlevia.module_equipment_management.view.activity.TaskDetailActivity
import com.evlevia.module_equipment_management.view.dialog.ActionDialog
import com.iflytek.cloud.SpeechUtility
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.tools.SdkVersionUtils
import com.zh.module_home.R

import org.json.JSONException

import java.io.File

/**
 * 公共的WebView
 */
@Route(path = "/module_home/CommonWebViewActivity")
class CommonWebViewActivity : BaseActivity<CommonWebViewModel>() {


    /**
     * The one pending JavaScript reply; bridge methods set it and result paths complete it, and it
     * is never cleared, so a later result still goes to the handler stored last.
     */
    private var currentHandler: CompletionHandler<String>? = null

    /**
     * File the camera writes into; created in takePic and read back when request code 4 returns.
     */
    private var takePicFile: File? = null

    /**
     * Held so that staff chosen in the selection screen (request code 298) can be passed back into
     * the open dialog.
     */
    var actionDialog: ActionDialog?=null

    override fun createViewModule(): CommonWebViewModel {
        return ViewModelProvider(this).get(CommonWebViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_module_home_web
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setStatus()
        // Remote inspection of the page is turned on only when the app is built debuggable.
        DWebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // JsApi has no namespace, so the page calls its methods by bare name; JsEchoApi is reached
        // under "echo".
        findViewById<DWebView>(R.id.webView).addJavascriptObject(JsApi(), null);
        findViewById<DWebView>(R.id.webView).addJavascriptObject(JsEchoApi(), "echo");
        // Speech setup happens here, before VoiceIdentifyDialog can be opened by
        // openTextRecognition.
        SpeechUtility.createUtility(
            this,
            "appid=YOUR_IFLYTEK_APP_ID"
        );
        val bundle = intent.extras
        val url: String? = bundle?.getString("url") + (if (bundle?.getString("url")?.contains("?") == true) "&" else "?") + "token=" + PreferenceManager.getAccessToken()
        findViewById<DWebView>(R.id.webView).loadUrl(url)
    }

    override fun initData() {
        observeNetImageList()
        observeFailureMessage()
        observeLocation()
        observeNetVideoList()
        // A successful assignment hides the loading dialog and answers the page with Gson's JSON
        // for an empty string.
        mViewModel?.isAssignSucceed?.observe(this, { b ->
            dismissLoadingDialog()
            currentHandler?.complete(Gson().toJson(""))
        })

    }

    private fun observeLocation() {
        // Answers getNearBuild: id and name from the view model's map become buildId and
        // buildName, and absent keys are left out, the same shape as request code 6.
        mViewModel?.location?.observe(this) {
            val id = it["id"]
            val name = it["name"]
            val map = HashMap<String, Any>()
            if (id != null) {
                map["buildId"] = id
            }
            if (name != null) {
                map["buildName"] = name
            }
            currentHandler?.complete(Gson().toJson(map))
        }
    }


    private fun observeNetImageList() {
        // Results of every uploadMultiType call (camera, album, file picker, code 5) arrive here
        // and the whole list is sent to the page as JSON.
        mViewModel?.netImageList?.observe(this) {
            XLog.i("TAG", "上传图片完成---------------")
            dismissLoadingDialog()
            Log.i("OPEN", Gson().toJson(it) + "OPEN_CAMERA")
            currentHandler?.complete(Gson().toJson(it))
        }
    }

    private fun observeNetVideoList() {
        // Answers openTextRecognition; the loop keeps only the last file's url, and the reply
        // pairs it with the text the dialog stored in the view model.
        mViewModel?.netVideoList?.observe(this) { list ->
            dismissLoadingDialog()
            var url: String? = null
            for (fileBean in list) {
                url = fileBean.url
            }
            val map = HashMap<String, String>()
            map["text"] = mViewModel?.text!!
            map["url"] = url!!
            currentHandler?.complete(Gson().toJson(map))
        }
    }

    private fun observeFailureMessage() {
        // A failure only hides the loading dialog; currentHandler is not completed, so the page
        // gets no reply.
        mViewModel?.failureMessage?.observe(this) {
            dismissLoadingDialog()
        }
    }

    /**
     * Resumes the web view and its JavaScript timers when the user comes back to this screen.
     */
    override fun onRestart() {
        super.onRestart()
        Log.i("TAG", "onRestart: ")
        findViewById<DWebView>(R.id.webView)?.onResume()
        findViewById<DWebView>(R.id.webView)?.resumeTimers()
    }

    override fun isHaveStatus(): Boolean {
        return false
    }

    /**
     * Opens an ActionDialog that needs people but no image. Picking people opens staff selection
     * limited to one person and returns through request code 298. Confirming rejects
     * self-assignment, otherwise it shows loading and calls assignTask, whose success is handled
     * by the isAssignSucceed observer.
     */
    private fun assign(taskid: String, projectid:String) {
        try {
            actionDialog = ActionDialog(this, null, "指派")
                .show()
                .setOnSelectedPeopleListener {
                    val postcard = ARouter.getInstance()
                        .build("/module_work_order/StaffSelectedActivity")
                    LogisticsCenter.completion(postcard)
                    val intent = Intent(this, postcard.destination)
                    intent.putExtra("type", 5)
                    intent.putExtra("projectId", projectid)
                    intent.putExtra("taskId", taskid)
                    intent.putExtra("max", 1)
                    startActivityForResult(
                        intent,
                        298
                    )
                }
                .setIfNeedImage(false)
                .setIfNeedPeople(true)
                .setOnOpenGraffitiListener { i, i2 -> startActivityForResult(i, i2) }
                .setOnSureClickListener { staff, s, arrayList, s1 ->
                    val id = PreferenceManager.getUserId()
                    val mobilePhone = PreferenceManager.getAccount()
                    // Self-assignment counts only when both the staff id and the mobile number
                    // match the logged-in user.
                    if (staff!!.id.equals(id) && staff.mobilePhone.equals(mobilePhone)) {
                        snackBar("任务不可以指派给自己")
                        return@setOnSureClickListener
                    }
                    showLoadingDialog()
                    mViewModel?.assignTask(taskid, s, staff)
                }
        } catch (e: Exception) {
            // The try covers only building and showing the dialog; the listeners run later,
            // outside it.
            XLog.e("TAG", "assign: $e")
        }
    }


    override fun isHaveTitles(): Boolean {
        return false
    }

    override fun setTitle(): String {
        return ""
    }

    /**
     * Echoes whatever the page sends, synchronously from syn and through the handler from asyn.
     */
    class JsEchoApi {
        @JavascriptInterface
        @Throws(JSONException::class)
        fun syn(args: Any): Any {
            return args;
        }

        @JavascriptInterface
        fun asyn(args: Any?, handler: CompletionHandler<Any?>) {
            handler.complete(args);
        }
    }

    /**
     * An inner class so the bridge can reach the activity's state. WebView calls
     * JavascriptInterface methods off the main thread, which is why UI work below goes through
     * runOnUiThread.
     */
    inner class JsApi {

        @JavascriptInterface
        fun openCamera(msg: Any, handler: CompletionHandler<String>) {
            // msg is ignored; the photo is uploaded in onActivityResult code 4 and the reply comes
            // from observeNetImageList.
            currentHandler = handler;
            takePic()
        }


        @JavascriptInterface
        fun chooseImg(msg: Any, handler: CompletionHandler<String>) {
            try {
                // Expects JSON such as {"limit":3}; Gson reads numbers as Double, so 3.0 becomes 3
                // via Number. A missing limit throws before the handler is stored, and the error
                // is shown in a snackbar.
                val bean = Gson().fromJson(
                    msg.toString(),
                    HashMap::class.java
                ) as HashMap<String, Any>
                val limit = (bean["limit"] as Number).toInt()
                currentHandler = handler;
                albumClick(limit)
            } catch (e: Exception) {
                snackBar(e.toString())
            } finally {
                Log.i("OPEN", msg.toString() + "OPEN_CAMERA")
            }
        }


        @JavascriptInterface
        fun openVideo(msg: Any, handler: CompletionHandler<String>) {
        }

        @JavascriptInterface
        fun scanCode(msg: Any, handler: CompletionHandler<String>) {
            // The scanner's answer comes back as request code 1 in the "resultString" extra.
            currentHandler = handler;
            ARouter.getInstance().build("/hms_scan/CaptureActivity")
                .navigation(this@CommonWebViewActivity, 1);
        }

        @JavascriptInterface
        fun closeWebview(msg: Any) {
            finish()
        }

        @JavascriptInterface
        fun tokenExpire(msg: Any, handler: CompletionHandler<String>) {
            // Closes every tracked activity and opens the login screen; the handler is stored
            // after the navigation starts.
            ActivityCollector.finishAll()
            ARouter.getInstance().build("/module_home/LoginActivity").navigation();
            currentHandler = handler

        }

        @JavascriptInterface
        fun chooseFile(msg: Any, handler: CompletionHandler<String>) {
            currentHandler = handler
            // The chosen file returns as request code 10 and its upload result reaches
            // observeNetImageList.
            openFileManager()
        }

        @JavascriptInterface
        fun getNearBuild(msg: Any, handler: CompletionHandler<String>) {
            currentHandler = handler
            // Uses the default type 1, so the position goes to the view model's building lookup
            // and the reply comes from observeLocation.
            this@CommonWebViewActivity.getLocation()
        }

        @JavascriptInterface
        fun chooseBuild(msg: Any, handler: CompletionHandler<String>) {
            // Opens the building picker with fixed coordinates "0.0" and origin "release"; the
            // choice returns as request code 6.
            ARouter.getInstance().build("/module_work_order/LocationSelectedActivity")
                .withString("latitude", "0.0")
                .withString("longitude", "0.0")
                .withString("origin", "release")
                .navigation(this@CommonWebViewActivity, 6);
            currentHandler = handler
        }

        @JavascriptInterface
        fun getLocation(msg: Any, handler: CompletionHandler<String>) {
            currentHandler = handler
            // Type 2 sends the raw coordinates straight back from the location listener.
            this@CommonWebViewActivity.getLocation(2)
        }

        @JavascriptInterface
        fun getToken(msg: Any, handler: CompletionHandler<String>) {
            currentHandler = handler
            // Only a page on the host this screen was opened with gets the token.
            runOnUiThread {
                val pageHost = Uri.parse(findViewById<DWebView>(R.id.webView).url ?: "").host
                handler.complete(if (pageHost == Uri.parse(intent.extras?.getString("url") ?: "").host) PreferenceManager.getAccessToken() else "")
            }
        }

        @JavascriptInterface
        fun openTextRecognition(msg: Any, handler: CompletionHandler<String>) {
            // Cleared first so text from an earlier recognition cannot reach this reply.
            mViewModel?.text = ""
            currentHandler = handler
            runOnUiThread {
                // The dialog returns recognised text and a file url; the text is stored and the
                // file uploaded, and observeNetVideoList sends both back.
                VoiceIdentifyDialog(this@CommonWebViewActivity).setOnSureClickListener { text, url, size ->
                    mViewModel?.text = text
                    mViewModel?.uploadVideo(url)
                }
            }
        }

        @JavascriptInterface
        fun setStatusBarBgColor(msg: Any) {
            try {
                // Expects JSON such as {"color":"#FF0000"}; parsing happens before runOnUiThread
                // so a missing or bad colour is caught and logged, leaving the bar unchanged.
                val bean = Gson().fromJson(
                    msg.toString(),
                    HashMap::class.java
                ) as HashMap<String, Any>
                val color = bean["color"]!! as String
                val parsedColor = Color.parseColor(color)
                runOnUiThread {
                    findViewById<View>(R.id.v_status_bar).setBackgroundColor(parsedColor)
                }
            } catch (e: Exception) {
                XLog.e("TAG", "setStatusBarBgColor: $e")
            }
        }

        /**
         * 指派
         */
        @JavascriptInterface
        fun assign(msg: Any, handler: CompletionHandler<String>) {
            Log.i("TAG", "assign: $msg")
            currentHandler = handler
            // Ids may arrive as JSON numbers; idOf turns 12.0 into "12". id must be present, while
            // a missing projectId becomes the string "null".
            val bean = Gson().fromJson(msg.toString(), HashMap::class.java) as HashMap<String, Any>
            val id = idOf(bean["id"]!!)
            val project = idOf(bean["projectId"])
            // The dialog must be created on the UI thread.
            runOnUiThread {
                this@CommonWebViewActivity.assign(id, project)
            }
        }

        /**
         * 巡查任务详情
         */
        @JavascriptInterface
        fun supervisionDetail(msg: Any) {
            Log.i("TAG", "supervisionDetail: $msg")
            val bean = Gson().fromJson(msg.toString(), HashMap::class.java) as HashMap<String, Any>
            // The id is passed on as a string, and isActive is false.
            val id = idOf(bean["id"])
            val intent = Intent(this@CommonWebViewActivity, SuperviorDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isActive", false)
            startActivity(intent)
        }

        /**
         * 任务详情
         */
        @JavascriptInterface
        fun taskDetail(msg: Any) {
            Log.i("TAG", "taskDetail: $msg")
            val bean = Gson().fromJson(msg.toString(), HashMap::class.java) as HashMap<String, Any>
            val id = idOf(bean["id"])
            val intent = Intent(this@CommonWebViewActivity, TaskDetailActivity::class.java)
            // TaskDetailActivity receives the id as a Long, so "12" becomes 12L, and a non-numeric
            // id throws here.
            intent.putExtra("id", id.toLong())
            intent.putExtra("fragmentType", 4)
            startActivity(intent)
        }

        /**
         * 工单详情
         */
        @JavascriptInterface
        fun questionDetail(msg: Any) {
            Log.i("TAG", "supervisionDetail: $msg")
            val bean = Gson().fromJson(msg.toString(), HashMap::class.java) as HashMap<String, Any>
            val id = idOf(bean["id"])
            val intent = Intent(this@CommonWebViewActivity, WorkOrderDetailActivity::class.java)
            // The work order id is sent as a string, and ifCanAction is false.
            intent.putExtra("workOrderId", id)
            intent.putExtra("ifCanAction", false)
            startActivity(intent)
        }
    }

    /**
     * Makes a new client on each call and asks for one high-accuracy fix. Type 1 sends lat and lon
     * to the building lookup, any other type replies with {"lng","lat"} strings. The client is
     * stopped and destroyed after its first fix.
     */
    private fun getLocation(type: Int? = 1) {
        //初始化定位
        val mLocationClient = AMapLocationClient(this)
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否只定位一次
        mLocationOption.isOnceLocation = true
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.setLocationListener {
            if (type != 1) {
                val map = HashMap<String, String>()
                map["lng"] = it.longitude.toString()
                map["lat"] = it.latitude.toString()
                currentHandler?.complete(Gson().toJson(map))
            } else {
                mViewModel?.getBuildInfoPageByLatLon(
                    it.latitude.toString(),
                    it.longitude.toString()
                )
            }
            mLocationClient.stopLocation()
            mLocationClient.onDestroy()
        }
        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * Examples: 7.0 gives "7", 7.5 gives "7.5", "abc" stays "abc", and null gives "null".
     */
    private fun idOf(value: Any?): String =
        if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else "$value"

    /**
     * Sizes the status-bar view to the system status bar height; setStatusBarBgColor later sets
     * its colour.
     */
    private fun setStatus() {
        findViewById<View>(R.id.v_status_bar).layoutParams =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(this))
    }

    /**
     * Accepts any MIME type from openable sources; the choice returns as request code 10, and a
     * device with no picker gets a toast.
     */
    private fun openFileManager() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"//设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            startActivityForResult(
                intent,
                10
            )
        } catch (ex: Exception) {
            Toast.makeText(this, "没有正确打开文件管理器", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uploads each selected item's compressPath (albumClick turns compression on) and shows
     * loading; a cancel does nothing, so the page gets no reply.
     */
    private inner class MyResultCallback : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: MutableList<LocalMedia>) {
            val pathList = ArrayList<String?>()
            for (localMedia in result) {
                pathList.add(localMedia.compressPath)
            }
            showLoadingDialog()
            XLog.i("TAG", "开始上传图片---------------")
            mViewModel?.uploadMultiType(pathList)
        }

        override fun onCancel() {}
    }

    /**
     * Images only, from one up to limit, compressed at quality 40, with files under 100 KB left
     * uncompressed; MyResultCallback takes the selection.
     */
    fun albumClick(limit: Int) {
        // 进入相册 以下是例子：不需要的api可以不写
        PictureSelector.create(this@CommonWebViewActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .setPictureUIStyle(PictureSelectorUIStyle.ofSelectTotalStyle())
            .setPictureWindowAnimationStyle(mWindowAnimationStyle)
            .isWeChatStyle(false) // 是否开启微信图片选择风格
            .isUseCustomCamera(true) // 是否使用自定义相机
            .isPageStrategy(true) // 是否开启分页策略 & 每页多少条；默认开启
            .setRecyclerAnimationMode(animationMode) // 列表动画效果
            .isWithVideoImage(true) // 图片和视频是否可以同选,只在ofAll模式下有效
            .isMaxSelectEnabledMask(true) // 选择数到了最大阀值列表是否启用蒙层效果
            .maxSelectNum(limit) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .maxVideoSelectNum(1) // 视频最大选择数量
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
            .closeAndroidQChangeWH(true) //如果视频或者照片路径不存在，是否感应宽高
            .closeAndroidQChangeVideoWH(
                !SdkVersionUtils.checkedAndroid_Q()
            ) // 如果视频路径不存在，是否感应宽高
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 屏幕方向
            .isOriginalImageControl(false) // 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
            .selectionMode(PictureConfig.MULTIPLE) // 多选 or 单选
            .isSingleDirectReturn(true) // 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .isPreviewImage(true) // 是否可预览图片
            .isPreviewVideo(true) // 是否可预览视频
            .isEnablePreviewAudio(false) // 是否可播放音频
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
            .isEnableCrop(false) // 是否裁剪
            .isCompress(true) // 是否压缩
            .compressQuality(40) // 图片压缩后输出质量 0~ 100
            .synOrAsy(false) //同步true或异步false 压缩 默认同步
            .withAspectRatio(3, 2) // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .hideBottomControls(false) // 是否显示uCrop工具栏，默认不显示
            .isGif(false) // 是否显示gif图片
            .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
            .circleDimmedLayer(false) // 是否圆形裁剪
            .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .isOpenClickSound(false) // 是否开启点击声音
            .selectionData(null) // 是否传入已选图片
            .cutOutQuality(90) // 裁剪输出质量 默认100
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .forResult(MyResultCallback())
    }

    /**
     * Property initialisers run when the activity is constructed, so both are set before
     * albumClick reads them.
     */
    private val mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()
    private val animationMode = AnimationType.DEFAULT_ANIMATION

    /**
     * 拍照
     */
    fun takePic() {
        // EXTRA_OUTPUT makes the camera write the full image into takePicFile, with read
        // permission on that Uri granted; the result comes back as request code 4.
        val captureIntent = Intent(
            MediaStore.ACTION_IMAGE_CAPTURE
        )
        //创建拍照存储的图片文件
        takePicFile = createImageFile()
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        captureIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            getUriForFile(this, takePicFile!!)
        )
        startActivityForResult(
            captureIntent,
            4
        )
    }

    /**
     * Only RESULT_OK is handled; a cancelled screen leaves currentHandler uncompleted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                4 -> {
                    takePicFile?.let {
                        takePicFile?.absolutePath?.let { path ->
                            val zipFile = compress(path, 40, false)
                            zipFile?.absolutePath?.let { path ->
                                showLoadingDialog()
                                mViewModel?.uploadMultiType(arrayListOf(path))
                            }
                        }
                    }
                }
                1 -> {
                    // Missing extras complete the handler with null.
                    val bundle = data?.extras
                    var upStream: String? = null
                    if (bundle != null) {
                        val result = bundle.getString("resultString")
                        upStream = result
                    }
                    currentHandler?.complete(upStream)
                }
                2 -> {
                    // The token extra is passed back as is, or null when no extras arrived.
                    val bundle = data?.extras
                    var token: String? = null
                    if (bundle != null) {
                        val resultToken = bundle.getString("token")
                        token = resultToken
                    }
                    currentHandler?.complete(token)
                }
                5 -> {
                    // An empty path returns at once, which also skips the super call at the end.
                    val capturePath = data?.getStringExtra("key_image_path")
                    if (TextUtils.isEmpty(capturePath)) {
                        return
                    }
                    capturePath?.let { path ->
                        showLoadingDialog()
                        mViewModel?.uploadMultiType(arrayListOf(path))
                    }
                }
                6 -> {
                    // Same buildId and buildName shape as observeLocation, with absent values left
                    // out.
                    val id = data?.extras?.getString("buildingId")
                    val name = data?.extras?.getString("buildingName")
                    val map = HashMap<String, Any>()
                    if (id != null) {
                        map["buildId"] = id
                    }
                    if (name != null) {
                        map["buildName"] = name
                    }
                    currentHandler?.complete(Gson().toJson(map))
                }
                10 -> {
                    var uri: Uri? = null
                    if (data != null) {
                        uri = data.data;
                    }
                    if (uri != null) {
                        // The content Uri is turned into a file path; a null or empty path uploads
                        // nothing and sends no reply.
                        var realPath = getRealPathFromUri(this, uri)
                        if (realPath != null && realPath.isNotEmpty()) {
                            mViewModel?.uploadMultiType(arrayListOf(realPath))
                        }
                    }
                }
                298 -> {
                    // Only the first staff member is used. The JSON round trip rebuilds it as
                    // Staff whatever the list element's runtime class is, as long as the field
                    // names match.
                    val selectedStaff = data?.extras?.getSerializable("selectedStaff")
                    if (selectedStaff!=null&&selectedStaff is ArrayList<*>){
                        if(selectedStaff.size>0){
                            actionDialog?.let {
                                val toJson = Gson().toJson(selectedStaff.get(0))
                                val fromJson = Gson().fromJson(toJson, Staff::class.java)
                                it.setSelectedStaff(fromJson)
                            }
                        }
                    }
                }
            }
        }
        // Reached for every result except the early return in code 5.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
