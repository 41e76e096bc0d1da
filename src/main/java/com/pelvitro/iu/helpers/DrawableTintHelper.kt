/*
 * Tints drawables in place, including a progress bar's indeterminate drawable and a view's
 * background. tint returns the original drawable, unwrapped.
 */
@file:JvmName("DrawableTintHelper")

package com.pelvitro.iu.helpers

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import androidx.core.graphics.drawable.DrawableCompat

fun ProgressBar.tint(color: Int) = indeterminateDrawable.tint(color)

fun View.tintBackground(color: Int) = background.tint(color)

fun Drawable.tint(color: Int): Drawable {
    val wrapDrawable = DrawableCompat.wrap(this)
    // mutate keeps this tint off other drawables that share the resource's constant state.
    mutate()
    DrawableCompat.setTint(wrapDrawable, color)
    return DrawableCompat.unwrap(wrapDrawable)
}
