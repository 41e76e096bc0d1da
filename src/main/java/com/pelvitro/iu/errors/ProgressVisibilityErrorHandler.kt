/*
 * Shows a view while the progress error is active. supports matches only the ProgressError object,
 * by identity. showError makes the view visible, and dismissing the returned Error applies
 * goneVisibility.
 */
package com.pelvitro.iu.errors

import android.view.View

import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.ProgressError

class ProgressVisibilityErrorHandler(private val view: View, private val goneVisibility: Int = View.GONE) : ErrorHandler<DefaultError> {

    override fun supports(error: DefaultError): Boolean =
            error === ProgressError

    override fun showError(error: DefaultError): Error<DefaultError> {
        view.visibility = View.VISIBLE
        return object : Error<DefaultError> {
            override fun update(error: DefaultError) = false

            override fun dismiss() {
                view.visibility = goneVisibility
            }
        }
    }
}
