/*
 * Adapts getMapAsync into an Observable. Each subscription, made on the UI thread, requests the
 * map and emits it once the ready callback fires, unless the subscriber has already unsubscribed.
 */
package com.pelvitro.iu.helpers

import com.appunite.rx.android.internal.Preconditions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import rx.Observable
import rx.Subscriber
import rx.android.MainThreadSubscription

class MapObservable(private val mapFragment: SupportMapFragment) : Observable.OnSubscribe<GoogleMap> {
    override fun call(subscriber: Subscriber<in GoogleMap>) {
        Preconditions.checkUiThread()

        val callback = object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(googleMap)
                }
            }
        }

        // Each subscription issues its own request, so several subscribers each receive the map
        // through separate callbacks.
        mapFragment.getMapAsync(callback)

        subscriber.add(object : MainThreadSubscription() {
            override fun onUnsubscribe() {
            }
        })
    }
}
