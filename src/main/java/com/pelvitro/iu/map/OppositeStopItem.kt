/*
 * Adapter item that sends its id to a shared subject when its click observable is subscribed.
 */
package com.pelvitro.iu.map

import com.pelvitro.iu.universaladapter.KotlinBaseAdapterItem
import rx.Observable
import rx.subjects.PublishSubject

data class OppositeStopItem(private val id: Int,
                            private val showOppositeStopClickSubject: PublishSubject<Int>) : KotlinBaseAdapterItem<Int> {

    fun itemClickedObservable(): Observable<Unit> = Observable.fromCallable {
        showOppositeStopClickSubject.onNext(id)
    }
    /**
     * The same id is used as the adapter item id.
     */
    override fun itemId(): Int = id
}
