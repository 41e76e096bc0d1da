// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.operators;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;

public final class MoreOperators {
    private static final long CACHE_MILLIS = TimeUnit.MINUTES.toMillis(5);

    private MoreOperators() {
    }

    /** Subscribes to the source at once and again on each refresh emission, dropping the previous run. */
    public static <T> Observable.Transformer<T, T> refresh(final Observable<Object> refreshObservable) {
        return source -> refreshObservable.startWith(new Object()).switchMap(ignore -> source);
    }

    /**
     * Shares one run of the source and replays its last value; once that value is older than
     * five minutes (by the scheduler's clock), the next subscriber runs the source again.
     */
    public static <T> Observable.Transformer<T, T> cacheWithTimeout(final Scheduler scheduler) {
        return source -> {
            final Object lock = new Object();
            final Observable<T>[] cached = new Observable[1];
            final long[] loadedAt = new long[1];
            return Observable.defer(() -> {
                synchronized (lock) {
                    if (cached[0] == null || scheduler.now() - loadedAt[0] > CACHE_MILLIS) {
                        cached[0] = source.replay(1).autoConnect();
                        loadedAt[0] = scheduler.now();
                    }
                    return cached[0];
                }
            });
        };
    }
}
