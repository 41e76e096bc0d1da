/*
 * Activity-scoped presenter for one route: it turns the stops DAO's stream for that route into
 * adapter items and collects the stop taps.
 */
package com.pelvitro.iu.details

import com.appunite.rx.android.adapter.BaseAdapterItem
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.model.Route
import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.universaladapter.KotlinBaseAdapterItem
import javax.inject.Inject
import javax.inject.Named
import rx.Observable
import rx.Observer
import rx.subjects.BehaviorSubject

/**
 * A route's stops in route order; the last stop tapped is replayed, so that the sheet opened by a
 * tap shows that stop.
 */
@ActivityScope
class RouteDetailsPresenterNew @Inject constructor(route: Route,
                                                   stopsDao: StopsDaoNew,
                                                   @Named("routeColor") routeColor: Int) {

    private val stopClickSubject = BehaviorSubject.create<Stop>()

    val stopClickObservable: Observable<Stop> = stopClickSubject

    /**
     * Each stop's position sets the line ends: with three stops, index 0 is first and index 2 is
     * last, and a single stop is both.
     */
    val routeStopsObservable: Observable<List<BaseAdapterItem>> = stopsDao.routesDao(route).stopsForRouteObservable
            .map { stops -> stops.mapIndexed { index, stop -> RouteStopItem(stop, routeColor, index == 0, index == stops.lastIndex, stopClickSubject) } }

    data class RouteStopItem(val stop: Stop,
                             val color: Int,
                             val isFirst: Boolean,
                             val isLast: Boolean,
                             private val stopClickObserver: Observer<Stop>) : KotlinBaseAdapterItem<Int> {
        override fun itemId(): Int = stop.id

        /**
         * Subscribing pushes this stop into the presenter's subject, which the item only holds as
         * an Observer.
         */
        fun clickObservable(): Observable<Unit> = Observable.fromCallable { stopClickObserver.onNext(stop) }
    }
}
