/*
 * Small list and set helpers that return new collections. plusIf appends only when the predicate
 * is true, and addOrRemove toggles membership; on a list it removes only the first occurrence.
 */
@file:JvmName("CollectionHelpers")

package com.pelvitro.iu.helpers

inline fun <T> List<T>.plusIf(element: T, predicate: () -> Boolean) = when (predicate()) {
    true -> plus(element)
    false -> this
}

inline fun <reified T> List<T>.addOrRemove(element: T) = when (contains(element)) {
    true -> minus(element)
    false -> plus(element)
}

inline fun <reified T> Set<T>.addOrRemove(element: T) = when (contains(element)) {
    true -> minus(element)
    false -> plus(element)
}
