/*
 * Reads a Space from the per-user greenDAO database and saves StandardDetail edits back to it.
 * getData() needs both spaceId and taskId set first, and it runs the lookup inside an Rx
 * Observable that wraps the result in a BaseResponse. request() then handles that response, and
 * the data is published to space. saveStandard() writes the edits and reports the outcome through
 * isResponseSuccess or failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.SpaceDao
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.StandardDetail

import org.greenrobot.greendao.query.QueryBuilder

import rx.Observable

class StandardTaskVM : BaseViewModel() {
    var space: MutableLiveData<Space> = MutableLiveData()
    var spaceId: String? = null
    var taskId: Long? = null
    var isResponseSucceed: MutableLiveData<BaseResponse<Any?>> = MutableLiveData()
    var fragmentType = 1
    var isActive: MutableLiveData<Boolean> = MutableLiveData(false)
    var isResponseSuccess: MutableLiveData<Boolean> = MutableLiveData()

    fun getData() {
        // If either key is unset, nothing is queried and space keeps its old value.
        if (spaceId == null || taskId == null) return
        val observable = Observable.create<Space> {
            it.onNext(querySpaceFromDB(spaceId!!, taskId!!))
        }.map {
            val response = BaseResponse<Space>()

            // A missing row becomes a response with code "-1" and a message instead of data.
            if (it != null) {
                response.data = it
                response.code = "200"
            } else {
                response.code = "-1"
                response.message = "没有查到位置相关数据"
            }

            response
        }

        request(observable, {
        }, {
            space.value = it.data
        })
    }

    private fun querySpaceFromDB(spaceId: String, taskId: Long): Space? {
        val qb: QueryBuilder<Space> =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
                .session
                .spaceDao
                .queryBuilder()

        qb.where(
            SpaceDao.Properties.BuildSpaceId.eq(spaceId),
            SpaceDao.Properties.TaskId.eq(taskId)
        )
        // detachAll clears the DAO's identity scope, so qb.list() builds entities from the
        // database rather than reusing cached instances.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session
            .spaceDao
            .detachAll()

        val spaceList: List<Space> = qb.list()
        // Only the first row matching both ids is returned.
        return if (spaceList.size > 0) {
            spaceList[0]
        } else {
            null
        }
    }

    fun saveStandard(list: List<StandardDetail>) {
        try {
            saveSpaceDataToDB(list)
            isResponseSuccess.value = true
        } catch (e: Exception) {
            failureMessage.value = "保存失败"
        }
    }

    private fun saveSpaceDataToDB(list: List<StandardDetail>) {
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session
            .standardDetailDao
            .updateInTx(list);
        // Clearing the session drops cached entities, so later queries read the rows that were
        // just updated.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
            .session.clear();
    }
}
