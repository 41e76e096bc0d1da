/*
 * Turns device location into an observable of coordinates wrapped in ResponseOrError.
 * locationObservable watches the fine-location permission. When the permission is granted, it
 * starts high-accuracy fused updates through requestLocationObservable, maps each Location to
 * LocationCoords and emits a not-yet-available error first; when it is denied, it emits a single
 * permission error. The fused request is registered per subscriber through LocationUpdatesCallback
 * and removed through RemoveUpdatesCancellable on unsubscribe.
 */
package com.pelvitro.iu.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.appunite.rx.ResponseOrError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

public class RxLocation {
    /**
     * Requested interval between updates, in milliseconds (4000 ms = 4 s).
     */
    private static final int TIME_FREQUENCY_THAT_NEW_LOCATION_IS_UPDATED_MILLIS = 4000;
    @Nonnull
    private final Context context;
    @Nonnull
    private final RxPermissions permissions;

    @Inject
    public RxLocation(@Nonnull final Context context,
                      @Nonnull final RxPermissions permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /**
     * The MissingPermission lint is suppressed because updates are requested only after
     * permissions.observe reports the permission as granted.
     */
    @SuppressLint("MissingPermission")
    @Nonnull
    public Observable<ResponseOrError<LocationCoords>> locationObservable() {
        return permissions.observe(Manifest.permission.ACCESS_FINE_LOCATION)
                .flatMap(new Func1<Boolean, Observable<ResponseOrError<LocationCoords>>>() {
                    @Override
                    public Observable<ResponseOrError<LocationCoords>> call(final Boolean locationPermissionGranted) {
                        // toResponseOrErrorObservable turns stream errors into error items. The
                        // leading NoLocationAvailableYetException lets subscribers tell "waiting
                        // for a fix" apart from "no permission".
                        if (locationPermissionGranted) {
                            return requestLocationObservable()
                                    .map(new Func1<Location, LocationCoords>() {
                                        @Override
                                        public LocationCoords call(final Location location) {
                                            return new LocationCoords(location.getLatitude(), location.getLongitude());
                                        }
                                    })
                                    .compose(ResponseOrError.<LocationCoords>toResponseOrErrorObservable())
                                    .startWith(ResponseOrError.<LocationCoords>fromError(new NoLocationAvailableYetException()));
                        } else {
                            // A denied permission yields one error item and makes no location
                            // request.
                            return Observable.just(ResponseOrError.<LocationCoords>fromError(new DoNotHavePermissionsException()));
                        }
                    }
                });
    }

    @Nonnull
    @SuppressLint("MissingPermission")
    private Observable<Location> requestLocationObservable() {
        // Each subscription gets its own client, request and callback.
        return Observable.create(emitter -> {
            final FusedLocationProviderClient fusedLocationProviderClient
                    = LocationServices.getFusedLocationProviderClient(context);
            final LocationRequest locationRequest = LocationRequest
                    .create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(TIME_FREQUENCY_THAT_NEW_LOCATION_IS_UPDATED_MILLIS);

            final LocationUpdatesCallback locationCallback = new LocationUpdatesCallback(this, emitter);
            fusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    null);

            // Unsubscribing runs the cancellation, which removes this subscription's location
            // updates.
            emitter.setCancellation(new RemoveUpdatesCancellable(this, fusedLocationProviderClient, locationCallback));
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Immutable latitude/longitude pair in degrees, copied from a Location.
     */
    public static final class LocationCoords {
        private final double lat;
        private final double lng;

        public LocationCoords(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public class NoLocationAvailableYetException extends Throwable {
    }

    public class DoNotHavePermissionsException extends Exception {
    }
}
