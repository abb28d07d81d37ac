/*
 * Caches the home-module API proxy and rebuilds it from BaseApiRetrofit's Retrofit whenever no
 * proxy is cached or that Retrofit's base URL has changed.
 */
package com.dz.module_home.net

import com.dz.module_base.net.BaseApiRetrofit
import okhttp3.HttpUrl

object HomeApiRetrofit {
    private var mHomeApiService: HomeApiService? = null
    var baseUrl: HttpUrl? = null

    var requestService: HomeApiService?
        get() {
            if (mHomeApiService == null || baseUrl == null || baseUrl != BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()) {
                baseUrl = BaseApiRetrofit.getInstance()!!.mRetrofit.baseUrl()
                mHomeApiService =
                    BaseApiRetrofit.getInstance()!!.mRetrofit.create(HomeApiService::class.java)
            }
            return mHomeApiService
        }
        set(requestService) {
            // A service set here is replaced on the next read if baseUrl is null or no longer
            // matches.
            mHomeApiService = requestService
        }
}
