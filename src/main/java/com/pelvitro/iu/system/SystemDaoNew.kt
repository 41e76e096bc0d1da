/*
 * Fetches the list of bus systems once per subscription. The request runs on the network
 * scheduler, its result is wrapped as an Either with a DefaultError on the left, and it is
 * delivered on the UI scheduler.
 */
package com.pelvitro.iu.system

import arrow.core.Either
import com.appunite.rx.dagger.NetworkScheduler
import com.appunite.rx.dagger.UiScheduler
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.service.BusSystemsService
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.Scheduler

/**
 * The bus systems the server offers.
 */
@Singleton
class SystemDaoNew @Inject constructor(private val service: BusSystemsService,
                                       @NetworkScheduler private val networkScheduler: Scheduler,
                                       @UiScheduler private val uiScheduler: Scheduler) {

    /**
     * Each call builds a new stream and nothing is cached, so every subscriber triggers its own
     * request.
     */
    fun getBusSystemsObservable(): Observable<Either<DefaultError, List<BusSystem>>> =
            service.getSystems()
                    .subscribeOn(networkScheduler)
                    .toEither()
                    .observeOn(uiScheduler)
}
