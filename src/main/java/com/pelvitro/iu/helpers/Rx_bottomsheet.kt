/*
 * Emits Unit each time this sheet's state becomes desiredState. Any state can be watched, not only
 * dragging.
 */
package com.pelvitro.iu.helpers

import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.Unit
import rx.Observable

fun BottomSheetBehavior<*>.stateDraggingObservable(desiredState: Int): Observable<Unit> =
    Observable.create(BottomSheetStateChangeObservable(this, desiredState))
