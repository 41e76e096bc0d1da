/*
 * Option helpers: maybeWithOption calls f only when the receiver is true and otherwise returns
 * None. doOnDefined runs the action only on a Some's value.
 */
@file:JvmName("OptionHelper")

package com.pelvitro.iu.helpers

import arrow.core.None
import arrow.core.Option
import arrow.core.Some

inline fun <T> Boolean.maybeWithOption(f: () -> Option<T>) = when (this) {
    true -> f()
    else -> None
}

inline fun <T> Option<T>.doOnDefined(action: (T) -> Unit) =
    when (this) {
        is None -> {
        }
        is Some -> action(this.t)
    }
