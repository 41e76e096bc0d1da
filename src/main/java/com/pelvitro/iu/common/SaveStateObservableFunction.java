/*
 * Function, callable from Kotlin, that gives for a state an Observable which pushes the state into
 * the holder's subject when subscribed and then emits Unit. fromCallable defers the push, so
 * nothing is saved until subscription, and each new subscription pushes the state again.
 */
package com.pelvitro.iu.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rx.Observable;

/**
 * Puts a state into its holder when subscribed. Written in Java so that, in the holder's package,
 * it reaches the holder's protected subject.
 */
class SaveStateObservableFunction<T> implements Function1<T, Observable<Unit>> {
    private final SaveStateHolder<T> holder;

    SaveStateObservableFunction(SaveStateHolder<T> holder) {
        this.holder = holder;
    }

    @Override
    public Observable<Unit> invoke(final T state) {
        return Observable.fromCallable(() -> {
            holder.getStateHolderSubject().onNext(state);
            return Unit.INSTANCE;
        });
    }
}
