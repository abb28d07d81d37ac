/*
 * Loads a task's standards from the local database, groups them by type, and writes the edited
 * entries back. getProjectStandardFromDB must run first, with taskId set, because
 * saveStandardIntoDB reads standardTypeList and fails while it is unset. Both methods build an Rx
 * observable and pass it to request, which sends results to standardTypeList or isResponseSucceed
 * and errors to failureMessage.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.base.BaseResponse
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.equipment.Standard
import com.evlevia.module_equipment_management.utils.TaskManager

class ProjectStandardViewModel : BaseViewModel() {

    var taskId: Long? = null
    var isActive = false
    val standardTypeList = MutableLiveData<HashMap<Int, ArrayList<Standard>>>()
    var isResponseSucceed = MutableLiveData<BaseResponse<Any?>>()
    var fragmentType = 1

    fun getProjectStandardFromDB() {
        val observable = rx.Observable.create<List<Standard>> {
            it.onNext(TaskManager.getStandardList(taskId!!, 1))
        }.map {
            val temMap: HashMap<Int, ArrayList<Standard>> = HashMap()
            for (standard in it) {
                // Types 1 and 2 are left out of the map, so saveStandardIntoDB never writes them
                // back.
                if (standard.type == 1 || standard.type == 2) {
                    continue
                }
                if (temMap[standard.type] == null) {
                    // The first standard of each type creates its list, so kept entries need a
                    // non-null type to pass type!!.
                    temMap[standard.type!!] = ArrayList()
                }
                temMap[standard.type]?.add(standard)
            }
            return@map temMap
        }
        this.request(observable,
            {
                failureMessage.value = it
            },
            {
                standardTypeList.value = it
            })
    }

    fun saveStandardIntoDB() {
        val observable = rx.Observable.create<BaseResponse<Any?>> {
            val list = ArrayList<Standard>()
            val standards: List<ArrayList<Standard>> = standardTypeList.value?.values?.toList()!!
            for (standardList in standards) {
                list.addAll(standardList)
            }
            // All grouped standards are updated in one transaction in the current user's database,
            // and no new rows are inserted.
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId())
                .getSession().standardDao.updateInTx(list)
            val result: BaseResponse<Any?> = BaseResponse()
            // A local success response is built so the save reports through the same success
            // callback shape as a server reply.
            result.code = "200"
            it.onNext(result)
        }
        this.request(observable,
            {
                failureMessage.value = it
            },
            {
                isResponseSucceed.value = it
            })
    }

}
