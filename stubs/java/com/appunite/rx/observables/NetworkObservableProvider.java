// Stand-in for com.appunite.rx (rx-android helpers), which no registry serves: written from the calls this app makes.
package com.appunite.rx.observables;

import rx.Observable;

/** Whether the device is online: the current state first, then each change. */
public interface NetworkObservableProvider {
    Observable<Boolean> networkObservable();
}
