/*
 * Shows a loading state for ProgressError only, by disabling a button and revealing a progress
 * bar; dismiss re-enables the button and hides the bar with GONE.
 */
package com.pelvitro.iu.errors

import android.view.View
import android.widget.ProgressBar

import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.ProgressError

class ButtonProgressHandler(
  private val buttonView: View,
  private val progress: ProgressBar
) : ErrorHandler<DefaultError> {

  override fun supports(error: DefaultError): Boolean {
    return error == ProgressError
  }

  override fun showError(error: DefaultError): Error<DefaultError> {
    buttonView.isEnabled = false
    progress.visibility = View.VISIBLE
    return object : Error<DefaultError> {

      override fun dismiss() {
        buttonView.isEnabled = true
        progress.visibility = View.GONE
      }

      /**
       * Returning true tells ErrorManager that a repeated ProgressError is absorbed, so the button
       * and bar are not touched again.
       */
      override fun update(error: DefaultError) = true

    }
  }

}
