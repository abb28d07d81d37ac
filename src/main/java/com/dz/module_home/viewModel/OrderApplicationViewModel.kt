/*
 * Keeps a user's chosen home-screen menu entries in sync between a local GreenDao table and a
 * remote service, and exposes them through LiveData. getNativeData first publishes the locally
 * selected rows ordered by sort, then fetches the server's active list and publishes that.
 * removeMenuActives and saveMenuList call the server and, on success, copy the change into the
 * local table. Each database access opens a session for the current user id, and each call goes
 * through the inherited request helper with separate failure and success callbacks.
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

class OrderApplicationViewModel : BaseViewModel() {
    var applicationList: MutableLiveData<ArrayList<MenuBean>> =
        MutableLiveData<ArrayList<MenuBean>>()
    /**
     * Set with the raw server response after a removal or save succeeds, just before the local
     * table update is started.
     */
    val ifResponseSucceed: MutableLiveData<BaseResponse<MenuBean>> = MutableLiveData()

    /**
     * 获取服务器已经选中的app
     */
    private fun getMenuActives() {
        val perms = HashMap<String, Any>()
        perms["perms"] = "app1.0"

        val menuActives = HomeApiRetrofit.requestService!!.getMenuActives(perms)

        request(menuActives, { failureMessage.value = it }, {
            it.data?.run {
                forEach {
                    // saveMenuList later sends normalId back as the id, so normalId must hold the
                    // id the server returned.
                    it.normalId = it.id
                }
            }
            applicationList.value = it.data
        })
    }

    /**
     *  删除一个已经选中的app
     */
    fun removeMenuActives(menuId: Int) {
        val params = HashMap<String, Any>()
        params["menuId"] = menuId

        val removeMenu = HomeApiRetrofit.requestService!!.removeMenuActives(params)

        request(removeMenu, { failureMessage.value = it }, {
            ifResponseSucceed.value = it
            // The local row is changed only after the server confirms the removal.
            updateDelData(menuId)
        })
    }


    /**
     * 更新本地删除表
     */
    private fun updateDelData(menuId: Int) {
        val observable = Observable.create<Any> { subscriber ->
            val list = GreenDaoManager.getInstance(
                BaseApplication.context,
                PreferenceManager.userId
            )
                .session.menuBeanDao.queryBuilder()
                .where(MenuBeanDao.Properties.MenuId.eq(menuId)).build().list() as ArrayList<MenuBean>

            // Only the first row matching this menuId is marked as unselected.
            val bean = list[0]
            bean.isSelected = false
            GreenDaoManager.getInstance(
                BaseApplication.context,
                PreferenceManager.userId
            ).session.menuBeanDao.update(bean)
        }

        // Both callbacks are empty, so the result of the local update is not reported.
        request(observable, { _ -> }, {})

    }


    /**
     *  保存新的选择的模块
     */
    fun saveMenuList(arrayList: ArrayList<MenuBean>) {
        val submitArr = ArrayList<MenuBean>()
        for (item in arrayList) {
            val innerBean = MenuBean()
            // For example, an item with normalId 12, menuId 5 and sort 2 is sent with id 12,
            // menuId 5 and sort 2.
            innerBean.id = item.normalId //注意这里赋值是Id
            innerBean.tenantId = item.tenantId
            innerBean.creatorId = item.creatorId
            innerBean.menuId = item.menuId
            innerBean.sort = item.sort
            submitArr.add(innerBean)
        }

        val saveMenuList = HomeApiRetrofit.requestService!!.saveMenuList(submitArr)

        request(saveMenuList, { failureMessage.value = it }, {
            ifResponseSucceed.value = it
            // The original list is passed on, and its menuId and sort values drive the local
            // reorder.
            updateMenuOrder(arrayList)
        })

    }


    /**
     * 更新本地顺序
     */
    private fun updateMenuOrder(arrayList: ArrayList<MenuBean>) {
        val observable = Observable.create<Any> { subscriber ->
            for (item in arrayList) {
                // Each item rewrites the sort of the row with its menuId, in list order.
                updateDb(item.menuId, item.sort)
            }
        }

        request(observable, { _ -> }, {})
    }


    /**
     * Looks up the rows with this menuId and overwrites only the sort of the first match.
     */
    private fun updateDb(menuId: Int, sort: Int?) {
        val list = GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.userId
        )
            .session.menuBeanDao.queryBuilder()
            .where(MenuBeanDao.Properties.MenuId.eq(menuId))
            .build()
            .list() as ArrayList<MenuBean>

        val bean = list[0]
        bean.sort = sort
        GreenDaoManager.getInstance(
            BaseApplication.context,
            PreferenceManager.userId
        ).session.menuBeanDao.update(bean)
    }

    /**
     * 初始从本地取数据，再请求服务器
     */
    fun getNativeData() {

        // Wraps the local query in an observable so it runs through request like the network
        // calls.
        val observable = Observable.create<BaseResponse<ArrayList<MenuBean>>> { subscriber ->
            subscriber.onNext(queryAppFromDb())
        }
        // The server list is fetched whether the local read fails or succeeds, so on success
        // applicationList is set twice: first from local rows, then from the server.
        request(observable, { getMenuActives() }, {
            val list = ArrayList<MenuBean>()
            it.data?.run {
                list.addAll(it.data!!)
            }
            applicationList.value = list
            getMenuActives()
        })
    }


    /**
     * 取出本地的已经选择的模块
     */
    private fun queryAppFromDb(): BaseResponse<ArrayList<MenuBean>> {
        // Returns only rows flagged as selected, in ascending sort order; for example, sorts 3, 1
        // and 2 come back as 1, 2 and 3.
        val list =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.userId)
                .session.menuBeanDao.queryBuilder()
                .where(MenuBeanDao.Properties.IsSelected.eq(true))
                .orderAsc(MenuBeanDao.Properties.Sort)
                .build()
                .list()
        val result = BaseResponse<ArrayList<MenuBean>>()
        result.data = list as ArrayList<MenuBean>
        // The code "200" puts the local rows into the same BaseResponse form that the server calls
        // return.
        result.code = "200"
        return result
    }
}
