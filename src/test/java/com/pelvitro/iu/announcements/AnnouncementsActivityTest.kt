/*
 * Opens AnnouncementsActivity with the intent tapOnMainScreen builds for a system position. It
 * checks the list, link taps, notification topics, the dialog's error, the empty view and
 * pull-to-refresh against StandIn's data. chooseNotifications touches the switch, then idles the
 * main looper so the dialog fragment is attached before its button is clicked and again so the
 * click's work has run. FirebaseMessaging.getInstance().topics shows the subscriptions made, and
 * setRefusing makes them fail.
 */
package com.pelvitro.iu.announcements

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvitro.iu.R
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.await
import com.pelvitro.iu.laidOut
import com.pelvitro.iu.row
import com.pelvitro.iu.shownTexts
import com.pelvitro.iu.tapOnMainScreen
import com.pelvitro.iu.texts
import com.pelvitro.iu.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnouncementsActivityTest {

    private fun open(system: Int) = Robolectric.buildActivity(AnnouncementsActivity::class.java, tapOnMainScreen(system, R.id.main_announcements)).setup()

    private fun AnnouncementsActivity.list() = findViewById<RecyclerView>(R.id.announcements_recycler_view)

    private fun AnnouncementsActivity.listTexts(): List<String> = list().laidOut().texts()

    private fun AnnouncementsActivity.notificationsSwitch() = findViewById<SwitchCompat>(R.id.announcements_switch)

    /**
     * Touches the switch, which opens the dialog, then taps the dialog's button.
     */
    private fun AnnouncementsActivity.chooseNotifications(button: Int) {
        // Only an ACTION_DOWN at (1, 1) is sent. The dialog is then looked up by tag, so the test
        // relies on this touch having opened it.
        notificationsSwitch().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Commits the pending fragment transaction; before this, findFragmentByTag would return
        // null.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = supportFragmentManager.findFragmentByTag("notificationsDialog") as AnnouncementsDialog
        dialog.requireView().findViewById<View>(button).performClick()
        // Runs what the click posted, so the switch state and topics are settled before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheSystemsAnnouncementsOpensLinksAndTurnsNotificationsOnAndOff() {
        val controller = open(0)
        val activity = controller.get()
        await { activity.list().adapter!!.itemCount == 2 }
        // Only the first announcement has a Read more link.
        assertEquals(listOf("Holiday schedule", "Buses run every 30 minutes over the holidays.", "Read more", "New stop", "The Stadium stop is open."), activity.listTexts())
        assertEquals(Color.parseColor("#8E24AA"), (activity.findViewById<Toolbar>(R.id.announcements_toolbar).background as ColorDrawable).color)

        activity.row(R.id.announcements_recycler_view, 1).performClick()
        // Row 1 has no link, so tapping it must start nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        activity.row(R.id.announcements_recycler_view, 0).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("http://localhost/holidays", web.getStringExtra("url"))

        activity.chooseNotifications(R.id.announcements_dialog_on)
        assertTrue(activity.notificationsSwitch().isChecked)
        // The topic is announcements_ followed by the chosen system's abbr, which is uni for
        // position 0.
        assertEquals(setOf("announcements_uni"), FirebaseMessaging.getInstance().topics)
        // After recreate, controller.get() returns the new instance. That is why the steps below
        // use controller.get() and not activity.
        assertTrue(controller.recreate().get().notificationsSwitch().isChecked)

        controller.get().chooseNotifications(R.id.announcements_dialog_off)
        assertFalse(controller.get().notificationsSwitch().isChecked)
        assertEquals(emptySet<String>(), FirebaseMessaging.getInstance().topics)

        // Clicks the toolbar's child at index 1, then expects the screen to be finishing.
        controller.get().findViewById<Toolbar>(R.id.announcements_toolbar).getChildAt(1).performClick()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun aRefusedTopicShowsTheDialogsError() {
        val activity = open(0).get()
        // Turned on only after the screen opens, and turned off in finally, because getInstance is
        // shared beyond this test.
        FirebaseMessaging.getInstance().setRefusing(true)
        try {
            activity.chooseNotifications(R.id.announcements_dialog_on)
            val dialog = activity.supportFragmentManager.findFragmentByTag("notificationsDialog") as AnnouncementsDialog
            assertEquals(activity.getString(R.string.announcements_dialog_error),
                    dialog.requireView().findViewById<TextView>(R.id.announcements_dialog_message).text.toString())
            // After a refused subscription the dialog shows its error text and the switch stays
            // off.
            assertFalse(activity.notificationsSwitch().isChecked)
        } finally {
            FirebaseMessaging.getInstance().setRefusing(false)
        }
    }

    @Test
    fun aSystemWithoutAnnouncementsShowsTheEmptyView() {
        // Position 1 has no announcements in the served data, so the empty view must show and the
        // progress view must be gone.
        val activity = open(1).get()
        await { activity.findViewById<View>(R.id.announcements_empty_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.announcements_progress).visibility)
    }

    @Test
    fun aPullToRefreshShowsTheChangedDataAndAFailureASnackbar() {
        val activity = open(0).get()
        await { activity.list().adapter!!.itemCount == 2 }
        // Saved so finally can restore the shared data file for later tests.
        val original = StandIn.dataFile.readText()
        StandIn.edit { it.replace("Holiday schedule", "Winter schedule") }
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.announcements_swipe_refresh_layout)
        // Reads SwipeRefreshLayout's private mListener by reflection, so onRefresh can be called
        // directly as a pull gesture would. Renaming that field in the library breaks this line.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        try {
            pull.onRefresh()
            await { activity.listTexts().firstOrNull() == "Winter schedule" }
            // The refresh indicator must be off once the new data is shown.
            assertFalse(swipe.isRefreshing)

            StandIn.stop()
            pull.onRefresh()
            // With the server down the refresh fails. The generic error text must then appear
            // somewhere in the window.
            await { activity.shownTexts().contains(activity.getString(R.string.error_unknown)) }
        } finally {
            StandIn.dataFile.writeText(original)
            // Restores the data and restarts the server even when an assertion above failed.
            StandIn.start()
        }
    }
}
