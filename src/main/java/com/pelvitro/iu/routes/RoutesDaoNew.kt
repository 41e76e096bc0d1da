/*
 * Loads the routes of whichever system is chosen and loads again on each change of system.
 */
package com.pelvitro.iu.routes

import com.appunite.rx.dagger.NetworkScheduler
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.model.Route
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.storage.UserPreferences
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.Scheduler

/**
 * The chosen system's routes. Nothing in the app turns a route off, so all of them are on.
 */
@Singleton
class RoutesDaoNew @Inject constructor(retrofitCreator: RetrofitCreator,
                                       @NetworkScheduler networkScheduler: Scheduler,
                                       userPreferences: UserPreferences) {

    /**
     * switchMap drops the request of a system that is no longer chosen. replay(1).refCount()
     * shares one upstream among all subscribers and gives late ones the last list. It disconnects
     * once every subscriber has left, and the next subscriber starts a new load.
     */
    val turnedOnRoutesObservable: Observable<List<Route>> = userPreferences.systemObservable
            .switchMap { system ->
                retrofitCreator.createService(system).routes
                        .subscribeOn(networkScheduler)
                        .toEither()
            }
            .successOrEmptyObservable()
            .replay(1)
            .refCount()
}
