/*
 * Backs the home screen by loading ads, notices, user info and app menus from the home API and
 * publishing each result to a LiveData field the UI observes; every request failure goes to
 * failureMessage. For the app grid, getNativeData first shows the selected menus cached in the
 * local GreenDao table, then getNetAppData fetches the menu tree and the active menus together. It
 * merges them into that table, stores the permission codes and publishes the server's list. Every
 * database access opens the session for PreferenceManager.getUserId(), so the cache is kept per
 * user.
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
import com.dz.module_database.db.MenuBeanDao
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.Project
import com.dz.module_home.bean.GetAdvListResponse
import com.dz.module_home.bean.NoticeBean
import com.dz.module_home.net.HomeApiRetrofit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zh.module_home.R
import rx.Observable

class HomeFragmentViewModel : BaseViewModel() {

    /**
     * Annotated for the ON_CREATE lifecycle event, so each creation of the observed owner fetches
     * the top ad list once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        getAdvList()
    }
    //广告
    var advertisementList = MutableLiveData<BaseResponse<GetAdvListResponse>>()
    /**
     * Filled only by getCommonApplication, with a fixed list.
     */
    var commonApplicationList = MutableLiveData<ArrayList<MenuBean>>()
    var myApplicationList = MutableLiveData<ArrayList<MenuBean>>()
    var tabApplicationList = MutableLiveData<ArrayList<MenuBean>>()
    var menuList = MutableLiveData<ArrayList<MenuBean>>()
    //公告链接
    var noticeUrl = ""
    var noticeList = MutableLiveData<ArrayList<NoticeBean>>()
    /**
     * Receives the raw response of removeMenuActives, so observers can decide whether the removal
     * succeeded.
     */
    val ifResponseSucceed = MutableLiveData<BaseResponse<MenuBean>>()

    fun getAdvList(){
        val params = HashMap<String?, Any?>()
        params["advCode"] = "top"
        request(
            HomeApiRetrofit.requestService!!.getAdvList(params),
            { failureMessage.value = it },
            { advertisementList.value = it })
    }

    fun getUserInfo(accountId: String) {
        val params = HashMap<String?, Any?>()
        params["accountId"] = accountId
        // The map step persists repair type ids and projects before delivery; it returns
        // saveProject's Unit, so the empty success callback receives nothing useful.
        val observable = HomeApiRetrofit.requestService!!.userInfo(params)
            .map {
                saveRepairTypeIds(it)
                saveProject(it)
            }
        request(
            observable,
            { failureMessage.value = it },
            { }
        )
    }

    /**
     * Replaces the project table only when data is non-null. A null projectList leaves the table
     * empty after deleteAll. The Gson round trip converts the user bean's project items into
     * Project entities.
     */
    private fun saveProject(it: BaseResponse<UserBean>) {
        if (it.data != null) {
            val session = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            session.projectDao.deleteAll()
            it.data!!.projectList?.let {
                val gson = Gson()
                val type = object : TypeToken<List<Project?>?>() {}.type
                val projectList: List<Project> = gson.fromJson(gson.toJson(it), type)
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.projectDao.insertInTx(projectList)
            }
        }
    }

    private fun saveRepairTypeIds(it: BaseResponse<UserBean>) {
        // A null repairTypeIds keeps the previously stored value.
        it.data?.repairTypeIds?.let {
            PreferenceManager.setRepairTypeIds(it)
        }
    }

    /**
     * Menu codes that are never shown as tabs.
     */
    var delTabStrArray = arrayListOf("wisdomToilet","applyGoods","outboundGoods","entryStorageRoom","myGoodsStorageRoom","complaintData","productAdd","externalLink")

    private fun setTabApplicationList(data: ArrayList<MenuBean>) {
        val tempList = ArrayList<MenuBean>()
        data.forEach {
            // Entries with a null code are dropped as well.
            if (it.code != null && !delTabStrArray.contains(it.code)) {
                tempList.add(it)
            }
        }
        tabApplicationList.value = tempList
    }


    private fun getNetAppData() {
        var params = HashMap<String?, Any?>()
        params["perms"] = "app1.0"
        // zip waits for both responses and runs the combiner once. The combiner rewrites the menu
        // table and the stored permissions, then passes only the active-menu response (t2) to the
        // success callback. If either request fails, nothing is saved.
        val observable = Observable.zip(
            HomeApiRetrofit.requestService!!.getMenuTreeByMe(params),
            HomeApiRetrofit.requestService!!.getMenuActives(params) ){t1, t2->
            insertIntoDb(refactorAppMenu(t1,t2))
            //权限数据处理
            if (t1.data?.children!=null)
                // Type-3 entries at any depth are stored as the function-level permissions.
                saveAllPowerAsStr(getMenuListByType(t1.data?.children!!,3))
            return@zip t2
        }
        request(
            observable,
            { failureMessage.value = it },
            {
               val list = ArrayList<MenuBean>()
                it.data?.let {
                    setTabApplicationList(it)
                    list.addAll(it)
                }
                // The "more" entry is always appended last, so the grid has at least one item even
                // when data is null.
                list.add(MenuBean("更多",R.mipmap.icon_module_home_more,"/module_home/MyAppSettingActivity"))
                myApplicationList.value = list
            }
        )
    }

    private fun insertIntoDb(
        refactorAppMenu: java.util.ArrayList<MenuBean>
    ) {
        // The table is cleared and then bulk-inserted, so it holds only the latest merged tree.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.deleteAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.insertInTx(refactorAppMenu)
    }

    /**
     * 整合app数据
     */
    private fun refactorAppMenu(  t1: BaseResponse<MenuBean>?,
                                  t2: BaseResponse<ArrayList<MenuBean>>?): ArrayList<MenuBean> {
        val list = ArrayList<MenuBean>()

        //页面数据起点(点击图标)
        val data = t1?.data
        // Only type-2 entries, found at any depth, are kept as app icons.
        data?.children?.let { menuList->
            list.addAll(getMenuListByType(menuList,2))

            list.forEach {
                //用于判断当前menuBean选中未知
                t2?.data?.let {list->
                    for ( bean in list) {
                        // Every entry copies its id into menuId, which is the column updateDelData
                        // searches.
                        it.menuId = it.id
                        // For example, a tree entry with id 12 and an active bean with menuId 12
                        // and sort 3 becomes selected with sort 3, and the active record's id goes
                        // into normalId. A null sort becomes 0.
                        if (it.id==bean.menuId){
                            it.isSelected = true
                            it.sort = bean.sort?:0
                            it.tenantId = bean.tenantId
                            it.normalId = bean.id
                            it.creatorId = bean.creatorId
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * 递归获取指定type的菜单(包含子菜单)
     */
    private fun getMenuListByType(menuList: ArrayList<MenuBean>,type:Int): ArrayList<MenuBean> {
        // Walks depth-first and adds a parent before its descendants. An entry whose type is null
        // or different is skipped, but its children are still searched. For example, A(type 1) →
        // B(type 2) → C(type 2) yields [B, C].
        val list = ArrayList<MenuBean>()
        type.let { type ->
            menuList.let {
                it.forEach{
                    it.type?.let {t->
                        if (t==type)
                            list.add(it)
                    }
                    it.children?.let {list.addAll(getMenuListByType(it,type)) }
                }
            }
        }
        return list
    }

    /**
     * 存贮所有功能级权限
     */
    private fun saveAllPowerAsStr(menuList: ArrayList<MenuBean>) {
        // Clears the stored value first, so an empty list leaves an empty string.
        PreferenceManager.setWorkOrderPower("")
        var str = ""
        menuList.forEach {
            // Joins codes with commas: codes "a" and "b" give "a,b". A null code is written as
            // "null".
            str+=if (str.isEmpty()) it.code.toString() else  ",${it.code}"
        }
        PreferenceManager.setWorkOrderPower(str)
    }


    fun loadNoticeList() {
        var params = HashMap<String?, Any?>()
        // Asks for the first page of five notices.
        params["current"] = 1
        params["size"] = 5
        if (PreferenceManager.getDefaultProjectId().isNotEmpty()) {
            // The default project ids are stored as one comma-separated string and sent as a list.
            // When the string is empty, no project filter is sent.
            params["projectIds"] = PreferenceManager.getDefaultProjectId().split(",")
        }
        request(
            HomeApiRetrofit.requestService!!.getNoticeList(params),
            { failureMessage.value = it },
            {
                // A missing info becomes an empty string.
                noticeUrl = it.data?.info?.toString() ?: ""
                noticeList.value = it.data?.records
            })
    }

    fun removeMenuActives(menuId: Int) {
        val params = HashMap<String, Any>()
        params["menuId"] = menuId
        request(
            HomeApiRetrofit.requestService!!.removeMenuActives(params),
            { failureMessage.value = it },
            { ifResponseSucceed.value = it }
        )
    }

    fun updateDelData(menuId: Int) {
        val observable = Observable.create<Any> {
            // Only the first row with this menuId is marked unselected and updated.
            val list = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.queryBuilder().where(MenuBeanDao.Properties.MenuId.eq(menuId)).build().list() as ArrayList<MenuBean>
            val data = list[0]
            data.isSelected = false
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.update(data)
        }
        // Both the outcome and any error are ignored.
        request(
            observable,
            {  },
            {  }
        )
    }

    fun getNativeData(){
        val observable = Observable.create<BaseResponse<ArrayList<MenuBean>>>{
            it.onNext(queryAppFromDb())
        }
        request(
            observable,
            {
                // If the local read fails, the network load still runs.
                getNetAppData()
            },
            {
                val list = ArrayList<MenuBean>()
                it.data?.let {
                    setTabApplicationList(it)
                    list.addAll(it)
                }
                list.add(MenuBean("更多",R.mipmap.icon_module_home_more,"/module_home/MyAppSettingActivity"))
                myApplicationList.value = list
                // The cached list is shown first; the network result later replaces
                // myApplicationList and tabApplicationList.
                getNetAppData()//数据刷新获取
            }
        )

    }

    /**
     * Returns only selected menus, in ascending sort order.
     */
    private fun queryAppFromDb(): BaseResponse<ArrayList<MenuBean>> {
        val beans =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
                .session.menuBeanDao.queryBuilder()
                .where(MenuBeanDao.Properties.IsSelected.eq(true))
                .orderAsc(MenuBeanDao.Properties.Sort).build().list() as ArrayList<MenuBean>
        // Wraps the rows with code "200" so cached data has the same response shape as the network
        // data.
        return BaseResponse<ArrayList<MenuBean>>().also {
            it.data = beans
            it.code = "200"
        }
    }

    /**
     * Builds the shortcut list locally without any request. The scan entry passes scanType "login"
     * as an extra.
     */
    fun getCommonApplication() {
        val list = ArrayList<MenuBean>()
        list.add(MenuBean().also {
            it.name = "报事报修"
            it.imgResource = R.mipmap.icon_module_home_reportrepair
            it.path = "/module_work_order/ReportRepairActivity"
        })
        list.add(MenuBean().also {
            it.name = "员工排名"
            it.imgResource = R.mipmap.icon_module_home_zan
            it.path = "/module_home/StaffRankingActivity"
        })
        list.add(MenuBean().also {
            it.name = "扫一扫"
            it.imgResource = R.mipmap.icon_module_home_code_scan
            it.path = "/hms_scan/CaptureActivity"
            it.extra = hashMapOf(Pair("scanType", "login"))
        })
        list.add(MenuBean().also {
            it.name = "吐槽一下"
            it.imgResource = R.mipmap.icon_module_home_xiao_chao
            it.path = "/module_home/TXCActivity"
        })
        commonApplicationList.value = list
    }


}
