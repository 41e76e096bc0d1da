/*
 * Shows the text in a long-duration Snackbar found from the given view.
 */
package com.pelvitro.iu.helpers

import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {
    fun showErrorSnackBar(view: View, text: String) = Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
}
