/*
 * Routes an optional error to the first handler in list order that supports it, and remembers that
 * handler and the Error it returned, so the next value can update, replace or dismiss what is
 * shown. Some shows an error and None dismisses the current one. As an rx Action1, each value
 * pushed to call goes through show.
 */
package com.pelvitro.iu.errors

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption

import com.pelvitro.iu.helpers.doOnDefined

import rx.functions.Action1

class ErrorManager<T>(errorHandlers: List<ErrorHandler<T>>) : Action1<Option<T>> {

  private val errorHandlers = errorHandlers
  private var lastErrorHandler: Option<ErrorHandler<T>> = None
  private var lastErrorUpdates: Option<Error<T>> = None

  override fun call(optionError: Option<T>) {
    show(optionError)
  }

  private fun show(optionError: Option<T>) {
    when (optionError) {
      is Some -> {
        val error = optionError.t
        for (errorHandler in errorHandlers) {
          if (errorHandler.supports(error)) {
            // Handlers are compared with equals, so only the handler that produced the current
            // Error is asked to update it.
            val handleSelected = lastErrorHandler.map { it == errorHandler }.getOrElse { false }
            if (handleSelected) {
              if (lastErrorUpdates.isEmpty()) {
                throw IllegalStateException("LastErrorUpdates can't be undefined when LastErrorHandler is defined")
              }

              val isUpdated = when (val updates = lastErrorUpdates) {
                is Some -> updates.t.update(error)
                None -> false
              }

              // If the current Error accepted the update, nothing is dismissed or shown.
              if (isUpdated) {
                return
              }
            }

            // Otherwise the old Error, which may come from another handler, is dismissed before
            // the new one is shown, so at most one Error is held at a time.
            lastErrorUpdates.doOnDefined {
              it.dismiss()
              lastErrorUpdates = None
            }

            lastErrorHandler = errorHandler.toOption()
            lastErrorUpdates = errorHandler.showError(error).toOption()

            if (lastErrorUpdates.isEmpty()) {
              throw NullPointerException("ErrorUpdates can't be null")
            }

            return
          }
        }

        // An error that no handler supports is thrown rather than ignored.
        throw RuntimeException("Couldn't display error: $error")
      }
      is None -> {
        // lastErrorHandler is cleared only inside this block, that is, only when an Error was
        // being held.
        lastErrorUpdates.doOnDefined {
          it.dismiss()
          lastErrorUpdates = None
          lastErrorHandler = None
        }
      }
    }
  }

}
