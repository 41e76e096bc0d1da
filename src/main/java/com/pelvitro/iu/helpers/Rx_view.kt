/*
 * Wraps ViewSizeObservable for this view with Observable.create, yielding ViewSize values.
 */
package com.pelvitro.iu.helpers

import android.view.View
import rx.Observable

fun View.sizeObservable(): Observable<ViewSizeObservable.ViewSize> = Observable.create(ViewSizeObservable(this))
