/*
 * Drives a home screen by loading the user's projects and then fanning out to ads, notices, the
 * menu tree, a staff ranking and work-order counts, publishing each result through its own
 * MutableLiveData. PreferenceManager is the shared state: defaultProjectId (possibly several
 * comma-separated ids) filters most requests, and workOrderPower is rebuilt from the menu tree
 * into powers. After each menu load, and on every resume once a menu exists, a batch of count-only
 * queries each write a MenuBean(code, total) into the single redDot LiveData. Most failures go to
 * failureMessage, but menu failures go to ifMenuListFiled.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.bean.home.UserBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.Project
import com.dz.module_home.bean.GetAdvListResponse
import com.dz.module_home.bean.GetWeatherInfoResponse
import com.dz.module_home.bean.NoticeBean
import com.dz.module_home.bean.StaffBean
import com.dz.module_home.bean.WorkOrderCount
import com.dz.module_home.net.HomeApiRetrofit
import com.dz.module_home.net.HomeApiService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The annotated lifecycle handlers run only when a lifecycle owner registers this instance as an
 * observer.
 */
class HomePageViewModel : BaseViewModel() {

    var weatherInfo = MutableLiveData<GetWeatherInfoResponse>()
    var projectList = MutableLiveData<ArrayList<Project>>()
    var workOrderCountList = MutableLiveData<ArrayList<WorkOrderCount>>()
    var noticeList =MutableLiveData<ArrayList<NoticeBean>>()
    var advertisementList =MutableLiveData<BaseResponse<GetAdvListResponse>>()
    var guidePageList =MutableLiveData<BaseResponse<GetAdvListResponse>>()
    /**
     * Remembered between appHome calls, so a refresh without an argument reuses the last chosen
     * range, starting at 1.
     */
    var timeRange =1
    var staffList =MutableLiveData<ArrayList<StaffBean>>()
    var userInfo =MutableLiveData<UserBean>()
    /**
     * Filled from the notice response's data.info, or set to "" when that is absent.
     */
    var noticeUrl:String = ""
    var menuList = MutableLiveData<ArrayList<MenuBean>>()
    /**
     * Receives only getMenuTreeByMe's error message, kept apart from failureMessage so a menu
     * failure can be told from the others.
     */
    var ifMenuListFiled = MutableLiveData<String>()
    /**
     * Shared by every count query, and each success overwrites it, so an observer that is inactive
     * while several results arrive sees only the last one.
     */
    var redDot =MutableLiveData<MenuBean>()
    /**
     * Read once at construction from the stored value, so until the menu tree loads it holds
     * whatever was saved earlier; an empty stored string gives the list [""].
     */
    private var powers: List<String> = PreferenceManager.workOrderPower.split(",")

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // With no stored default project, the user info is fetched first and fills
        // defaultProjectId, and only then is loadProjectList chained. Otherwise the project list
        // and user info requests run side by side.
        if (PreferenceManager.defaultProjectId.isEmpty()){
            // getUserInfo calls loadProjectList itself after its success, so the project list is
            // never requested here.
            getUserInfo(PreferenceManager.account)
        }else {
            loadProjectList()
            // Unlike getUserInfo, this variant leaves defaultProjectId alone, which is why it can
            // run at the same time as loadProjectList.
            getUserInfoTwo(PreferenceManager.account)
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // The first batch of counts is started by getMenuTreeByMe, so a resume before the menu has
        // loaded skips the refresh.
        if (menuList.value!=null) {
            getRedDotNum()
        }
    }

    // 获取红点需要加载的数量
    private fun getRedDotNum(){

        // 工单池
        getPageWorkOrderPool(arrayListOf(0), 0)

        // The last argument picks the menu code in getPage (1 handleWorkOrder, 2 fixWorkOrder, 3
        // myWorkOrder, 4 fixWorkOrderPool); userId narrows the count to the current user.
        getPage(arrayListOf(15), PreferenceManager.userId, 1)

        getPage(arrayListOf(2, 3, 4, 5, 6), PreferenceManager.userId, 2)

        getPage(arrayListOf(0), PreferenceManager.userId, 3)

        // A null handlerId leaves out the handler filter, so this count covers every handler.
        getPage(arrayListOf(1, 10), null, 4)

        // 工单审批
        orderOvertimePageList(1)

        // 投诉处理
        getCommonComplaintList(1)
        // 投诉管理
        getCommonComplaintList(2)
        // 投诉审批
        getCommonComplaintList(3)
        // 表扬管理
        getCommonComplaintList(4)
        // 投诉咨询
        getCommonComplaintList(5)
        // 建议管理
        getCommonComplaintList(6)
        // 转外单管理
        getTransferExtOrderPage(arrayListOf(2, 3))
        // A方管理
        getFirstPartyPage(arrayListOf(2, 3))
        // 保洁工单
        if (powers.contains("cleaningManager") && powers.contains("cleaningOperate") ) {
            // Holding both powers queries statuses 2, 3 and 4, manager alone queries 2, operate
            // alone queries 3 and 4, and holding neither sends no request, so no cleaning count is
            // emitted.
            getCleanOrder(arrayListOf(2, 3, 4))
        } else if (powers.contains("cleaningManager") ) {
            getCleanOrder(arrayListOf(2))
        }else if (powers.contains("cleaningOperate") ) {
            getCleanOrder(arrayListOf(3, 4))
        }
        // 抱怨工单
        getComplaintList(arrayListOf(0, 1))

    }

    fun loadProjectList(){
        val paramsBean = HashMap<String, Any?>()
        // The project list request sends no parameters.
        val observable = HomeApiRetrofit.requestService!!.getProjectList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            if (PreferenceManager.defaultProjectId.isEmpty() && it.data != null && it.data!!.size > 0) {
                PreferenceManager.defaultProjectId= it.data!![0].id.toString()
                PreferenceManager.defaultProjectName= it.data!![0].name
            }

            val strings = PreferenceManager.defaultProjectId.split(",")
            if (it.data!=null){
                for (i in it.data!!){
                    if (strings.contains(i.id.toString())){
                        PreferenceManager.defaultProjectName=i.name
                        break
                    }
                }
            }
            projectList.value = it.data
            getAdvList()
            loadNoticeList()
            getLoginAdvList()
            getMenuTreeByMe()
            getStaffRankByWorkHour()
            appHome()
        })
    }

    fun saveUserPosition(lat:String,lon:String){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["lat"] = lat
        paramsBean["lon"] = lon
        val observable = HomeApiRetrofit.requestService!!.saveUserPosition(paramsBean)
        // Failures are dropped here, and nothing is reported to the UI.
        request(observable, failure = {  }, succeed = {
        })
    }

    fun userSet(defaultProjectIds:String){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["defaultProjectIds"] = defaultProjectIds
        // Only the server is updated; PreferenceManager.defaultProjectId is not changed locally.
        val observable = HomeApiRetrofit.requestService!!.userSet(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
        })
    }

    fun getWeatherInfo(city:String){
        // A separate Retrofit instance is built on every call against the map weather host instead
        // of HomeApiRetrofit. The scalars converter is registered first, so String results pass
        // through raw and other types go to Gson.
        val retrofit = Retrofit.Builder()
                .baseUrl("http://restapi.amap.com/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
        val requestService = retrofit.create(HomeApiService::class.java)
        val observable = requestService.weatherInfo(city = city)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            weatherInfo.value = it
        })
    }

    /**
     * The non-null defaultProjectIds and repairTypeIds are copied into preferences, then
     * loadProjectList runs even when data is null; if this request fails, the project list is
     * never loaded.
     */
    private fun getUserInfo(accountId:String){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["accountId"] =accountId
        val observable = HomeApiRetrofit.requestService!!.userInfo(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {

            if (it.data!=null){
                if (it.data!!.defaultProjectIds != null) {
                    PreferenceManager.defaultProjectId = it.data!!.defaultProjectIds.toString()
                }

                if (it.data!!.repairTypeIds != null) {
                    PreferenceManager.repairTypeIds = it.data!!.repairTypeIds.toString()
                }
            }

            loadProjectList()
        })
    }


    private fun getUserInfoTwo(accountId:String){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["accountId"] =accountId
        val observable = HomeApiRetrofit.requestService!!.userInfo(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {

            if (it.data!=null){
                if (it.data!!.repairTypeIds != null) {
                    PreferenceManager.repairTypeIds = it.data!!.repairTypeIds.toString()
                }
                // 保存项目数据
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId).session.projectDao.deleteAll()
                if (it.data!!.projectList != null) {
                    val gson = Gson()
                    val jsonArray = gson.fromJson(gson.toJson(it.data!!.projectList), ArrayList::class.java)

                    val listType = object : TypeToken<List<Project>>() {}.type
                    // Serializing and reparsing maps the response's project objects onto the
                    // database Project entity by field name.
                    val projectList = gson.fromJson<List<Project>>(gson.toJson(it.data!!.projectList), listType)
                    // All rows are inserted in one transaction.
                    GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId).session.projectDao.insertInTx(projectList)
                }

            }
        })
    }

    fun getAdvList(){
        val paramsBean = HashMap<String, Any?>()
        // The "top" code fills advertisementList, while getLoginAdvList's "login" code fills
        // guidePageList.
        paramsBean["advCode"] = "top"
        val observable = HomeApiRetrofit.requestService!!.getAdvList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            advertisementList.value = it
        })
    }

    fun getLoginAdvList(){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["advCode"] = "login"
        val observable = HomeApiRetrofit.requestService!!.getAdvList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            guidePageList.value = it
        })
    }

    /**
     * The default argument is read from the property at call time, and a passed value is stored so
     * later calls without an argument reuse it.
     */
    fun appHome(timeRange:Int = this.timeRange){
        this.timeRange = timeRange
        val paramsBean = HashMap<String, Any?>()
        paramsBean["timeRange"] = this.timeRange
        // An empty defaultProjectId splits into [""], which is still sent as projectIds.
        paramsBean["projectIds"] = PreferenceManager.defaultProjectId.split(",")
        val observable = HomeApiRetrofit.requestService!!.appHome(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            workOrderCountList.value = it.data
        })
    }

    fun loadNoticeList(){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["current"] = 1
        paramsBean["size"] = 5
        // Unlike appHome, the project filter is left out entirely when no default project is
        // stored.
        if (PreferenceManager.defaultProjectId.isNotEmpty()) {
            paramsBean["projectIds"] = PreferenceManager.defaultProjectId.split(",")
        }
        val observable = HomeApiRetrofit.requestService!!.getNoticeList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            noticeUrl = it.data?.info?.toString() ?: "";
            noticeList.value = it.data?.records
        })
    }

    fun getStaffRankByWorkHour(){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["outputPeopleNumber"] = 3
        paramsBean["projectIds"] = PreferenceManager.defaultProjectId.split(",")
        paramsBean["timeRange"] = 3
        // With no default project the request is skipped, so staffList keeps its previous value.
        if (PreferenceManager.defaultProjectId.isNotEmpty()) {
            val observable = HomeApiRetrofit.requestService!!.getStaffRankByWorkHour(paramsBean)
            request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
                if (it.data == null){
                    // A null list is reported through failureMessage as "no_staff", and staffList
                    // is then still set to null.
                    failureMessage.value = "no_staff"
                }
                staffList.value = it.data
            })
        }
    }

    // 获取菜单列表
    fun getMenuTreeByMe(){
        val paramsBean = HashMap<String, Any?>()
        val observable = HomeApiRetrofit.requestService!!.getMenuTreeByMe(paramsBean)
        request(observable, failure = { msg -> ifMenuListFiled.value = msg }, succeed = {
            menuList.value = it.data?.children

            var list = it.data?.children

            PreferenceManager.workOrderPower = ""
            var powerStr:String=""

            if (list!=null) {
                // powerStr accumulates across all top-level items: each item's child codes are
                // appended, then the item's own code. For items A (children a1, a2) and B (no
                // children), the result is "a1,a2,A,B".
                for (i in list) {
                    var isFirst = true

                    if (i.children != null) {

                        for (j in i.children!!){
                            if (powerStr.isEmpty()){
                                powerStr=j.code.toString()
                            }else{
                                powerStr="$powerStr,${j.code}"
                            }
                        }

                    }

                    if (powerStr.isNotEmpty()){
                        isFirst = false
                    }

                    // isFirst is true only when nothing has been collected yet, so only the very
                    // first code is written without a leading comma.
                    if (isFirst) {
                        powerStr=i.code.toString()
                    }else{
                        powerStr="$powerStr,${i.code}"
                    }
                }
            }

            PreferenceManager.workOrderPower = powerStr

            powers= PreferenceManager.workOrderPower.split(",")

            getRedDotNum()
        })
    }


    /**
     * Requests a single row from page 0 because only data.total is used, as the menu badge count
     * for the type.
     */
    fun getPage(status:List<Int> ,handlerId:String?,type:Int){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["current"] = 0
        paramsBean["size"] = 1
        val searchParam = HashMap<String, Any?>()
        paramsBean["searchParam"] = searchParam
        searchParam["status"] = status
        if (handlerId!=null){
            searchParam["handlerId"] = handlerId
        }
        val observable = HomeApiRetrofit.requestService!!.getPage(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            if (menuList.value != null) {
                redDot.value=when(type){
                    1->{MenuBean("handleWorkOrder", it.data?.total)}
                    2->{MenuBean("fixWorkOrder", it.data?.total)}
                    3->{MenuBean("myWorkOrder", it.data?.total)}
                    4->{MenuBean("fixWorkOrderPool", it.data?.total)}
                    else->{null}
                }
            }
        })
    }

    // 投诉模块  1=投诉处理中 2=投诉管理 3=投诉审批 4=表扬管理 5=投诉咨询 6=建议管理
    private fun getCommonComplaintList(fragmentType:Int){
        val paramsBean = HashMap<String, Any?>()
        paramsBean["current"] = 1
        // A page size of 0 asks for no rows, since only the total is read.
        paramsBean["size"] = 0

        val searchParam = HashMap<String, Any?>()
        paramsBean["searchParam"] = searchParam

        // A fragmentType outside 1 to 6 sends an empty searchParam and later sets redDot to null.
        when(fragmentType){
            1 -> { // 投诉处理中
                searchParam["belongBusinessIn"] = arrayListOf("1")
                // Only the complaint-handling count is limited to the current user as handler.
                searchParam["handlerId"] = PreferenceManager.userId
                searchParam["statusIn"] = arrayListOf(
                    3, 4, 5, 6, 7, 8
                )
            }

            2 -> { // 投诉管理
                searchParam["belongBusinessIn"] = arrayListOf("1")
                searchParam["statusIn"] = arrayListOf(
                    1, 3, 4, 5, 6, 7, 8, 9
                )
            }

            3 -> { // 投诉审批
                searchParam["belongBusinessIn"] = arrayListOf("1")
                searchParam["proposalCheckStatusIn"] = arrayListOf(1)
            }

            4 -> { // 表扬管理
                searchParam["belongBusinessIn"] = arrayListOf("3")
                searchParam["statusIn"] = arrayListOf(14)
            }

            5 -> { // 投诉咨询
                searchParam["belongBusinessIn"] = arrayListOf("4")
                searchParam["statusIn"] = arrayListOf(14)
            }

            6 -> { // 建议管理
                searchParam["belongBusinessIn"] = arrayListOf("2")
                searchParam["statusIn"] = arrayListOf(14)
            }
        }

        val observable = HomeApiRetrofit.requestService!!.getCommonComplaintList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {

            redDot.value=when(fragmentType){
                1->{MenuBean("complaintHandle", it.data?.total)}
                2->{MenuBean("complaintManager", it.data?.total)}
                3->{MenuBean("complaintApproval", it.data?.total)}
                4->{MenuBean("praiseManage", it.data?.total)}
                5->{MenuBean("complaintConsult", it.data?.total)}
                6->{MenuBean("suggestionManage", it.data?.total)}
                else ->{null}
            }
        })
    }

    // 工单池
    private fun getPageWorkOrderPool(status: List<Int>, returnVisitFlag: Int?) {
        val params = HashMap<String, Any?>()
        params["current"] = 0
        params["size"] = 1
        val searchParam = HashMap<String, Any?>()
        params["searchParam"] = searchParam
        searchParam["status"] = status
        // The returnVisitFlag filter is added only when non-null; getRedDotNum passes 0.
        returnVisitFlag?.let { searchParam["returnVisitFlag"] = it }
        val observable = HomeApiRetrofit.requestService!!.getPageWorkOrderPool(params)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            redDot.value=MenuBean("workOrderPool", it.data?.total)
        })
    }

    // A方管理
    private fun getFirstPartyPage(status: List<Int>) {
        val params = HashMap<String, Any?>()
        params["current"] = 1
        // This count and the transfer-order count use current 1 with size 0, while the work-order
        // counts use current 0 with size 1; either way only the total is read.
        params["size"] = 0
        val searchParam = HashMap<String, Any?>()
        params["searchParam"] = searchParam
        searchParam["status"] = status

        val observable = HomeApiRetrofit.requestService!!.getFirstPartyPage(params)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            redDot.value=MenuBean("partAManager", it.data?.total)
        })
    }

    // 转外单管理
    private fun getTransferExtOrderPage(status: List<Int>) {
        val params = HashMap<String, Any?>()
        params["current"] = 1
        params["size"] = 0
        val searchParam = HashMap<String, Any?>()
        params["searchParam"] = searchParam
        searchParam["status"] = status

        val observable = HomeApiRetrofit.requestService!!.getTransferExtOrderPage(params)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            redDot.value=MenuBean("turnOutOrderManager", it.data?.total)
        })
    }

    // 工单审批
    private fun orderOvertimePageList(status:Int) {
        val paramsBean = HashMap<String, Any?>()
        paramsBean["current"] = 0
        paramsBean["size"] = 1
        val searchParam = HashMap<String, Any?>()
        paramsBean["searchParam"] = searchParam
        // Unlike the other count queries, status is sent as a single integer rather than a list.
        searchParam["status"] = status
        val observable = HomeApiRetrofit.requestService!!.orderOvertimePageList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            redDot.value=MenuBean("approvalOrder", it.data?.total)
        })
    }

    // 保洁工单
    private fun getCleanOrder(status: List<Int>) {
        val paramsBean = HashMap<String, Any?>()
        paramsBean["current"] = 0
        paramsBean["size"] = 1
        val searchParam = HashMap<String, Any?>()
        paramsBean["searchParam"] = searchParam
        searchParam["status"] = status
        val observable = HomeApiRetrofit.requestService!!.getCleanOrder(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            redDot.value=MenuBean("cleaning", it.data?.total)
        })
    }

    // 投诉
    private fun getComplaintList(status: List<Int>) {
        val paramsBean = HashMap<String, Any?>()
        paramsBean["current"] = 0
        paramsBean["size"] = 1
        val searchParam = HashMap<String, Any?>()
        paramsBean["searchParam"] = searchParam
        searchParam["status"] = status
        val observable = HomeApiRetrofit.requestService!!.getComplaintList(paramsBean)
        request(observable, failure = { msg -> failureMessage.value = msg }, succeed = {
            redDot.value=MenuBean("complain", it.data?.total)
        })
    }

}
