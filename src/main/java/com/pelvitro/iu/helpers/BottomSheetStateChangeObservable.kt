/*
 * Turns a BottomSheetBehavior's state changes into an Observable that emits Unit each time the
 * sheet reaches desiredState. Subscribing must happen on the UI thread and installs a callback on
 * the behavior. Unsubscribing clears that callback on the main thread.
 */
package com.pelvitro.iu.helpers

import android.view.View
import com.appunite.rx.android.internal.Preconditions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import rx.Observable
import rx.Subscriber
import rx.android.MainThreadSubscription

class BottomSheetStateChangeObservable(
    private val bottomSheetBehavior: BottomSheetBehavior<*>,
    private val desiredState: Int
) : Observable.OnSubscribe<Unit> {
    override fun call(subscriber: Subscriber<in Unit>) {
        Preconditions.checkUiThread()

        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only an exact match with desiredState emits, and callbacks that arrive after
                // unsubscribing are dropped; slide offsets are ignored.
                if (!subscriber.isUnsubscribed && newState == desiredState) {
                    subscriber.onNext(Unit)
                }
            }
        }

        // setBottomSheetCallback replaces any callback set earlier, so only the latest
        // subscription on this behavior receives changes.
        bottomSheetBehavior.setBottomSheetCallback(callback)

        subscriber.add(object : MainThreadSubscription() {
            override fun onUnsubscribe() {
                bottomSheetBehavior.setBottomSheetCallback(null)
            }
        })
    }
}
