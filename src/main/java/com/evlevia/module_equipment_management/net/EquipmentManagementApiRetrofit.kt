package com.evlevia.module_equipment_management.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

object EquipmentManagementApiRetrofit {
    var baseUrl: HttpUrl? = null
    private var service: EquipmentManagementApiService? = null

    /** The property form of getRequestService() that most callers use. */
    val requestService: EquipmentManagementApiService?
        @JvmName("requestService") get() = getRequestService()

    // Recreates the service whenever the shared Retrofit base URL has changed
    fun getRequestService(): EquipmentManagementApiService? {
        // The `!!` calls throw if BaseApiRetrofit has no instance yet.
        if (service == null || baseUrl == null || baseUrl != BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()) {
            baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
            service =
                BaseApiRetrofit.getInstance()!!.mRetrofit.create(EquipmentManagementApiService::class.java)
        }
        return service
    }

    /**
     * A service set here is replaced on the next get if baseUrl is null or differs from the shared
     * Retrofit's.
     */
    fun setRequestService(mRequestService: EquipmentManagementApiService?) {
        service = mRequestService
    }
}
