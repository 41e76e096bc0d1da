/*
 * Forwards each fused-location result into an RxJava emitter, passing on only the result's most
 * recent location.
 */
package com.pelvitro.iu.helpers;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import rx.Emitter;

class LocationUpdatesCallback extends LocationCallback {

    final RxLocation rxLocation;
    final Emitter emitter;

    LocationUpdatesCallback(final RxLocation rxLocation, final Emitter emitter) {
        this.rxLocation = rxLocation;
        this.emitter = emitter;
    }

    @Override
    public void onLocationResult(final LocationResult locationResult) {
        // Any other locations in the same result are dropped.
        emitter.onNext(locationResult.getLastLocation());
    }

}
