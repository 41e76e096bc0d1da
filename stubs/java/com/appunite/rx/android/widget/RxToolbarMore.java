// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.android.widget;

import androidx.appcompat.widget.Toolbar;

import com.appunite.rx.android.internal.Preconditions;

import rx.Observable;
import rx.android.MainThreadSubscription;

public final class RxToolbarMore {
    private RxToolbarMore() {
    }

    /** Emits on each tap of the toolbar's navigation button; the toolbar holds one such listener. */
    public static Observable<Void> navigationClick(final Toolbar toolbar) {
        return Observable.create(subscriber -> {
            Preconditions.checkUiThread();
            toolbar.setNavigationOnClickListener(v -> {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            });
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    toolbar.setNavigationOnClickListener(null);
                }
            });
        });
    }
}
