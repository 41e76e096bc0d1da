package com.pelvitro.iu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.pelvitro.iu.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a user does: the launcher, the bus system at that position chosen, then a tap
 * on the button; gives the intent that the tap started.
 */
fun tapOnMainScreen(system: Int, button: Int): Intent {
    StandIn.start()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val systems = main.findViewById<ListView>(R.id.main_systems_list)
    await { systems.adapter?.count ?: 0 > system }
    systems.performItemClick(null, system, system.toLong())
    main.findViewById<Button>(button).performClick()
    return shadowOf(main).nextStartedActivity
}

/**
 * The texts shown on the activity's window, a snackbar's among them.
 */
fun Activity.shownTexts(): List<String> {
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
    return texts(window.decorView)
}
