/*
 * Builds a Retrofit client for a base URL, reading JSON with the shared Gson and returning calls
 * as Observables through the RxJava adapter. createService applies this to a system's url.
 */
package com.pelvitro.iu.network

import com.google.gson.Gson
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.service.DoubleMapService
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API of one bus system from the root its entry names.
 */
@Singleton
class RetrofitCreator @Inject constructor(private val gson: Gson) {

    fun createService(system: BusSystem): DoubleMapService = create(system.url).create(DoubleMapService::class.java)

    /**
     * A new Retrofit is built on every call; nothing is cached. Retrofit rejects a base URL whose
     * path does not end in "/".
     */
    fun create(baseUrl: String): Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
}
