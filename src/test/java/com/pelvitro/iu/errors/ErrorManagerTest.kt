/*
 * Checks ErrorManager with two handlers that record into log. keeper takes errors starting with k
 * and accepts updates; any takes every error and refuses updates. Each test feeds call with Some
 * or None and compares the ordered log of show, update and dismiss events.
 */
package com.pelvitro.iu.errors

import arrow.core.None
import arrow.core.Some
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorManagerTest {

    private val log = mutableListOf<String>()

    private inner class Handler(val name: String, val prefix: String, val keepsUpdates: Boolean) : ErrorHandler<String> {
        override fun supports(error: String) = error.startsWith(prefix)
        override fun showError(error: String): Error<String> {
            log += "$name shows $error"
            return object : Error<String> {
                override fun dismiss() {
                    log += "$name dismisses"
                }

                /**
                 * Logs the update, then returns keepsUpdates. The tests expect false to lead to a
                 * dismiss and a fresh show.
                 */
                override fun update(error: String) = keepsUpdates.also { log += "$name updates $error" }
            }
        }
    }

    /**
     * keeper is listed first, so errors starting with k never reach any.
     */
    private val manager = ErrorManager(listOf(Handler("keeper", "k", true), Handler("any", "", false)))

    @Test
    fun theFirstHandlerThatSupportsAnErrorShowsIt() {
        manager.call(Some("k1"))
        manager.call(Some("x1"))
        // An error that another handler takes first dismisses the one shown.
        assertEquals(listOf("keeper shows k1", "keeper dismisses", "any shows x1"), log)
    }

    @Test
    fun anUpdateThatIsTakenKeepsTheErrorElseItIsShownAgain() {
        manager.call(Some("k1"))
        manager.call(Some("k2"))
        manager.call(Some("x1"))
        manager.call(Some("x2"))
        // x2 is offered to any as an update and refused, so it is dismissed and shown again.
        assertEquals(listOf("keeper shows k1", "keeper updates k2", "keeper dismisses", "any shows x1",
                "any updates x2", "any dismisses", "any shows x2"), log)
    }

    @Test
    fun noneDismissesWhatIsShown() {
        manager.call(Some("k1"))
        manager.call(None)
        manager.call(None)
        manager.call(Some("k2"))
        // The second None, with nothing shown, adds nothing to the log.
        assertEquals(listOf("keeper shows k1", "keeper dismisses", "keeper shows k2"), log)
    }

    @Test(expected = RuntimeException::class)
    fun anErrorNoHandlerSupportsThrows() {
        // No handler supports x1, so call must throw.
        ErrorManager(listOf(Handler("keeper", "k", true))).call(Some("x1"))
    }
}
