/*
 * Builds the rows of a bottom sheet that shows arrival times for one selected stop, and wires up
 * the favourite, alert, opposite-stop and save/clear-state actions. The selected stop feeds one
 * shared stream that loads the stop's info and turns it into a header, one row per ETA and an
 * optional opposite-stop row. That stream starts with ProgressError, is observed on the UI
 * scheduler and is replayed, so the list, progress and error outputs all share one upstream.
 * Favourite toggling and state saving run only while the CompositeSubscription from subscription
 * is held.
 */
package com.pelvitro.iu.details

import arrow.core.Either
import arrow.core.getOrElse
import arrow.core.none
import arrow.core.some

import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.dagger.UiScheduler
import com.pelvitro.iu.buses.BusDaoNew
import com.pelvitro.iu.dagger.FragmentScope
import com.pelvitro.iu.favorites.FavouritesDao
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.ProgressError
import com.pelvitro.iu.helpers.errorOrEmptyObservable
import com.pelvitro.iu.helpers.plusIf
import com.pelvitro.iu.helpers.switchMapRight
import com.pelvitro.iu.map.EmptyItem
import com.pelvitro.iu.map.HeaderItem
import com.pelvitro.iu.map.OppositeStopItem
import com.pelvitro.iu.map.StopInfoItem
import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.routes.RoutesDaoNew
import com.pelvitro.iu.routes.RoutesHelper

import javax.inject.Inject
import javax.inject.Named

import rx.Observable
import rx.Observer
import rx.Scheduler
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

@FragmentScope
class RouteDetailsStopsBottomDialogPresenter @Inject
constructor(stopsDao: StopsDaoNew,
            routesDao: RoutesDaoNew,
            favouritesDao: FavouritesDao,
            routeDetailsStateHolder: RouteDetailsStateHolder,
            busDao: BusDaoNew,
            @UiScheduler uiScheduler: Scheduler,
            @Named("routeColor") val routeColor: Int,
            @Named("stopClickObservable") stopClickObservable: Observable<Stop>,
            @Named("bottomSheetHeightObservable") val bottomSheetHeightObservable: Observable<Double>) {

    private val likeClickSubject = PublishSubject.create<Stop>()
    private val alertClickSubject = PublishSubject.create<Stop>()
    private val showOppositeStopClickSubject = PublishSubject.create<Int>()
    private val saveStateSubject = PublishSubject.create<Unit>()
    private val clearStateSubject = PublishSubject.create<Unit>()

    // clicked stops, the opposite stops whose row is tapped, plus the stop restored once from the
    // saved state
    private val selectedStopObservable = Observable.merge(stopClickObservable,
            showOppositeStopClickSubject.switchMap { id -> stopsDao.allStopsMapObservable.take(1).map { it.getValue(id) } },
            routeDetailsStateHolder.stateObservable
                    .take(1)
                    .switchMap { state -> state.fold({ Observable.empty<Stop>() }, { Observable.just(it) }) }
    ).replay(1).refCount()

    // switchMap drops the load for the previous stop as soon as another stop is selected.
    private val stopInfoAdapterItemsObservable: Observable<Either<DefaultError, List<BaseAdapterItem>>> = selectedStopObservable.switchMap { stop ->
        stopsDao.stopInfoOrErrorObservable(stop.id)
                .switchMapRight { eta ->
                    val routesMapObservable = routesDao.turnedOnRoutesObservable
                            .map { it.associate { route -> route.id to route } } // here there is id to route (not stop to route)
                    // take(1) uses only the first snapshot of all stops, so later changes to the
                    // stop map do not rebuild the rows.
                    val allStopsObservable = stopsDao.allStopsMapObservable
                            .take(1)

                    // Rows are rebuilt each time the set of turned-on routes changes.
                    Observable.combineLatest(routesMapObservable, allStopsObservable) { routesMap, stopsMap ->
                        val etas = eta.etas.etas
                        // Its return value is unused; the rows below are built from etas as it
                        // stands after this call.
                        RoutesHelper.sortEtasByAvg(etas, routesMap)

                        // The favourite and alert streams are handed to the header unresolved, so
                        // the header can update without rebuilding the list.
                        val favoriteStopObservable = favouritesDao.favouriteStopsObservable
                                .map { list -> list.any { it.id == stop.id } }
                        // When the bus system Option is empty, alerts default to false.
                        val alerts = busDao.busSystemObservable
                                .map { system -> system.map { it.alerts }.getOrElse { false } }

                        listOf<BaseAdapterItem>()
                                .plus(HeaderItem(stop, favoriteStopObservable, alerts, likeClickSubject, alertClickSubject))
                                .plus(etas.filter { routesMap.containsKey(it.route) }
                                        .map {
                                            // getValue cannot throw here, because the filter above
                                            // keeps only ETAs whose route is in routesMap.
                                            val route = routesMap.getValue(it.route)
                                            StopInfoItem(route.id, route.color, route.name, route.short_name, RoutesHelper.avgToString(it.avg))
                                        }
                                        .let {
                                            // If every ETA belongs to a route that is turned off,
                                            // for example, the list is empty and one EmptyItem in
                                            // the route colour is shown instead.
                                            if (it.isNotEmpty()) it else listOf(EmptyItem(routeColor))
                                        })
                                .plusIf(OppositeStopItem(stop.buddy, showOppositeStopClickSubject)) { stopsMap.containsKey(stop.buddy) }
                    }
                }
    }.startWith(Either.left(ProgressError))
            .observeOn(uiScheduler).replay(1).refCount()

    // Both progress and errors map to an empty list, so old rows clear while a new stop loads or
    // fails.
    val stopInfoObservable: Observable<List<BaseAdapterItem>> = stopInfoAdapterItemsObservable
            .map { it.fold({ listOf<BaseAdapterItem>() }, { it }) }
    // True only for the initial ProgressError; data and any other error hide the progress.
    val progressVisibilityObservable: Observable<Boolean> = stopInfoAdapterItemsObservable
            .map { it.fold({ it == ProgressError }, { false }) }
    val stopAlertClickObservable: Observable<Int> = alertClickSubject.map { it.id }
    val stopInfoErrorObservable: Observable<DefaultError> = stopInfoAdapterItemsObservable.errorOrEmptyObservable()
    // Emits whether the tapped stop is now a favourite, with its name, and keeps emitting on later
    // favourite changes until the next tap.
    val likeClickObservable: Observable<Pair<Boolean, String>> = likeClickSubject
            .switchMap { stop ->
                favouritesDao.favouriteStopsObservable
                        .map { it.contains(stop) to stop.name }
            }

    // Pushes here have an effect only while the subscription below is active.
    val saveStateObserver: Observer<Unit> = saveStateSubject
    val clearStateObserver: Observer<Unit> = clearStateSubject

    // Each call builds a new CompositeSubscription. A save before any stop is selected emits
    // nothing, because withLatestFrom needs a stop, and a clear saves none().
    val subscription: () -> CompositeSubscription = {
        CompositeSubscription(
                likeClickSubject.switchMap { favouritesDao.addOrRemoveStop(it) }.subscribe(),
                saveStateSubject.withLatestFrom(selectedStopObservable) { _, stop -> stop }
                        .switchMap { stop -> routeDetailsStateHolder.saveStateObservable(stop.some()) }
                        .subscribe(),
                clearStateSubject.switchMap { routeDetailsStateHolder.saveStateObservable(none()) }.subscribe()
        )
    }

}
