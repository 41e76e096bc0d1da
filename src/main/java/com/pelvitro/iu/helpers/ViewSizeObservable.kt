/*
 * Emits a view's width and height as an Rx stream. The size is read once at subscription and again
 * before each draw pass, through a pre-draw listener on the view's tree observer. Subscribing must
 * happen on the UI thread, and unsubscribing removes the listener.
 */
package com.pelvitro.iu.helpers

import android.view.View
import android.view.ViewTreeObserver
import com.appunite.rx.android.internal.Preconditions
import rx.Observable
import rx.Subscriber
import rx.android.MainThreadSubscription

class ViewSizeObservable(
        private val view: View
) : Observable.OnSubscribe<ViewSizeObservable.ViewSize> {

    override fun call(subscriber: Subscriber<in ViewSize>) {
        Preconditions.checkUiThread()

        val listener = object : ViewTreeObserver.OnPreDrawListener {
            // Emits at once if the view is already laid out, without waiting for the next draw.
            init {
                sendSizeIfValid()
            }

            override fun onPreDraw(): Boolean {
                sendSizeIfValid()
                // Returning true lets the draw go ahead.
                return true
            }

            private fun sendSizeIfValid() {
                val width = view.width
                val height = view.height

                // Zero sizes and pending layouts are skipped, so only measured sizes are sent.
                if (!subscriber.isUnsubscribed && width > 0 && height > 0 &&
                        !view.isLayoutRequested) {
                    subscriber.onNext(ViewSize(width, height))
                }
            }
        }

        view.viewTreeObserver.addOnPreDrawListener(listener)

        subscriber.add(object : MainThreadSubscription() {
            override fun onUnsubscribe() {
                view.viewTreeObserver.removeOnPreDrawListener(listener)
            }
        })
    }

    data class ViewSize(val width:Int, val height:Int)
}
