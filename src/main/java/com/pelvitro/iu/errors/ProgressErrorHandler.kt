/*
 * For ProgressError, inflates the progress layout into a FrameLayout, placed by the given gravity,
 * and removes that same view on dismiss.
 */
package com.pelvitro.iu.errors

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.pelvitro.iu.R
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.ProgressError

class ProgressErrorHandler(
  private val frameLayout: FrameLayout,
  private val gravity: Int = Gravity.CENTER
) : ErrorHandler<DefaultError> {

  override fun supports(error: DefaultError): Boolean {
    return error == ProgressError
  }

  override fun showError(error: DefaultError): Error<DefaultError> {
    val view = LayoutInflater.from(frameLayout.context)
      .inflate(R.layout.error_handler_progress, frameLayout, false)
    val layoutParams = view.layoutParams as FrameLayout.LayoutParams
    layoutParams.gravity = gravity
    view.layoutParams = layoutParams
    frameLayout.addView(view)

    return object : Error<DefaultError> {
      override fun dismiss() {
        frameLayout.removeView(view)
      }

      // True stops a repeated ProgressError from inflating a second overlay.
      override fun update(error: DefaultError) = true
    }
  }

}
