/*
 * Dagger bindings that need the application context or a fixed choice: the schedulers, the default
 * system colour, the network state provider, Gson and the bus systems service.
 */
package com.pelvitro.iu.dagger

import android.content.Context
import androidx.core.content.ContextCompat
import com.appunite.rx.dagger.NetworkScheduler
import com.appunite.rx.dagger.UiScheduler
import com.appunite.rx.observables.NetworkObservableProvider
import com.appunite.rx.observables.NetworkObservableProviderImpl
import com.google.gson.Gson
import com.pelvitro.iu.R
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.service.BusSystemsService
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@Module
class AppModule(private val context: Context) {

    @Provides
    fun context(): Context = context

    @Provides
    @NetworkScheduler
    fun networkScheduler(): Scheduler = Schedulers.io()

    @Provides
    @UiScheduler
    fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    @Provides
    @Named("defaultSystemColor")
    fun defaultSystemColor(): Int = ContextCompat.getColor(context, R.color.default_system_color)

    @Provides
    @Singleton
    fun networkObservableProvider(): NetworkObservableProvider = NetworkObservableProviderImpl(context)

    @Provides
    @Singleton
    fun gson(): Gson = Gson()

    /**
     * The server's address is a setting: the server_url resource, or the iu.server_url system
     * property where one is given.
     */
    @Provides
    @Singleton
    fun busSystemsService(retrofitCreator: RetrofitCreator): BusSystemsService =
            retrofitCreator.create(System.getProperty("iu.server_url") ?: context.getString(R.string.server_url))
                    .create(BusSystemsService::class.java)
}
