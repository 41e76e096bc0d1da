/*
 * Tests FavouritesStopsActivityNew and the older FavouritesStopsActivity with Main Gate and
 * Library liked before each test. shown waits until the progress view is gone, so rows exist
 * before they are read. The tests cover each stop's route lines, returning the tapped stop as the
 * result, the empty view, and delete mode. In delete mode they check that selected stops survive
 * recreation and saved state and that only checked stops are deleted.
 */
package com.pelvitro.iu.favorites

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.await
import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.row
import com.pelvitro.iu.tapOnMainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FavouritesStopsActivityTest {

    private val mainGate = Stop(1, "Main Gate", 2)
    private val library = Stop(3, "Library", 0)
    private val userPreferences get() = (RuntimeEnvironment.getApplication() as MainApplication).component.userPreferences()

    @Before
    fun likeTwoStops() {
        StandIn.start()
        userPreferences.addStopToFavourite(mainGate)
        // Main Gate is added before Library, and the rows below expect that order.
        userPreferences.addStopToFavourite(library)
    }

    private fun <T : Activity> ActivityController<T>.shown(): ActivityController<T> = apply {
        await { get().findViewById<View>(R.id.favourites_progress).visibility == View.GONE }
    }

    private fun openNew() = Robolectric.buildActivity(FavouritesStopsActivityNew::class.java, tapOnMainScreen(0, R.id.main_favourites)).setup().shown()

    private fun Activity.rowText(position: Int, view: Int) = row(R.id.favourites_recycler_view, position).findViewById<TextView>(view).text.toString()

    private fun Activity.title() = findViewById<TextView>(R.id.favourites_title).text.toString()

    @Test
    fun showsTheLikedStopsWithTheirRoutesAndReturnsTheTappedOne() {
        val activity = openNew().get()
        assertEquals("Main Gate", activity.rowText(0, R.id.stop_name))
        assertEquals("CL Campus Loop", activity.rowText(0, R.id.stop_routes))
        // Row 1 is Library. A stop on two routes lists them on separate lines.
        assertEquals("CL Campus Loop\nEX Express", activity.rowText(1, R.id.stop_routes))

        activity.row(R.id.favourites_recycler_view, 1).performClick()

        assertTrue(activity.isFinishing)
        // The tapped Stop itself is returned under the stop_id_extra key.
        assertEquals(library, shadowOf(activity).resultIntent.getSerializableExtra("stop_id_extra"))
    }

    @Test
    fun withNoLikedStopsAndNoSystemChosenTheEmptyViewShows() {
        userPreferences.removeStopsFromFavourite(setOf(mainGate, library))
        // A null position opens the screen with no system chosen.
        val activity = Robolectric.buildActivity(FavouritesStopsActivityNew::class.java, tapOnMainScreen(null, R.id.main_favourites)).setup().shown().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.favourites_empty_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.favourites_remove_icon).visibility)
    }

    @Test
    fun deleteModeSurvivesRecreationAndDeletesOnlyTheCheckedStops() {
        var controller = openNew()
        controller.get().findViewById<View>(R.id.favourites_remove_icon).performClick()
        controller.get().row(R.id.favourites_recycler_view, 0).findViewById<CheckBox>(R.id.stop_delete_check).performClick()
        // Checking one row in delete mode puts the count in the title.
        assertEquals("1 selected", controller.get().title())

        // shown is applied again because the recreated screen loads anew.
        controller = controller.recreate().shown()
        val activity = controller.get()
        assertEquals("1 selected", activity.title())
        assertTrue(activity.row(R.id.favourites_recycler_view, 0).findViewById<CheckBox>(R.id.stop_delete_check).isChecked)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.favourites_delete_button).visibility)

        activity.findViewById<View>(R.id.favourites_delete_button).performClick()
        // Deleting the checked Main Gate leaves only Library. The title then returns to normal.
        await { userPreferences.likedStopsObservable.toBlocking().first() == listOf(library) }
        assertEquals("Favourite stops", activity.title())

        activity.findViewById<View>(R.id.favourites_remove_icon).performClick()
        // Re-enters delete mode, then stops and restarts with saved state. The first back press
        // leaves delete mode instead of finishing.
        controller.pause().stop().saveInstanceState(Bundle()).restart().resume()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.favourites_remove_icon).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // A fresh screen opened afterwards is not in delete mode.
        assertEquals("Favourite stops", openNew().get().title())
    }

    @Test
    fun theOlderScreenDoesTheSame() {
        // The returned intent is not used; the older screen is built without it.
        tapOnMainScreen(0, R.id.main_favourites)
        val controller = Robolectric.buildActivity(FavouritesStopsActivity::class.java).setup()
        // The older screen's remove icon becomes visible once loading ends, which is what is
        // waited for.
        await { controller.get().findViewById<View>(R.id.favourites_remove_icon).visibility == View.VISIBLE }
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.favourites_progress).visibility)
        assertEquals("CL Campus Loop", controller.get().rowText(0, R.id.stop_routes))

        controller.get().findViewById<View>(R.id.favourites_remove_icon).performClick()
        // In delete mode a tap on row 1 (Library) selects it; its checkbox is not clicked.
        controller.get().row(R.id.favourites_recycler_view, 1).performClick()
        val activity = controller.recreate().get()
        await { activity.findViewById<View>(R.id.favourites_delete_button).visibility == View.VISIBLE }
        assertEquals("1 selected", activity.title())
        activity.findViewById<View>(R.id.favourites_delete_button).performClick()
        // Library is deleted and Main Gate remains.
        await { userPreferences.likedStopsObservable.toBlocking().first() == listOf(mainGate) }

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
