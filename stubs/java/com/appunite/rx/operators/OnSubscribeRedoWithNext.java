// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.operators;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public final class OnSubscribeRedoWithNext {
    private OnSubscribeRedoWithNext() {
    }

    /**
     * Runs the source and hands its values to the handler; each emission of the handler's
     * observable subscribes to the source again, dropping the previous run.
     */
    public static <T> Observable<T> repeat(final Observable<T> source,
                                           final Func1<Observable<T>, Observable<?>> handler) {
        return Observable.defer(() -> {
            final PublishSubject<T> values = PublishSubject.create();
            return Observable.merge(handler.call(values).map(o -> (Object) o), Observable.just(new Object()))
                    .switchMap(ignore -> source.doOnNext(values::onNext));
        });
    }
}
