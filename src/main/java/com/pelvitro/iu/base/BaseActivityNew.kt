/*
 * Common base activity for the app's screens; setupToolbar turns a layout toolbar into the action
 * bar with up navigation, whose clicks subclasses handle themselves.
 */
package com.pelvitro.iu.base

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

open class BaseActivityNew : AppCompatActivity() {

    /**
     * The toolbar becomes the action bar, with the up button shown.
     */
    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
