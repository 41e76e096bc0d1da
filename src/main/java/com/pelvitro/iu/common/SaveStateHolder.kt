/*
 * Keeps the latest state in a BehaviorSubject shared through stateObservable, while
 * saveStateObservable comes from SaveStateObservableFunction built on this holder.
 */
package com.pelvitro.iu.common

import rx.Observable
import rx.subjects.BehaviorSubject

open class SaveStateHolder<T> {

    protected val stateHolderSubject: BehaviorSubject<T> = BehaviorSubject.create()

    val saveStateObservable: (T) -> Observable<Unit> = SaveStateObservableFunction(this)

    val stateObservable: Observable<T> = this.stateHolderSubject.replay(1).refCount()

}
