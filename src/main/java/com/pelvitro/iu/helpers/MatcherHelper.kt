/*
 * The whole string must match Android's Patterns.EMAIL_ADDRESS.
 */
package com.pelvitro.iu.helpers

import android.util.Patterns

object MatcherHelper {
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
