package com.dz.module_work_order.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

object WorkOrderApiRetrofit {
    var baseUrl: HttpUrl? = null
    /**
     * A value assigned here is replaced on the next read unless baseUrl already equals the shared
     * Retrofit's base url.
     */
    @get:JvmName("requestServiceValue")
    var requestService: WorkOrderApiService? = null
        get() {
            // Recreate the service whenever the shared Retrofit base url has changed
            if (field == null || baseUrl == null || baseUrl != BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl())
            {
                // The !! calls throw if BaseApiRetrofit has no instance yet.
                baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
                field = BaseApiRetrofit.getInstance()!!.mRetrofit.create(WorkOrderApiService::class.java)
            }
            return field
        }

    /** The getter form some callers use. */
    fun getRequestService(): WorkOrderApiService? = requestService

}
