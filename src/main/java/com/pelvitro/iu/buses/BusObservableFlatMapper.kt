/*
 * Func1 over buses requests: each request is subscribed on the given network scheduler and passed
 * through toEither, so its result arrives as an Either of DefaultError or the list of buses.
 */
package com.pelvitro.iu.buses

import arrow.core.Either
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.model.Bus
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

/**
 * Runs a buses request on the network scheduler, its failure as a Left.
 */
class BusObservableFlatMapper(private val networkScheduler: Scheduler) :
        Func1<Observable<List<Bus>>, Observable<Either<DefaultError, List<Bus>>>> {
    override fun call(request: Observable<List<Bus>>): Observable<Either<DefaultError, List<Bus>>> =
            request.subscribeOn(networkScheduler).toEither()
}
