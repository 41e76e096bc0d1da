// Stand-in for RxBinding's support-v4 RxSwipeRefreshLayout, served only for the old support library:
// the same calls on androidx's SwipeRefreshLayout.
package com.jakewharton.rxbinding.support.v4.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appunite.rx.android.internal.Preconditions;

import rx.Observable;
import rx.android.MainThreadSubscription;
import rx.functions.Action1;

public final class RxSwipeRefreshLayout {
    private RxSwipeRefreshLayout() {
    }

    /** Emits each time the user pulls to refresh. */
    public static Observable<Void> refreshes(final SwipeRefreshLayout view) {
        return Observable.create(subscriber -> {
            Preconditions.checkUiThread();
            view.setOnRefreshListener(() -> {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            });
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setOnRefreshListener(null);
                }
            });
        });
    }

    public static Action1<? super Boolean> refreshing(final SwipeRefreshLayout view) {
        return view::setRefreshing;
    }
}
