/*
 * Sends VIEW intents to DeeplinkActivity and checks where it leads. An abbr query or a served
 * scheme starts MainActivity, while unknown or missing links only close the screen. open runs the
 * activity through its lifecycle and returns the intent it started, if any. The module test calls
 * deeplinkUri directly to show that the abbr query is read before the scheme.
 */
package com.pelvitro.iu.deeplink

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import arrow.core.None
import arrow.core.Some
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.activity.MainActivity
import com.pelvitro.iu.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeeplinkActivityTest {

    private val userPreferences get() = (RuntimeEnvironment.getApplication() as MainApplication).component.userPreferences()

    /**
     * Opens the deeplink as the host does; once the screen finishes it is destroyed, as Android
     * does (at once when it finishes in onCreate). Gives the intent it started, if any.
     */
    private fun open(uri: String?): Intent? {
        StandIn.start()
        // A null uri gives an intent with no data, which covers a launch without a link.
        val controller = Robolectric.buildActivity(DeeplinkActivity::class.java, Intent(Intent.ACTION_VIEW, uri?.let(Uri::parse))).create()
        if (controller.get().isFinishing) {
            // A screen that finishes during create skips start and resume and is destroyed at
            // once.
            controller.destroy()
        } else {
            controller.start().resume()
            // Otherwise the screen finishes only after the server answers, so the looper runs
            // until it does.
            await { controller.get().isFinishing }
            controller.pause().stop().destroy()
        }
        // Read after destroy. Null means nothing was started.
        return shadowOf(controller.get()).nextStartedActivity
    }

    @Test
    fun anAbbrQueryChoosesThatSystemAndOpensTheStart() {
        val intent = open("iu://open?abbr=city")!!
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        await { main.title == "City Buses" }
        // The system is read only after MainActivity was built from the started intent.
        assertEquals("city", userPreferences.system?.abbr)
        assertTrue(userPreferences.contactDeeplinkActivated.get()!!)
    }

    @Test
    fun aSchemeThatIsAServedSystemOpensTheStartElseTheScreenOnlyCloses() {
        assertEquals(MainActivity::class.java.name, open("uni://open")?.component?.className)
        assertNull(open("nowhere://open"))
        assertNull(open("iu://open?abbr=nowhere"))
        // An unknown scheme, an unknown abbr and a missing uri all just close the screen.
        assertNull(open(null))
        // No MainActivity is built in this test, and no system is stored.
        assertNull(userPreferences.system)
        assertTrue(userPreferences.contactDeeplinkActivated.get()!!)
    }

    @Test
    fun theModuleReadsTheAbbrBeforeTheScheme() {
        // Calls the module directly on a bare AppCompatActivity that carries the intent, without
        // DeeplinkActivity's lifecycle.
        fun read(uri: String?) = DeeplinkActivity.Component.Module().deeplinkUri(
                Robolectric.buildActivity(AppCompatActivity::class.java, Intent(Intent.ACTION_VIEW, uri?.let(Uri::parse))).get())
        // The abbr query wins: the scheme field stays None even though uni is present.
        assertEquals(DeeplinkUri(Some("city"), None), read("uni://open?abbr=city"))
        assertEquals(DeeplinkUri(None, Some("uni")), read("uni://open"))
        // A string with no scheme separator still yields Some("open") in the second field.
        assertEquals(DeeplinkUri(None, Some("open")), read("open"))
        assertEquals(DeeplinkUri(None, None), read(null))
    }
}
