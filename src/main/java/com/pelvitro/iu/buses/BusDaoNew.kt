/*
 * Builds shared Rx streams of buses, of the chosen bus system and of its color, all driven by the
 * system stored in user preferences. Each system emission is mapped to a request and flattened on
 * the network scheduler. It is then combined with an interval timer through refresh and shared
 * with replay(1).refCount(). The bus list and error streams are both split from that one shared
 * stream. The system stream starts with an empty option only when no system is stored when it is
 * subscribed.
 */
package com.pelvitro.iu.buses

import arrow.core.Either
import arrow.core.Option
import arrow.core.toOption

import com.appunite.rx.dagger.NetworkScheduler
import com.pelvitro.iu.helpers.BusSystemColorParser
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.errorOrEmptyObservable
import com.pelvitro.iu.helpers.refresh
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.model.Bus
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.network.AppConstants
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.storage.UserPreferences

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import rx.Observable
import rx.Scheduler

@Singleton
class BusDaoNew @Inject constructor(
    @NetworkScheduler networkScheduler: Scheduler,
    userPreferences: UserPreferences,
    busSystemColorParser: BusSystemColorParser,
    retrofitCreator: RetrofitCreator
) {

    val allBusesObservable: Observable<List<Bus>>
    val busErrorObservable: Observable<DefaultError>
    val busSystemObservable: Observable<Option<BusSystem>>
    val busSystemColorObservable: Observable<Int>

    /**
     * Single upstream for both allBusesObservable and busErrorObservable: replay(1).refCount()
     * keeps one request chain alive while anyone subscribes and hands the latest Either to late
     * subscribers.
     */
    private val busObservable: Observable<Either<DefaultError, List<Bus>>>

    init {

        val busRequestObservable = userPreferences
                .systemObservable
                .map(BusObservableMapper(retrofitCreator))
                .flatMap(BusObservableFlatMapper(networkScheduler))

        // Observable.interval waits a full period before its first tick, then keeps ticking at
        // that period until unsubscribed.
        val timerObservable = Observable.interval(AppConstants.SECONDS_BETWEEN_BUS_DOWNLOADS.toLong(), TimeUnit.SECONDS)
        // get buses
        busObservable = busRequestObservable
                .refresh(timerObservable)
                .replay(1)
                .refCount()

        // Replayed again after filtering, so a new subscriber gets the last value that passed
        // successOrEmptyObservable rather than the last raw Either.
        allBusesObservable = busObservable
                .successOrEmptyObservable()
                .replay(1)
                .refCount()

        // No extra replay here: a late subscriber still gets busObservable's replayed Either,
        // passed through errorOrEmptyObservable.
        busErrorObservable = busObservable
                .errorOrEmptyObservable()

        // get bus system: none until one is chosen, then each system chosen
        busSystemObservable = userPreferences.systemObservable.map { it.toOption() }
                .startWith(Observable.fromCallable { userPreferences.system.toOption() }.filter { it.isEmpty() })
                .replay(1)
                .refCount()

        // and get color
        busSystemColorObservable = busSystemObservable.map { busSystemColorParser.safeParseSystemColor(it) }
    }
}
