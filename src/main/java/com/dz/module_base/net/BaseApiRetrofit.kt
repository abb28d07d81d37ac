/*
 * Holds one Retrofit built on the environment path stored in PreferenceManager, with Gson
 * conversion and RxJava call adapters.
 */
package com.dz.module_base.net

import com.dz.module_base.manager.PreferenceManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The shared Retrofit on the server the user chose (PreferenceManager.getEnvironmentPath()).
 */
class BaseApiRetrofit private constructor() {
    lateinit var mRetrofit: Retrofit

    init {
        // Built once at construction; refreshData must be called again to pick up a changed path.
        refreshData()
    }

    /** Rebuilds the Retrofit on the current environment path, after an environment switch. */
    fun refreshData() {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        // Assigns a new Retrofit; services created from the previous one keep its base URL.
        mRetrofit = Retrofit.Builder()
            .baseUrl(PreferenceManager.getEnvironmentPath())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }

    companion object {
        @get:JvmName("instance")
        val instance: BaseApiRetrofit? by lazy { BaseApiRetrofit() }

        fun getInstance(): BaseApiRetrofit? = instance
    }
}
