/*
 * Cancellation hook for a location stream: when the emitter's subscriber unsubscribes, cancel
 * stops the fused provider from calling the given callback.
 */
package com.pelvitro.iu.helpers;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import rx.functions.Cancellable;

class RemoveUpdatesCancellable implements Cancellable {

    final RxLocation rxLocation;
    final FusedLocationProviderClient fusedLocationProviderClient;
    final LocationCallback locationCallback;

    RemoveUpdatesCancellable(final RxLocation rxLocation,
                             final FusedLocationProviderClient fusedLocationProviderClient,
                             final LocationCallback locationCallback) {
        this.rxLocation = rxLocation;
        this.fusedLocationProviderClient = fusedLocationProviderClient;
        this.locationCallback = locationCallback;
    }

    @Override
    public void cancel() {
        // Must receive the same callback instance that was registered, because removal is keyed on
        // that instance.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

}
