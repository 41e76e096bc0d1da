/*
 * Singleton Dagger graph of app-wide objects, built with AppModule in MainApplication. A component
 * that depends on it sees only the bindings listed here. A new shared service must therefore be
 * added to this interface before a screen's graph can inject it.
 */
package com.pelvitro.iu.dagger

import android.content.Context
import com.appunite.rx.dagger.NetworkScheduler
import com.appunite.rx.dagger.UiScheduler
import com.pelvitro.iu.buses.BusDaoNew
import com.pelvitro.iu.deeplink.DeeplinkDao
import com.pelvitro.iu.details.RouteDetailsStateHolder
import com.pelvitro.iu.details.StopsDaoNew
import com.pelvitro.iu.favorites.FavouritesDao
import com.pelvitro.iu.favorites.FavouritesStateHolder
import com.pelvitro.iu.feedback.FeedbackDao
import com.pelvitro.iu.helpers.BusSystemColorParser
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.routes.RoutesDaoNew
import com.pelvitro.iu.storage.UserPreferences
import com.pelvitro.iu.system.SystemDaoNew
import dagger.Component
import javax.inject.Singleton
import rx.Scheduler

/**
 * The app-wide graph; the screens' components depend on it.
 */
@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun context(): Context

    /**
     * The qualifier selects AppModule's io scheduler; the UI one below is the main thread.
     */
    @NetworkScheduler
    fun networkScheduler(): Scheduler

    @UiScheduler
    fun uiScheduler(): Scheduler

    fun retrofitCreator(): RetrofitCreator

    fun busSystemColorParser(): BusSystemColorParser

    fun userPreferences(): UserPreferences

    fun systemDao(): SystemDaoNew

    fun routesDao(): RoutesDaoNew

    fun busDao(): BusDaoNew

    fun stopsDao(): StopsDaoNew

    fun favouritesDao(): FavouritesDao

    fun feedbackDao(): FeedbackDao

    fun deeplinkDao(): DeeplinkDao

    fun favouritesStateHolder(): FavouritesStateHolder

    /**
     * RouteDetailsStateHolder is scoped as a singleton, so the instance given here outlives each
     * screen's graph.
     */
    fun routeDetailsStateHolder(): RouteDetailsStateHolder
}
