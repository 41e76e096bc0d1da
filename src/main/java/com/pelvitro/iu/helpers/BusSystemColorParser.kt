/*
 * Parses a bus system's color string into a color int and falls back to the injected default when
 * parsing fails. The Option overload also returns the default when no system is given.
 */
package com.pelvitro.iu.helpers

import android.graphics.Color
import arrow.core.Option
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.success
import com.pelvitro.iu.model.BusSystem
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class BusSystemColorParser @Inject constructor(@Named("defaultSystemColor") private val defaultSystemColor: Int) {
    fun safeParseSystemColor(busSystem: Option<BusSystem>) = busSystem.map { parse(it.mainColor) }.getOrElse { defaultSystemColor }
    fun safeParseSystemColor(systemColor: String) = parse(systemColor)

    // Retries with a leading '#' before falling back to the default color.
    private fun parse(str: String) =
        Try {
            Color.parseColor(str)
        }.fold({
            // The first failure is reported even when the '#' retry succeeds; for example,
            // "FF0000" is logged and then parses as "#FF0000".
            FirebaseCrashlytics.getInstance().recordException(it)
            Try { Color.parseColor("#$str") }
        }, { it.success() }).getOrElse { defaultSystemColor }
}
