/*
 * Recolors the vector paths named main_icon and side_path in the resource shown by image, filling
 * both with the same color.
 */
package com.pelvitro.iu.helpers

import android.content.Context
import android.widget.ImageView
import com.devs.vectorchildfinder.VectorChildFinder

fun Context.changeImageColor(image: ImageView, resource: Int, color: Int) {
    val vectorChildFinder = VectorChildFinder(this, resource, image)
    vectorChildFinder
        .findPathByName("main_icon")
        .setFillColor(color)
    vectorChildFinder
        .findPathByName("side_path")
        .setFillColor(color)
}
