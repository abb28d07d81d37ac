/*
 * Loads the detail of one special plan by id and sends pass, reject and countersign actions for
 * it. Each request first reads id and does nothing when it is null or Int.MIN_VALUE, so id must be
 * set before any call. Each successful action sets done and calls getDetail again, so detail shows
 * the new state. pass also runs the caller's success callback before that fetch. reject picks its
 * operateType from the detail already loaded, so it depends on an earlier getDetail result.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData
import com.dz.module_base.viewModel.BaseViewModel
import com.evlevia.module_equipment_management.bean.FirstAuditorInfo
import com.evlevia.module_equipment_management.bean.SpecialPlanDetail
import com.evlevia.module_equipment_management.net.EquipmentManagementApiRetrofit

class PlanAuditDetailVM : BaseViewModel() {


    var detail = MutableLiveData<SpecialPlanDetail>()

    var id: Int? = null

    var isResponseSuccess = MutableLiveData<Boolean>()

    /**
     * Set true after a successful pass, reject or countersign. Nothing in this class sets it back
     * to false.
     */
    var done: Boolean = false

    /**
     * 获取详情 id
     */
    fun getDetail() {
        val id = id ?: return
        // Int.MIN_VALUE is treated the same as a missing id.
        if (id == Int.MIN_VALUE) {
            return
        }
        val map = hashMapOf(Pair("id", id))
        request(EquipmentManagementApiRetrofit.requestService!!.detailPlanSpecial(map), {
            failureMessage.value = it
        }, {
            isResponseSuccess.value = true
            // A null body keeps the previous detail, although isResponseSuccess has already been
            // set.
            if (it.data == null) {
                return@request
            }
            detail.value = it.data
        })
    }

    fun pass(sign: Boolean, auditor: FirstAuditorInfo?, opinion: String?, success: () -> Unit) {
        val id = id ?: return
        if (id == Int.MIN_VALUE) {
            return
        }
        // sign is sent as 1 or 0, and a null auditor sends empty strings for signerId and
        // signerName.
        val map = hashMapOf(
            Pair("id", id),
            Pair("sign", if (sign) 1 else 0),
            Pair("signerId", auditor?.id ?: ""),
            Pair("signerName", auditor?.name ?: ""),
        )
        // A null or empty opinion leaves the signOpinion key out of the request.
        if (!opinion.isNullOrEmpty()) {
            map["signOpinion"] = opinion
        }
        request(EquipmentManagementApiRetrofit.requestService!!.passAuditPlanSpecial(map), {
            failureMessage.value = it
        }, {
            isResponseSuccess.value = true
            done = true
            success()
            getDetail()
        })
    }

    /**
     * 审核驳回
     * operateType：有审核按钮时为 4，有会签按钮时为 6，否则不传
     */
    fun reject(rejectOpinion: String) {
        val id = id ?: return
        if (id == Int.MIN_VALUE) {
            return
        }
        var operateType = 0
        if (detail.value?.auditButton == true) {
            operateType = 4
        }
        else if (detail.value?.signButton == true) {
            operateType = 6
        }
        val map = hashMapOf(
            Pair("id", id),
            Pair("rejectOpinion", rejectOpinion)
        )
        if (operateType != 0) {
            map["operateType"] = operateType
        }
        request(EquipmentManagementApiRetrofit.requestService!!.rejectAuditPlanSpecial(map), {
            failureMessage.value = it
        }, {
            isResponseSuccess.value = true
            done = true
            getDetail()
        })
    }

    /**
     * 会签
     */
    fun signAudit() {
        val id = id ?: return
        if (id == Int.MIN_VALUE) {
            return
        }
        val map = hashMapOf(
            Pair("id", id)
        )
        request(EquipmentManagementApiRetrofit.requestService!!.signAuditPlanSpecial(map), {
            failureMessage.value = it
        }, {
            isResponseSuccess.value = true
            done = true
            getDetail()
        })
    }

    fun updatePushRecordStatus(pushRecordId: String) {
        val map = hashMapOf<String, Any>()
        val arrayList = arrayListOf<Int>()
        // toInt throws NumberFormatException on non-numeric input; for example, "12" sends ids
        // [12].
        arrayList.add(pushRecordId.toInt())
        map["ids"] = arrayList
        // The success callback is empty, so only a failure reaches the view through
        // failureMessage.
        request(EquipmentManagementApiRetrofit.requestService!!.updatePushRecordStatus(map), {
            failureMessage.value = it
        }, {})
    }
}
