/*
 * Creates an Observable that requests this fragment's GoogleMap on each subscription and emits it
 * when ready.
 */
package com.pelvitro.iu.helpers

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import rx.Observable

fun SupportMapFragment.mapObservable(): Observable<GoogleMap> = Observable.create(MapObservable(this))
