/*
 * Holds an observable audit status value and has no behaviour of its own.
 */
package com.evlevia.module_equipment_management.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.viewModel.BaseViewModel

class SpecialTaskViewModel : BaseViewModel() {
    var auditStatus = MutableLiveData<Int>()
}
