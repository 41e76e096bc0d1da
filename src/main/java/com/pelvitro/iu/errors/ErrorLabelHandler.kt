/*
 * Shows the localized message in a TextView for errors matching the given class, and hides the
 * label with GONE on dismiss.
 */
package com.pelvitro.iu.errors

import android.view.View
import android.widget.TextView

import com.pelvitro.iu.helpers.DefaultError

class ErrorLabelHandler<in K : DefaultError>(
  private val klazz: Class<out K>,
  private val label: TextView
) : ErrorHandler<DefaultError> {

  companion object {
    inline operator fun <reified K : DefaultError> invoke(label: TextView): ErrorLabelHandler<K> {
      return ErrorLabelHandler(K::class.java, label)
    }
  }

  /**
   * isInstance also accepts subclasses of klazz.
   */
  override fun supports(error: DefaultError) = klazz.isInstance(error)

  override fun showError(error: DefaultError): Error<DefaultError> {
    label.visibility = View.VISIBLE
    label.text = error.toMessage(label.resources)
    return object : Error<DefaultError> {
      override fun dismiss() {
        label.visibility = View.GONE
      }

      // True leaves the first message on screen, so a later matching error does not rewrite the
      // label text.
      override fun update(error: DefaultError) = true
    }
  }

}
