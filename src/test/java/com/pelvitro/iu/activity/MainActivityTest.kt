/*
 * Checks the start screen against StandIn's data. Two systems load, and before a system is chosen
 * the announcements and feedback buttons start nothing. Choosing the second system shows its
 * single route, sets the title, and makes each button start its screen.
 */
package com.pelvitro.iu.activity

import android.view.View
import android.widget.ListView
import com.pelvitro.iu.R
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.announcements.AnnouncementsActivity
import com.pelvitro.iu.await
import com.pelvitro.iu.feedback.FeedbackActivity
import com.pelvitro.iu.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs before each test. start leaves an already running server alone.
     */
    @Before
    fun startStandIn() = StandIn.start()

    @Test
    fun listsSystemsAndTheChosenSystemsRoutes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val systems = activity.findViewById<ListView>(R.id.main_systems_list)
        await { systems.adapter?.count == 2 }
        assertEquals("University Transit", systems.adapter.getItem(0))
        activity.findViewById<View>(R.id.main_announcements).tap()
        activity.findViewById<View>(R.id.main_feedback).tap()
        // nextStartedActivity removes what it returns, so null proves neither tap above started
        // anything.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Position and id 1 choose the second system, City Buses.
        systems.performItemClick(null, 1, 1)

        val routes = activity.findViewById<ListView>(R.id.main_routes_list)
        await { routes.adapter?.count == 1 }
        assertEquals("H1  Harbour Line", routes.adapter.getItem(0))
        assertEquals("City Buses", activity.title)
        activity.findViewById<View>(R.id.main_announcements).tap()
        // Each nextStartedActivity call consumes one intent, so the feedback check below sees only
        // the second tap's intent.
        assertEquals(AnnouncementsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.main_feedback).tap()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
