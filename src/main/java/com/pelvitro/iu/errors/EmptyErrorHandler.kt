/*
 * Reveals a prepared empty-state layout for any EmptyError, and hides it with GONE on dismiss.
 */
package com.pelvitro.iu.errors

import android.view.View
import android.view.ViewGroup

import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.EmptyError

class EmptyErrorHandler(private val errorLayout: ViewGroup) : ErrorHandler<DefaultError> {

  override fun supports(error: DefaultError): Boolean {
    return error is EmptyError
  }

  override fun showError(error: DefaultError): Error<DefaultError> {
    errorLayout.visibility = View.VISIBLE
    return object : Error<DefaultError> {
      override fun dismiss() {
        errorLayout.visibility = View.GONE
      }

      /**
       * True keeps the layout as it is when another EmptyError arrives, so ErrorManager does not
       * dismiss and re-show it.
       */
      override fun update(error: DefaultError) = true
    }
  }

}
