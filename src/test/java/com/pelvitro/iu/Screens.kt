/*
 * Robolectric helpers for screen tests: starting the app and tapping through it, sending real
 * touch events, and reading texts or list rows from laid-out views. Each helper idles the main
 * looper wherever posted work must run before a view is read.
 */
package com.pelvitro.iu

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvitro.iu.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a user does: the launcher, the bus system at that position chosen (or none),
 * then a tap on the button; gives the intent that the tap started.
 */
fun tapOnMainScreen(system: Int?, button: Int): Intent {
    StandIn.start()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val systems = main.findViewById<ListView>(R.id.main_systems_list)
    await { systems.adapter?.count ?: 0 > (system ?: 0) }
    // performItemClick with a null view acts as a click on the row at that position.
    system?.let { systems.performItemClick(null, it, it.toLong()) }
    main.findViewById<Button>(button).tap()
    return shadowOf(main).nextStartedActivity
}

/**
 * A finger's tap on the view, which a disabled view ignores.
 */
fun View.tap() {
    val time = SystemClock.uptimeMillis()
    // Down and up at one instant at point (1, 1) go through dispatchTouchEvent, so the view's
    // enabled state and touch handling apply as they would for a finger.
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { dispatchTouchEvent(MotionEvent.obtain(time, time, it, 1f, 1f, 0)) }
    // The click that the up event posts runs only when the main looper is idled.
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/**
 * The texts a view shows, its children's among them.
 */
fun View.texts(): List<String> = when {
    // Hidden or gone views add nothing, and neither do their children.
    visibility != View.VISIBLE -> emptyList()
    // Buttons extend TextView, so their labels count as texts; children are read depth-first in
    // child order.
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * The texts shown on the activity's window, a snackbar's among them.
 */
fun Activity.shownTexts(): List<String> = window.decorView.texts()

/**
 * Lays the view out on a 1080x1920 screen, so that lists make their rows.
 */
fun View.laidOut(): View = apply {
    shadowOf(android.os.Looper.getMainLooper()).idle()
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

fun Activity.layOut(): View = window.decorView.laidOut()

/**
 * The row a list shows at that position.
 */
fun RecyclerView.row(position: Int): View {
    // The whole window is laid out, not just the list, so the list has its final size before rows
    // are looked up. A position that has no holder on screen makes !! throw.
    rootView.laidOut()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun Activity.row(list: Int, position: Int): View = findViewById<RecyclerView>(list).row(position)
