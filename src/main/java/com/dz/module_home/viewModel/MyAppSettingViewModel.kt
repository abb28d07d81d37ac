/*
 * Backs the my-application settings screen: it builds a menu tree from the per-user local database
 * and publishes it through LiveData. It then refreshes from two zipped network calls, whose
 * results are merged into flat records, written over the table and read back, so the posted list
 * comes from the database copy. Selection updates and link saves are separate calls, and network
 * failures go to failureMessage.
 */
package com.dz.module_home.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.MenuBeanDao
import com.dz.module_database.home.MenuBean
import com.dz.module_home.net.HomeApiRetrofit

import rx.Observable
import rx.functions.Func2

/**
 * 我的应用设置 viewmodel
 */
class MyAppSettingViewModel : BaseViewModel() {
    /**
     * Flat list of every type-2 menu read from the database; root entries also hold their direct
     * children.
     */
    var applicationList = MutableLiveData<ArrayList<MenuBean>>()
    /**
     * Roots that have at least one child, rebuilt whenever applicationList is posted.
     */
    var applicationGroupList = arrayListOf<MenuBean>()
    val ifResponseSucceed = MutableLiveData<BaseResponse<String>>()    //请求返回是否成功


    /** 本地应用选中/未选中 更新到数据库*/
    fun upDataAppSelectedState(menu: MenuBean) {
        // Writes the changed row, then emits a built response with code 200 that reaches
        // ifResponseSucceed.
        val baseResponse =
            Observable.create(Observable.OnSubscribe<BaseResponse<String>> { subscriber ->
                GreenDaoManager.getInstance(
                    BaseApplication.context, PreferenceManager.getUserId()
                ).session.menuBeanDao.update(menu)
                val response = BaseResponse<String>().apply {
                    code = "200"
                }
                subscriber.onNext(response)
            })
        request(baseResponse, { })
        { ifResponseSucceed.value = it }
    }

    /** 左侧导航：获取应用列表 */
    fun getAppFromNative() {
        val baseResponse = Observable.create<BaseResponse<ArrayList<MenuBean>>> { subscriber ->
            subscriber.onNext(queryAppFromDb())
        }
        // The database read comes first so the screen fills without waiting for the network; the
        // failure and success paths both go on to getNetAppData.
        request(baseResponse, { getNetAppData() })
        {
            applicationGroupList = getApplicationGroupList(it.data)
            applicationList.value = it.data
            getNetAppData()
        }
    }

    /**  把左侧导航中的分组信息摘出来 */
    private fun getApplicationGroupList(data: ArrayList<MenuBean>?): ArrayList<MenuBean> {
        val groupList = arrayListOf<MenuBean>()
        if (data != null) {
            for (appType in data) {
                // queryAppFromDb gives a non-null children list only to roots with a child, so
                // this keeps exactly those.
                appType.children?.let { groupList.add(appType) }
            }
        }
        return groupList
    }

    /**
     * 将网络请求的加工数据存到数据库
     */
    private fun insertIntoDb(refactorAppMenu: ArrayList<MenuBean>) {
        // Replaces every stored menu row with the rebuilt list; an empty list leaves the table
        // empty.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.menuBeanDao.deleteAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.menuBeanDao.insertInTx(refactorAppMenu)
    }

    //查询列表中是否存在该 id
    private fun ifContainId(id: Int, menu: ArrayList<MenuBean>): Boolean {
        menu.forEach {
            if (it.id != null && it.id == id) return true
        }
        return false
    }


    /**
     * 获得本地菜单
     */
    private fun queryAppFromDb(): BaseResponse<ArrayList<MenuBean>> {
        // 1. 用分组菜单 构造树
        val res = GreenDaoManager.getInstance(
            BaseApplication.context, PreferenceManager.getUserId()
        ).session.menuBeanDao.queryBuilder().where(MenuBeanDao.Properties.Type.eq(2)).build()
            .list() as ArrayList

        // 2. 生成父类结构
        val reParent = arrayListOf<MenuBean>()
        // An item is a root when its parentId matches no id in the result: ids 1 (parent 0), 5
        // (parent 1) and 6 (parent 1) make only 1 a root. Clearing children first rebuilds the
        // links from scratch on each query.
        for (item in res) {
            item.children = null
            if (!ifContainId(item.parentId, res)) {
                item.children = null
                reParent.add(item)
            }
        }

        // 3. 挂接子菜单树
        for (item in reParent) {
            // Only one level is attached: root 1 gets [5, 6], while 5 and 6 keep null children
            // even if they have children of their own.
            for (item2 in res) {
                if (item.id == item2.parentId) {
                    // 没碰过的要初始化
                    if (item.children == null) item.children = arrayListOf()
                    item.children.add(item2)
                }
            }
        }
        val it = BaseResponse<ArrayList<MenuBean>>()
        it.apply {
            // data is the full flat list, not just the roots, so children also appear as separate
            // entries.
            data = res
            code = "200"
        }
        return it
    }

    /** 从网络中获取最新服务列表并存到数据库 */
    private fun getNetAppData() {
        val param = HashMap<String, Any>()
        param["perms"] = "app1.0"
        // The combiner runs only after both requests succeed; it stores the merged records, and
        // map drops t2 and rereads the database so the result has the queryAppFromDb shape.
        val zip = Observable.zip(HomeApiRetrofit.requestService!!.getMenuTreeByMe(param),
            HomeApiRetrofit.requestService!!.getMenuActives(param),
            Func2<BaseResponse<MenuBean>, BaseResponse<ArrayList<MenuBean>>, BaseResponse<ArrayList<MenuBean>>> { failSetData, t2 ->
                insertIntoDb(refactorAppMenu(failSetData, t2))
                t2
            }).map {
                queryAppFromDb()
            }


        request(zip, {
            failureMessage.value = it
        })
        {
            applicationGroupList = getApplicationGroupList(it.data)
            applicationList.value = it.data
        }
    }

    /**
     *数据加工
     */
    private fun refactorAppMenu(
        failSetData: BaseResponse<MenuBean>?,
        t2: BaseResponse<ArrayList<MenuBean>>?
    ): ArrayList<MenuBean> {
        val menus = ArrayList<MenuBean>()
        //1. 非空判斷
        if (failSetData?.data?.children != null) {
            menus.addAll(getMenuListByType(failSetData.data.children, 2))

            // 2. 给应用设置 默认数据
            for (item in menus) {
                if (t2?.data != null) {
                    for (item2 in t2.data!!) {
                        // An active entry whose menuId equals the item's id marks the item
                        // selected and copies sort (null becomes 0), tenantId, creatorId and its
                        // own id as normalId. Menu 7 with active {id 30, menuId 7, sort null} gets
                        // sort 0 and normalId 30. menuId is set only when t2 has entries.
                        item.menuId = item.id
                        if (item.id == item2.menuId) {
                            item.isSelected = true
                            item.sort = if (item2.sort != null) item2.sort!! else 0
                            item.tenantId = item2.tenantId
                            item.normalId = item2.id
                            item.creatorId = item2.creatorId
                        }
                    }
                }
            }
        }
        // 2.转换 返回值
        return menus
    }

    /**
     *筛选菜单
     * @param menuList  需要筛选的菜单
     * @param type 筛选的菜单类型
     */
    private fun getMenuListByType(
        menuList: ArrayList<MenuBean>,
        type: Int
    ): ArrayList<MenuBean> {
        val menus = ArrayList<MenuBean>()
        for (item in menuList) {
            // Depth-first, so a matching parent comes before its descendants, and the children of
            // non-matching nodes are still searched.
            if (item.type != null && item.type == type) {
                menus.add(item)
            }
            if (item.children != null) {
                menus.addAll(getMenuListByType(item.children, type))
            }
        }
        return menus
    }

    /** 服务关联 */
    fun saveMenuActives(menuId: Int) {
        val params = HashMap<String, Any>()
        params["menuId"] = menuId
        val baseResponse = HomeApiRetrofit.requestService!!.saveMenuActives(params)
        // The success result is ignored; only failures reach failureMessage.
        request(baseResponse, { failureMessage.value = it }) {}
    }

    /** 取消服务关联 */
    fun removeMenuActives(menuId: Int) {
        val params = HashMap<String, Any>()
        params["menuId"] = menuId
        val baseResponse = HomeApiRetrofit.requestService!!.removeMenuActives(params)
        request(baseResponse, { failureMessage.value = it }) {}
    }

}
