/*
 * Loads the current user's workspace app menu, first from the local copy and then from the
 * network. getNativeData reads type-2 menus from the per-user GreenDao table, builds a tree and
 * publishes it to applicationList, then calls getNetAppData. That call zips two menu requests,
 * rewrites the menu and power tables, reads the menu table again and publishes the result.
 * countBatch then fetches a count for each code and signals countLive.
 */
package com.dz.module_home.viewModel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.MenuBeanDao
import com.dz.module_database.home.MenuBean
import com.dz.module_database.home.MenuPower
import com.dz.module_home.net.HomeApiRetrofit
import rx.Observable

class WorkSpaceFragmentViewModel : BaseViewModel() {
    /**
     * Holds the top-level menus, each with its direct type-2 children attached; countBatch reads
     * it, so it must be filled first.
     */
    var applicationList: MutableLiveData<ArrayList<MenuBean>> = MutableLiveData()
    /**
     * Carries no data: it is set true only after counts have been written into the MenuBean
     * objects held by applicationList.
     */
    var countLive :MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 获取角标
     */
    fun countBatch() {
        // With no menus loaded, no request is sent and countLive is not set.
        if (applicationList.value == null || applicationList.value!!.size == 0) {
            return
        }
        var menuList: ArrayList<MenuBean>? = null
        if (applicationList.value != null) {
            // Collects the same objects that applicationList holds, so setting count on them
            // changes the published list in place.
            menuList = getMenuListByType(applicationList.value!!, 2)
        }
        val hashMap: HashMap<String, Any?> = HashMap()
        menuList?.let {
            val list = ArrayList<Any?>()
            it.forEach { list.add(it.code) }
            hashMap["codeList"] = list
        }
        hashMap["userId"] = PreferenceManager.getUserId()
        val count = HomeApiRetrofit
            .requestService!!
            .countBatch(hashMap)
        request(count, {
        }, {
            // Each menu's count is updated from response entries with an equal code; if several
            // entries share a code, the last one wins.
            menuList?.forEach { bean ->
                it.data?.forEach { bean1 -> if (bean.code == bean1.code) bean.count = bean1.count }
            }
            countLive.value = true
        })
    }

    /**
     * 获取网络数据
     */
    fun getNetAppData() {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["perms"] = "app1.0"
        val menuTreeByMe = HomeApiRetrofit
            .requestService!!.getMenuTreeByMe(hashMap)
        val menuActives: Observable<BaseResponse<ArrayList<MenuBean>>> = HomeApiRetrofit
            .requestService!!.getMenuActives(hashMap)
        // zip waits for both responses, writes to the database in the combiner and passes t1 on,
        // but map replaces it with a fresh database read, so the published list always comes from
        // the table.
        val zip = Observable.zip(menuTreeByMe, menuActives, { t1, t2 ->
            insertIntoDb(refactorAppMenu(t1, t2))
            // If the tree has no children, the stored power string and power table are left as
            // they were.
            t1.data?.children?.let {
                saveAllPowerAsStr(getMenuListByType(it, 3))
            }
            t1
        })
            .map {
                queryAppFromDb()
            }
        request(zip, failure = { failureMessage.value = it },
            succeed = {
                applicationList.value = it.data
                countBatch()
            })
    }

    /**
     * 存数据到本地数据库
     */
    private fun insertIntoDb(refactorAppMenu: ArrayList<MenuBean>) {
        // The whole table is replaced, so an empty list leaves it empty.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.deleteAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.insertInTx(refactorAppMenu)
    }

    /**
     * 处理数据
     */
    private fun refactorAppMenu(t1: BaseResponse<MenuBean>?, t2: BaseResponse<ArrayList<MenuBean>>?): ArrayList<MenuBean> {
        val appList = ArrayList<MenuBean>()
        t1?.data?.children?.let {
            appList.addAll(getMenuListByType(it, 2))
            appList.forEach { bean ->
                t2?.data?.forEach {
                    //是否已添加到首页
                    bean.menuId = bean.id
                    // A menu is marked as added to the home page when an active entry points at
                    // its id; sort falls back to 0, and when several entries match, the last one's
                    // values remain.
                    if (bean.id == it.menuId) {
                        bean.isSelected = true
                        bean.sort = it.sort ?: 0
                        bean.tenantId = it.tenantId
                        bean.normalId = it.id
                    }
                }
            }
        }
        return appList
    }

    /**
     * 获取type的集合
     */
    private fun getMenuListByType(menuList: ArrayList<MenuBean>, type: Int): ArrayList<MenuBean> {
        val appList = ArrayList<MenuBean>()
        // Depth-first, with each parent before its descendants; children of a match are still
        // searched, so a nested type-2 menu appears as well as its ancestor.
        menuList.forEach {
            if (it.type == type) {
                appList.add(it)
            }
            if (it.children != null) {
                it.children?.let { it1 -> appList.addAll(getMenuListByType(it1, type)) }
            }
        }
        return appList
    }

    /**
     * 存放当前用户的所有菜单
     */
    private fun saveAllPowerAsStr(menuList: ArrayList<MenuBean>) {
        PreferenceManager.setWorkOrderPower("")
        var power = ""
        val menuPowerList = ArrayList<MenuPower>()
        menuList.forEach {
            // Codes are joined with commas, e.g. A, B and C give "A,B,C".
            if (power.isEmpty()) {
                power = it.code.toString()
            } else {
                power += ("," + it.code)
            }
            //存放到本地数据库
            menuPowerList.add(MenuPower(it))
        }
        PreferenceManager.setWorkOrderPower(power)
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuPowerDao.deleteAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuPowerDao.insertInTx(menuPowerList)
        // Clears the DAO's cached entities after the insert.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuPowerDao.detachAll()
    }

    /**
     * 获取本地数据
     */
    fun getNativeData() {
        val just = Observable.create<BaseResponse<ArrayList<MenuBean>>> {
            it.onNext(queryAppFromDb())
        }
        request(just, failure = {}, succeed = {
            it.data?.let {
                applicationList.value = it
                getNetAppData()
            }
        })
    }

    /**
     * 从本地读取数据
     */
    private fun queryAppFromDb(): BaseResponse<ArrayList<MenuBean>> {
        val menus = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.queryBuilder().where(MenuBeanDao.Properties.Type.eq(2)).build().list() as ArrayList<MenuBean>
        val topMenus = ArrayList<MenuBean>()
        for (menu in menus) {
            // A row is top-level when no other type-2 row has its parentId as id; a null parentId
            // throws here.
            if (!ifContainId(menu.parentId!!, menus)) {
                // Stored children are dropped so that only rows from this read get attached.
                menu.children = null //属于顶级菜单
                topMenus.add(menu)
            }
        }
        // Only one level is attached: for rows A (top), B (parent A) and C (parent B), A gets B,
        // while C is neither top-level nor attached.
        for (topMenu in topMenus) {
            for (menu in menus) {
                if (topMenu.id == menu.parentId) {
                    if (topMenu.children == null) {
                        topMenu.children = ArrayList()
                    }
                    //排班特殊处理
                    if ("排班管理" == topMenu.name && "排班" == menu.name) {
                        if (menu.children != null && menu.children?.size ?: 0 > 0) {
                            val checkMenus = menu.children
                            var checkMenuIsExist = false
                            checkMenus?.forEach {
                                if (!TextUtils.isEmpty(it.path)
                                    && it.path == menu.path
                                ) {
                                    checkMenuIsExist = true
                                }
                            }
                            if (!checkMenuIsExist) {
                                if (!TextUtils.isEmpty(checkMenus?.get(0)?.path)) {
                                    menu.path = checkMenus?.get(0)?.path
                                }
                            }
                        }
                    }
                    topMenu.children!!.add(menu)
                }
            }
        }
        // Wrapped as a BaseResponse so it can pass through request and the zip/map chain like a
        // network result.
        val response = BaseResponse<ArrayList<MenuBean>>()
        response.data = topMenus
        response.code = "200"
        return response
    }

    /**
     * Linear scan, so the top-level check costs time proportional to the square of the row count.
     */
    private fun ifContainId(parentId: Int, menus: ArrayList<MenuBean>): Boolean {
        for (menuBean in menus) {
            if (menuBean.id != null && menuBean.id == parentId) {
                return true
            }
        }
        return false
    }
}
