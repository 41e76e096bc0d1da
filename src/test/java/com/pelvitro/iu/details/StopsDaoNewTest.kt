package com.pelvitro.iu.details

import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.await
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.model.Route
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StopsDaoNewTest {

    @Test
    fun aRoutesStopsComeInRouteOrder() {
        StandIn.start()
        val component = (RuntimeEnvironment.getApplication() as MainApplication).component
        component.userPreferences().system = BusSystem(1, "uni", "University Transit", "#8E24AA", true, "http://localhost:${StandIn.port}/uni/")
        var names: List<String>? = null
        component.stopsDao().routesDao(Route(10, "#E53935", "Campus Loop", "CL", listOf(3, 1, 4)))
                .stopsForRouteObservable.subscribe { names = it.map { stop -> stop.name } }
        await { names != null }
        assertEquals(listOf("Library", "Main Gate", "Stadium"), names)
    }

    @Test
    fun stopsLoadAgainOnceTheServerIsBackAfterAnError() {
        StandIn.stop()
        val component = (RuntimeEnvironment.getApplication() as MainApplication).component
        component.userPreferences().system = BusSystem(1, "uni", "University Transit", "#8E24AA", true, "http://localhost:${StandIn.port}/uni/")
        var error: Any? = null
        var count = 0
        component.stopsDao().stopsErrorObservable.subscribe { error = it.orNull() }
        component.stopsDao().allStopsObservable.subscribe { count = it.size }
        await { error != null }
        StandIn.start()
        await(5000) { count == 4 }
    }
}
