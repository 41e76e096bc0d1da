/*
 * Contracts between ErrorManager, the handlers that show errors, and the shown error each handler
 * returns for later dismissal or update.
 */
package com.pelvitro.iu.errors

/**
 * Shows the errors it supports; ErrorManager picks the first handler that supports an error.
 */
interface ErrorHandler<T> {
    fun supports(error: T): Boolean
    fun showError(error: T): Error<T>
}

/**
 * An error on screen: update returns true when it took the new error in place, else it is
 * dismissed and shown again.
 */
interface Error<T> {
    fun dismiss()
    fun update(error: T): Boolean
}
