/*
 * Caches a release API service built from the shared base Retrofit, together with that Retrofit's
 * base URL. getRequestService rebuilds the service when nothing is cached or the shared base URL
 * has changed, so the service it returns always matches the current base URL.
 */
package com.dz.module_release_management.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

/**
 * description: 放行Retrofit实现类
 */
object ReleaseManagementApiRetrofit {
    var baseUrl: HttpUrl? = null

    private var requestService: ReleaseManagementApiService? = null

    /** Callers use the getter form. */
    fun getRequestService(): ReleaseManagementApiService? {
            if (requestService == null ||
                baseUrl == null ||
                baseUrl != BaseApiRetrofit.instance!!.mRetrofit.baseUrl()
            ) {
                baseUrl = BaseApiRetrofit.instance!!.mRetrofit.baseUrl()
                requestService = BaseApiRetrofit.instance!!
                    .mRetrofit.create(ReleaseManagementApiService::class.java)
            }
            return requestService
        }
}
