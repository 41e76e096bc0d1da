/*
 * Builds a service from each system the user preferences emit, loads every stop through it, and
 * shares the latest result with all subscribers as a list, an id map and an optional error.
 * Arrival estimates for one stop go through the same current service. Per-route views come from a
 * cache keyed by Route, and each one filters and orders the shared stop list.
 */
package com.pelvitro.iu.details

import arrow.core.Either
import arrow.core.Option
import com.appunite.rx.dagger.NetworkScheduler
import com.appunite.rx.dagger.UiScheduler
import com.appunite.rx.observables.NetworkObservableProvider
import com.pelvitro.iu.helpers.Cache
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.optionalErrorObservable
import com.pelvitro.iu.helpers.refresh
import com.pelvitro.iu.helpers.repeatOnErrorOrNetwork
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.model.Route
import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.service.DoubleMapService
import com.pelvitro.iu.service.EtaResponse
import com.pelvitro.iu.storage.UserPreferences
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.Scheduler
import rx.Single
import rx.subjects.PublishSubject

@Singleton
class StopsDaoNew @Inject constructor(
        retrofitCreator: RetrofitCreator,
        @NetworkScheduler networkScheduler: Scheduler,
        @UiScheduler uiScheduler: Scheduler,
        userPreferences: UserPreferences,
        networkObservableProvider: NetworkObservableProvider
) {

    private val refreshSubject: PublishSubject<Any> = PublishSubject.create()
    private val cache: Cache<Route, StopsForRouteDao>
    private val serviceObservable: Observable<DoubleMapService>
    private val stopsObservable: Observable<Either<DefaultError, List<Stop>>>
    val allStopsObservable: Observable<List<Stop>>
    val allStopsMapObservable: Observable<Map<Int, Stop>>
    val stopsErrorObservable: Observable<Option<DefaultError>>
    val stopInfoOrErrorObservable: (Int) -> Observable<Either<DefaultError, EtaResponse>>
    val removeStopsFromFavourites: (Set<Stop>) -> Single<Unit>
    private val networkScheduler: Scheduler

    init {
        this.networkScheduler = networkScheduler

        // The cache creates a StopsForRouteDao through load when asked for a Route, so routesDao
        // never builds one itself.
        this.cache = Cache(object : Cache.CacheProvider<Route, StopsForRouteDao> {
            override fun load(key: Route): StopsForRouteDao {
                return StopsForRouteDao(key)
            }
        })

        // A new service is created for each emitted system, and replay(1) with refCount lets the
        // stop list and the estimate calls share it, with late subscribers getting the most recent
        // service.
        this.serviceObservable = userPreferences.systemObservable
                .map { system -> retrofitCreator.createService(system) }
                .replay(1)
                .refCount()

        // The stops request runs on the network scheduler and is wrapped into an Either. The
        // outcome is delivered on the UI scheduler, and the latest one is replayed to new
        // subscribers.
        this.stopsObservable = serviceObservable
                .flatMap { service ->
                    service.stops
                            .subscribeOn(networkScheduler)
                            .toEither()
                }
                .refresh(refreshSubject.throttleFirst(5, TimeUnit.SECONDS, uiScheduler))
                .repeatOnErrorOrNetwork(networkObservableProvider, uiScheduler)
                .observeOn(uiScheduler)
                .replay(1)
                .refCount()

        this.allStopsObservable = stopsObservable.successOrEmptyObservable()
                .replay(1)
                .refCount()

        // associateBy keeps the last stop for a repeated id, so two stops with id 3 leave only the
        // later one in the map.
        this.allStopsMapObservable = stopsObservable.successOrEmptyObservable()
                .map { it.associateBy { it.id } }
                .replay(1)
                .refCount()

        this.stopsErrorObservable = stopsObservable.optionalErrorObservable()

        // Each call builds a fresh request per service emission and replays nothing, so every
        // subscriber triggers its own network call.
        this.stopInfoOrErrorObservable = { stopId ->
            serviceObservable.flatMap { service ->
                service.getEta(stopId)
                        .subscribeOn(networkScheduler)
                        .toEither()
            }
        }

        // fromCallable defers the work, so the favourites are only changed once the Single is
        // subscribed.
        this.removeStopsFromFavourites = { stops ->
            Single.fromCallable {
                userPreferences.removeStopsFromFavourite(stops)
            }
        }
    }

    fun routesDao(route: Route): StopsForRouteDao = cache.get(route)

    /**
     * Same request as stopInfoOrErrorObservable, but a failure becomes an empty Option and the
     * error itself is dropped.
     */
    fun stopInfoObservable(stopId: Int): Observable<Option<EtaResponse>> =
            serviceObservable.flatMap { service ->
                service.getEta(stopId)
                        .subscribeOn(networkScheduler)
                        .toEither()
                        .map { it.toOption() }
            }

    /**
     * Inner so it can read the outer allStopsObservable and network scheduler.
     */
    inner class StopsForRouteDao(route: Route) {

        val stopsForRouteObservable: Observable<List<Stop>>

        init {
            // Keeps only the route's stops, ordered as the route lists them
            this.stopsForRouteObservable = allStopsObservable
                    .subscribeOn(networkScheduler)
                    .map { stops ->
                        val index = route.stops.withIndex().associateBy({ it.value }, { it.index })
                        // With route stops [7, 2, 5] and loaded ids {2, 5, 7, 9}, the index is
                        // {7:0, 2:1, 5:2}. Stop 9 is removed, and the result is ordered 7, 2, 5.
                        // An id listed twice in the route keeps its last position.
                        stops.filter { it.id in route.stops }.sortedBy { index[it.id] }
                    }
        }
    }
}
