/*
 * Maps a bus system to the DoubleMapService that RetrofitCreator builds on that system's own url.
 */
package com.pelvitro.iu.feedback

import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.service.DoubleMapService
import rx.functions.Func1

/**
 * The API of the system that feedback goes to.
 */
class FeedbackDaoRetrofitObservable(private val retrofitCreator: RetrofitCreator) : Func1<BusSystem, DoubleMapService> {
    override fun call(system: BusSystem): DoubleMapService = retrofitCreator.createService(system)
}
