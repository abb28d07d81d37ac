package com.evlevia.module_storage_room.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

object StorageRoomApiRetrofit {
    var baseUrl: HttpUrl? = null

    /**
     * The getter throws NullPointerException if BaseApiRetrofit.getInstance() is null. Otherwise
     * it never returns null, because it rebuilds the service whenever the shared base URL differs
     * from the one recorded.
     */
    @get:JvmName("requestServiceValue")
    var requestService: StorageRoomApiService? = null

        get() {
            // Recreate the service when the shared Retrofit base URL has changed
            if (field == null || baseUrl == null || baseUrl != BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()) {
                // The base URL is recorded together with the new service, so the next comparison
                // only triggers a rebuild after the shared URL changes.
                baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
                field = BaseApiRetrofit.getInstance()!!.mRetrofit.create(StorageRoomApiService::class.java)
            }
            return field
        }

    /** The getter form some view models call. */
    fun getRequestService(): StorageRoomApiService? = requestService
}
