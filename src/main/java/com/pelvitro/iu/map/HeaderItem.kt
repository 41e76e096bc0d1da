/*
 * Adapter item for a stop's header. It carries the favourite and alert state streams and sends
 * clicks to shared subjects, passing the stop.
 */
package com.pelvitro.iu.map

import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.universaladapter.KotlinBaseAdapterItem
import rx.Observable
import rx.subjects.PublishSubject

data class HeaderItem(val stop: Stop,
                      val stopInFavouritesObservable: Observable<Boolean>,
                      val alertsEnabledObservable: Observable<Boolean>,
                      private val favouriteClickSubject: PublishSubject<Stop>,
                      private val alertClickSubject: PublishSubject<Stop>) : KotlinBaseAdapterItem<Int> {

    override fun itemId(): Int = stop.id

    /**
     * Nothing is sent until the returned observable is subscribed, and each subscription pushes
     * the stop once.
     */
    fun favouriteClickObservable(): Observable<Unit> = Observable.fromCallable {
        favouriteClickSubject.onNext(stop)
    }

    fun alertClickObservable(): Observable<Unit> = Observable.fromCallable {
        alertClickSubject.onNext(stop)
    }
}
