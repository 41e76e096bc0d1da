/*
 * Shared state and actions of the favourite-stops screens, backed by FavouritesDao and the
 * turned-on routes. Delete mode and the checked stop ids live in BehaviorSubjects that start at
 * false and empty, so readers get the current value at once. Taps go through stopClicked, and
 * deleteChecked removes the checked stops and then clears the checks.
 */
package com.pelvitro.iu.favorites

import com.appunite.rx.dagger.UiScheduler
import com.pelvitro.iu.helpers.addOrRemove
import com.pelvitro.iu.model.Route
import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.routes.RoutesDaoNew
import javax.inject.Inject
import rx.Observable
import rx.Scheduler
import rx.Single
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * What both favourite-stops screens do: the liked stops with the routes that serve them, delete
 * mode, the checked stops, opening a stop and deleting the checked ones.
 */
class FavouriteStops @Inject constructor(private val favouritesDao: FavouritesDao, routesDao: RoutesDaoNew,
                                          @UiScheduler uiScheduler: Scheduler) {

    val deleteModeSubject: BehaviorSubject<Boolean> = BehaviorSubject.create(false)
    val checkedStopsSubject: BehaviorSubject<Set<Int>> = BehaviorSubject.create(emptySet())
    val openStopSubject: PublishSubject<Stop> = PublishSubject.create()

    /**
     * Each liked stop with the HTML list of the routes that serve it, on the UI thread; the stops
     * show before the routes come, with or without a chosen system.
     */
    val stopsWithRoutesObservable: Observable<List<Pair<Stop, String>>> = Observable.combineLatest(
            favouritesDao.favouriteStopsObservable, routesDao.turnedOnRoutesObservable.startWith(emptyList<Route>())) { stops, routes ->
        stops.map { stop -> stop to routesHtml(routes.filter { stop.id in it.stops }) }
    }.observeOn(uiScheduler).replay(1).refCount()

    /**
     * In delete mode a tap checks or unchecks the stop; otherwise it opens it.
     */
    fun stopClicked(stop: Stop) = if (deleteModeSubject.value) checkClicked(stop) else openStopSubject.onNext(stop)

    fun checkClicked(stop: Stop) = checkedStopsSubject.onNext(checkedStopsSubject.value.addOrRemove(stop.id))

    /**
     * distinctUntilChanged makes a row's stream emit only when that stop's own check changes.
     */
    fun isChecked(stop: Stop): Observable<Boolean> = checkedStopsSubject.map { stop.id in it }.distinctUntilChanged()

    /**
     * Removes the checked stops from the liked ones and clears the checks.
     */
    fun deleteChecked(): Single<Unit> = favouritesDao.favouriteStopsObservable.take(1).toSingle()
            .flatMap { stops -> favouritesDao.removeStopsFromFavourites(stops.filter { it.id in checkedStopsSubject.value }.toSet()) }
            .doOnSuccess { checkedStopsSubject.onNext(emptySet()) }

    /**
     * For example, a route with short name 7 and name Centre gives <b>7</b> Centre, joined to the
     * next one by <br>.
     */
    private fun routesHtml(routes: List<Route>) = routes.joinToString("<br>") { "<b>${it.short_name}</b> ${it.name}" }
}
