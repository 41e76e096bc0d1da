/*
 * Checks stopsDao for University Transit. A route's stops come back in the order of the route's
 * stop ids. After a load that failed because the server was stopped, all stops load once the
 * server is back.
 */
package com.pelvitro.iu.details

import com.pelvitro.iu.StandIn
import com.pelvitro.iu.await
import com.pelvitro.iu.universityChosen
import com.pelvitro.iu.model.Route
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopsDaoNewTest {

    @Test
    fun aRoutesStopsComeInRouteOrder() {
        StandIn.start()
        val component = universityChosen()
        var names: List<String>? = null
        // Ids 3, 1, 4 must give Library, Main Gate, Stadium, so the result follows the route's id
        // list and not ascending id order.
        component.stopsDao().routesDao(Route(10, "#E53935", "Campus Loop", "CL", listOf(3, 1, 4)))
                .stopsForRouteObservable.subscribe { names = it.map { stop -> stop.name } }
        await { names != null }
        assertEquals(listOf("Library", "Main Gate", "Stadium"), names)
    }

    @Test
    fun stopsLoadAgainOnceTheServerIsBackAfterAnError() {
        // Stopped before the component is touched, so the first load fails.
        StandIn.stop()
        val component = universityChosen()
        var error: Any? = null
        var count = 0
        // orNull gives the error or null. The first non-null value ends the wait below.
        component.stopsDao().stopsErrorObservable.subscribe { error = it.orNull() }
        component.stopsDao().allStopsObservable.subscribe { count = it.size }
        await { error != null }
        StandIn.start()
        // The served data holds four stops. The reload must happen within 5 s of the restart.
        await(5000) { count == 4 }
    }
}
