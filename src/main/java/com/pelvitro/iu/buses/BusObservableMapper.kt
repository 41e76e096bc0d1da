/*
 * Func1 that turns a bus system into its buses request, taken from the service that
 * RetrofitCreator builds for that system.
 */
package com.pelvitro.iu.buses

import com.pelvitro.iu.model.Bus
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.network.RetrofitCreator
import rx.Observable
import rx.functions.Func1

/**
 * The request for a system's buses.
 */
class BusObservableMapper(private val retrofitCreator: RetrofitCreator) : Func1<BusSystem, Observable<List<Bus>>> {
    override fun call(system: BusSystem): Observable<List<Bus>> = retrofitCreator.createService(system).buses
}
