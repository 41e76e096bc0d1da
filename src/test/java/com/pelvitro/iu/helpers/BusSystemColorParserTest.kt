/*
 * Tests that safeParseSystemColor parses a colour string, tries again with "#" added when it is
 * missing, and otherwise returns the default passed to the constructor, which is gray here, for
 * text it cannot parse or for None.
 */
package com.pelvitro.iu.helpers

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusSystemColorParserTest {

    private val parser = BusSystemColorParser(Color.GRAY)

    @Test
    fun parsesRetriesWithHashThenFallsBackToTheDefault() {
        assertEquals(Color.RED, parser.safeParseSystemColor("#FF0000"))
        assertEquals(Color.GREEN, parser.safeParseSystemColor("00FF00"))
        assertEquals(Color.GRAY, parser.safeParseSystemColor("nonsense"))
        assertEquals(Color.GRAY, parser.safeParseSystemColor(arrow.core.None))
    }
}
