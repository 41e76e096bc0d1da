/*
 * Goes from the start screen into RouteDetailsActivityNew for a system's first route. It checks
 * the stop list, the bottom sheet a stop tap opens, favourites, alerts, the opposite stop, state
 * kept across recreation, and the network error. openFirstRoute is every test's entry point.
 * sheetTexts waits for the sheet fragment, its list and the expected first text, because stop
 * estimates arrive from StandIn asynchronously.
 */
package com.pelvitro.iu.details

import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.activity.MainActivity
import com.pelvitro.iu.alert.AlertChooseActivityNew
import com.pelvitro.iu.await
import com.pelvitro.iu.laidOut
import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.row
import com.pelvitro.iu.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouteDetailsActivityTest {

    private val userPreferences get() = (RuntimeEnvironment.getApplication() as MainApplication).component.userPreferences()

    /**
     * From the start: the system at that position chosen, then a tap on its first route.
     */
    private fun openFirstRoute(system: Int): ActivityController<RouteDetailsActivityNew> {
        StandIn.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val systems = main.findViewById<ListView>(R.id.main_systems_list)
        await { systems.adapter?.count == 2 }
        systems.performItemClick(null, system, system.toLong())
        val routes = main.findViewById<ListView>(R.id.main_routes_list)
        // Also waits for the title to match the tapped system, so the routes listed are not those
        // of a system chosen earlier.
        await { routes.adapter?.count ?: 0 > 0 && main.title == (systems.adapter.getItem(system)) }
        routes.performItemClick(null, 0, 0)
        // The intent MainActivity started on the route tap is used to build the details screen.
        val controller = Robolectric.buildActivity(RouteDetailsActivityNew::class.java, shadowOf(main).nextStartedActivity).setup()
        await { controller.get().findViewById<RecyclerView>(R.id.route_details_recycler_view).adapter!!.itemCount > 0 }
        return controller
    }

    private fun RouteDetailsActivityNew.tapStop(position: Int) = row(R.id.route_details_recycler_view, position).performClick()

    private fun RouteDetailsActivityNew.sheet() = supportFragmentManager.findFragmentByTag("stopSheet") as RouteDetailsStopsBottomDialog?

    private fun RouteDetailsActivityNew.sheetList() = sheet()!!.requireView().findViewById<RecyclerView>(R.id.route_details_bottom_sheet_recycler_view)

    /**
     * The sheet's texts once its list shows the stop.
     */
    private fun RouteDetailsActivityNew.sheetTexts(stop: String): List<String> {
        // The first text must equal the given stop name, which rules out a sheet still showing the
        // stop shown before it, as in the opposite-stop case.
        await { sheet()?.view != null && sheetList().adapter!!.itemCount > 0 && sheetList().laidOut().texts().firstOrNull() == stop }
        return sheetList().texts()
    }

    @Test
    fun showsTheRoutesStopsAndTheSheetOfATappedStop() {
        val activity = openFirstRoute(0).get()
        assertEquals(listOf("Library", "Main Gate", "Stadium"), activity.findViewById<View>(R.id.route_details_recycler_view).laidOut().texts())
        assertEquals(View.INVISIBLE, activity.row(R.id.route_details_recycler_view, 0).findViewById<View>(R.id.route_stop_stripe_top).visibility)
        assertEquals(View.VISIBLE, activity.row(R.id.route_details_recycler_view, 0).findViewById<View>(R.id.route_stop_stripe_bot).visibility)
        // The first stop's top stripe and the last stop's bottom stripe are hidden, while the
        // first stop's bottom stripe shows.
        assertEquals(View.INVISIBLE, activity.row(R.id.route_details_recycler_view, 2).findViewById<View>(R.id.route_stop_stripe_bot).visibility)

        // Position 1 is Main Gate in the order asserted above.
        activity.tapStop(1)

        // Header texts come first, then each route's short name, name and minutes, CL before EX,
        // then the across-the-street row.
        assertEquals(listOf("Main Gate", "Add to favourites", "Alerts", "CL", "Campus Loop", "2 min", "EX", "Express", "7 min",
                "Show the stop across the street"), activity.sheetTexts("Main Gate"))
        // A successful load puts no network error text in the sheet's window.
        assertFalse(activity.sheet()!!.dialog!!.window!!.decorView.texts().contains(activity.getString(R.string.error_network_general)))
        val header = activity.sheetList().row(0)
        header.findViewById<Button>(R.id.stop_info_header_favourite).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Main Gate added to favourites" }
        // The first tap stores Stop(1, "Main Gate", 2). The second tap empties the list again.
        assertEquals(listOf(Stop(1, "Main Gate", 2)), userPreferences.likedStopsObservable.toBlocking().first())
        header.findViewById<Button>(R.id.stop_info_header_favourite).performClick()
        await { ShadowToast.getTextOfLatestToast() == "Main Gate removed from favourites" }
        assertEquals(emptyList<Stop>(), userPreferences.likedStopsObservable.toBlocking().first())

        header.findViewById<Button>(R.id.stop_info_header_alert).performClick()
        val alert = shadowOf(activity).nextStartedActivity
        assertEquals(AlertChooseActivityNew::class.java.name, alert.component?.className)
        // The stop's id 1 is passed under STOP_ID_EXTRA. The 0 is only the default if the extra is
        // missing.
        assertEquals(1, alert.getIntExtra(AlertChooseActivityNew.STOP_ID_EXTRA, 0))

        // Row 0 is the header and rows 1 and 2 are CL and EX, so row 3 is the across-the-street
        // row.
        activity.sheetList().row(3).performClick()
        assertEquals(listOf("Main Gate (opposite)", "Add to favourites", "Alerts", "EX", "Express", "4 min",
                "Show the stop across the street"), activity.sheetTexts("Main Gate (opposite)"))
    }

    @Test
    fun aStopWithoutEstimatesShowsTheEmptyRowAndNoOppositeRow() {
        val activity = openFirstRoute(1).get()
        activity.tapStop(0)
        // Market Square has no estimates, so only the header and the empty row show, with no
        // across-the-street row.
        assertEquals(listOf("Market Square", "Add to favourites", "No buses expected"), activity.sheetTexts("Market Square"))
        assertEquals(View.GONE, activity.sheet()!!.requireView().findViewById<View>(R.id.route_details_bottom_sheet_progress).visibility)
    }

    @Test
    fun theShownStopSurvivesRecreationUntilTheSheetIsDismissed() {
        val controller = openFirstRoute(0)
        controller.get().tapStop(2)
        controller.get().sheetTexts("Stadium")

        val recreated = controller.recreate().get()
        // The recreated screen must still show the Stadium sheet.
        recreated.sheetTexts("Stadium")
        recreated.sheet()!!.dismiss()

        // Once the sheet is dismissed, the state holder must hold None, so no stop is remembered.
        assertEquals(arrow.core.None, (RuntimeEnvironment.getApplication() as MainApplication).component
                .routeDetailsStateHolder().stateObservable.toBlocking().first())
    }

    @Test
    fun aNetworkErrorShowsASnackbar() {
        val activity = openFirstRoute(0).get()
        // Stopped after the route has loaded, so only the stop's estimates request fails.
        StandIn.stop()
        try {
            activity.tapStop(0)
            await { activity.sheet()?.dialog?.window?.decorView?.texts()?.contains(activity.getString(R.string.error_network_general)) == true }
            // After the error the sheet list stays empty.
            assertEquals(0, activity.sheetList().adapter!!.itemCount)
        } finally {
            // Restarted in finally so later tests find the server up.
            StandIn.start()
        }
    }
}
