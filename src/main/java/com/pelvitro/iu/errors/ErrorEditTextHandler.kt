/*
 * Puts a localized error on an EditText for errors of one chosen class and moves focus to the
 * field; dismiss clears the error.
 */
package com.pelvitro.iu.errors

import android.widget.EditText

import com.pelvitro.iu.helpers.DefaultError

class ErrorEditTextHandler<in K : DefaultError>(
  private val klazz: Class<out K>,
  private val editText: EditText
) : ErrorHandler<DefaultError> {

  companion object {
    /**
     * The reified factory lets callers write ErrorEditTextHandler<SomeError>(editText) instead of
     * passing the Class object.
     */
    inline operator fun <reified K : DefaultError> invoke(
      editText: EditText
    ): ErrorEditTextHandler<K> {
      return ErrorEditTextHandler(K::class.java, editText)
    }
  }

  override fun supports(error: DefaultError): Boolean {
    return klazz.isInstance(error)
  }

  override fun showError(error: DefaultError): Error<DefaultError> {
    editText.error = error.toMessage(editText.resources)
    editText.requestFocus()

    return object : Error<DefaultError> {
      override fun dismiss() {
        editText.error = null
      }

      // False makes ErrorManager dismiss and show again, so a new error's text replaces the old
      // one and focus is requested again.
      override fun update(error: DefaultError) = false
    }
  }
}
