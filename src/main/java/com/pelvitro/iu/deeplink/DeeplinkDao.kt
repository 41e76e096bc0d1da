/*
 * Provides a singleton stream of bus system abbreviations fetched from BusSystemsService on the
 * network scheduler. Failures are wrapped into Either as DefaultError values, and the result is
 * cached through cacheWithTimeout.
 */
package com.pelvitro.iu.deeplink

import arrow.core.Either

import com.appunite.rx.dagger.NetworkScheduler
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.cacheWithTimeout
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.service.BusSystemsService

import javax.inject.Inject
import javax.inject.Singleton

import rx.Observable
import rx.Scheduler

@Singleton
class DeeplinkDao @Inject constructor(
        service: BusSystemsService,
        @NetworkScheduler networkScheduler: Scheduler) {

    /**
     * Each system in the response contributes its abbr, in response order.
     */
    val systemsAbbrObservable: Observable<Either<DefaultError, List<String>>>

    init {

        // get bus systems
        systemsAbbrObservable = service.getSystems()
                .subscribeOn(networkScheduler)
                .map { it.map { system -> system.abbr } }
                .toEither()
                .cacheWithTimeout(networkScheduler)
    }
}
