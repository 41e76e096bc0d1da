/*
 * Subscribes to busDao's bus stream for University Transit and checks that it polls again. After
 * the data file changes bus 12 to 13, a second emission with 13 must arrive within one polling
 * interval plus 3 s. It then checks that the colour stream gives the chosen system's colour,
 * parsed to an int.
 */
package com.pelvitro.iu.buses

import android.graphics.Color
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.await
import com.pelvitro.iu.universityChosen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusDaoNewTest {

    @Test
    fun pollsTheChosenSystemsBusesAndGivesItsColour() {
        StandIn.start()
        val component = universityChosen()
        val busNumbers = mutableListOf<String?>()
        // single() throws if an emission does not hold exactly one bus. Each emission appends one
        // number.
        val subscription = component.busDao().allBusesObservable.subscribe { buses -> busNumbers += buses.single().busNumber }
        val original = StandIn.dataFile.readText()
        try {
            await { busNumbers == listOf("12") }
            StandIn.edit { it.replace("\"busNumber\": \"12\"", "\"busNumber\": \"13\"") }
            // The timeout is 3 s plus one SECONDS_BETWEEN_BUS_DOWNLOADS interval; an interval of
            // 10 would give 13000 ms.
            await(3000L + 1000L * com.pelvitro.iu.network.AppConstants.SECONDS_BETWEEN_BUS_DOWNLOADS) { busNumbers == listOf("12", "13") }
        } finally {
            // Stops polling and restores the shared data file even when a wait times out.
            subscription.unsubscribe()
            StandIn.dataFile.writeText(original)
        }
        assertEquals(Color.parseColor("#8E24AA"), component.busDao().busSystemColorObservable.toBlocking().first())
    }
}
