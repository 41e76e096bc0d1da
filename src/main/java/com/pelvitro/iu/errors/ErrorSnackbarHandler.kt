/*
 * Shows a long Snackbar with the localized message for errors of the given class. The Snackbar
 * times out by itself, so dismiss does nothing.
 */
package com.pelvitro.iu.errors

import android.view.View

import com.pelvitro.iu.helpers.DefaultError
import com.google.android.material.snackbar.Snackbar

class ErrorSnackbarHandler<in K : DefaultError>(
  private val klazz: Class<out K>,
  private val view: View
) : ErrorHandler<DefaultError> {

  companion object {
    inline operator fun <reified K : DefaultError> invoke(view: View): ErrorSnackbarHandler<K> {
      return ErrorSnackbarHandler(K::class.java, view)
    }
  }

  override fun supports(error: DefaultError): Boolean {
    return klazz.isInstance(error)
  }

  override fun showError(error: DefaultError): Error<DefaultError> {
    Snackbar.make(view, error.toMessage(view.resources), Snackbar.LENGTH_LONG).show()
    return object : Error<DefaultError> {

      override fun dismiss() {
        //doing nothing
      }

      // False means every matching error, even a repeat from this same handler, shows a fresh
      // Snackbar.
      override fun update(error: DefaultError): Boolean {
        return false
      }

    }
  }
}
